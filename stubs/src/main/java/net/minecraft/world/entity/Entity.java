// Stand-in for Minecraft 1.21.1 (host): the base of every entity (id, position, motion, tags, removal).
package net.minecraft.world.entity;

import host.Host;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision, hurtMarked, noPhysics;
    public int tickCount;
    public float fallDistance;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible, noGravity, invulnerable, glowingTag, silent, invisible, shiftKeyDown, sprinting;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int remainingFireTicks, ticksFrozen, airSupply = 300;
    protected final net.minecraft.network.syncher.SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        net.minecraft.network.syncher.SynchedEntityData.Builder builder = new net.minecraft.network.syncher.SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    public net.minecraft.network.syncher.SynchedEntityData getEntityData() { return entityData; }

    // ---- identity ----
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }

    /** "minecraft:zombie #12": the line form used by the host output. */
    public String describe() { return EntityType.getKey(type) + " #" + id; }

    // ---- names ----
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return uuid.toString(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    // ---- tags ----
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ---- position ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot); setXRot(xRot);
    }

    /** Teleports within the level and prints "[teleport] ...". */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
        resetFallDistance();
        Host.log("teleport", getName().getString() + " -> " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " in " + level.dimension().location());
    }

    /** Teleports into another level (or this one). */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        if (target != level) changeLevel(target);
        setYRot(yRot); setXRot(xRot);
        teleportTo(x, y, z);
        return true;
    }

    /** Moves this entity's record from its level into another one. */
    protected void changeLevel(Level target) {
        if (level instanceof ServerLevel from) from.removeForTransfer(this);
        level = target;
        if (target instanceof ServerLevel to) to.addForTransfer(this);
    }

    static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.1f", v); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Head and body turns are not stored, and the head reading just follows yRot, whereas
     * Minecraft's living entities keep their own head and body rotations.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}
    /** Turns to face a point, seen from the feet or the eyes. */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 at) {
        Vec3 from = anchor.apply(this);
        double dx = at.x - from.x, dy = at.y - from.y, dz = at.z - from.z;
        setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90));
        setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        setYHeadRot(yRot);
    }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    /**
     * Entity-to-entity pushing moves nothing here, while Minecraft pushes the two entities apart.
     */
    public void push(Entity other) {}
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isPushable() { return false; }
    public boolean isPushedByFluid() { return true; }
    protected void doPush(Entity other) { other.push(this); }
    public boolean isInWall() { return !noPhysics && isSolid(BlockPos.containing(x, getEyeY(), z)); }
    /**
     * A plain entity falls at 0.04 per tick here, whereas Minecraft's base Entity has no gravity
     * and each kind of entity sets its own.
     */
    protected double getDefaultGravity() { return 0.04; }
    public double getGravity() { return noGravity ? 0 : getDefaultGravity(); }

    /** Whether the block at pos stops movement. */
    protected boolean isSolid(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.isSolid();
    }

    /** Moves by the given offset, stepping one block up where a mob walks into a wall, landing on blocks. */
    public void move(double dx, double dy, double dz) {
        if (noPhysics) { setPos(x + dx, y + dy, z + dz); return; }
        horizontalCollision = false;
        double nx = x + dx, nz = z + dz;
        if ((dx != 0 || dz != 0) && isSolid(BlockPos.containing(nx, y + 0.01, nz))) {
            if (onGround && !isSolid(BlockPos.containing(nx, y + 1.01, nz)) && !isSolid(BlockPos.containing(nx, y + 1.01 + getBbHeight() - 1, nz))) {
                // The step lifts straight onto the next full block whenever the two cells above
                // are free, whereas Minecraft steps only up to the entity's step height, 0.6 for
                // most mobs, and tests the whole bounding box rather than single cells.
                y = Math.floor(y) + 1;
            } else {
                horizontalCollision = true;
                nx = x; nz = z;
                deltaMovement = new Vec3(0, deltaMovement.y, 0);
            }
        }
        double ny = y + dy;
        boolean landed = false;
        if (dy < 0) {
            for (int by = (int) Math.floor(y - 0.001); by >= (int) Math.floor(ny); by--) {
                if (isSolid(BlockPos.containing(nx, by, nz))) { ny = by + 1; landed = true; break; }
            }
        } else if (dy > 0 && isSolid(BlockPos.containing(nx, ny + getBbHeight(), nz))) {
            ny = y;
        }
        if (landed) {
            checkFallDamage(fallDistance);
            fallDistance = 0;
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        } else if (dy < 0) fallDistance -= (float) dy;
        onGround = landed || dy == 0 && isSolid(BlockPos.containing(nx, ny - 0.01, nz));
        setPos(nx, ny, nz);
    }

    /**
     * Landing has no effect for a plain entity in this stub, while Minecraft's version passes the
     * fall on to the block that was landed on.
     */
    protected void checkFallDamage(float distance) {}

    // ---- ticking ----
    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        // Fire only counts down here, whereas Minecraft's base tick also deals burn damage, tracks
        // water and lava and handles freezing.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
    }

    /** Plain motion: gravity, then a move by the delta movement, then drag. */
    protected void applyMotion() {
        if (vehicle != null) { setPos(vehicle.x, vehicle.y + vehicle.getBbHeight(), vehicle.z); return; }
        Vec3 m = deltaMovement;
        if (!noGravity) m = m.add(0, -getGravity(), 0);
        deltaMovement = m;
        if (m.x != 0 || m.y != 0 || m.z != 0 || !onGround) move(m.x, m.y, m.z);
        double drag = onGround ? 0.6 * 0.91 : 0.98;
        deltaMovement = new Vec3(deltaMovement.x * drag, deltaMovement.y * 0.98, deltaMovement.z * drag);
    }

    // ---- removal ----
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    /** Removes the entity from its level and prints "[entity] - type #id". */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        stopRiding();
        if (reason.shouldDestroy()) Host.log("entity", "- " + describe());
    }
    public void discard() { remove(RemovalReason.DISCARDED); }

    // ---- riding ----
    public boolean startRiding(Entity mount) { return startRiding(mount, false); }
    /**
     * The force flag is ignored and no ride checks run here, while Minecraft refuses a mount whose
     * canAddPassenger or canRide check fails unless the ride is forced.
     */
    public boolean startRiding(Entity mount, boolean force) {
        if (mount == this || mount == vehicle) return false;
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; }
    }
    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }

    // ---- fire, frost, air ----
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public boolean fireImmune() { return type.fireImmune(); }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    /**
     * Any fluid in the feet block counts here, lava included, whereas Minecraft checks only for
     * water, across the bounding box.
     */
    public boolean isInWater() { return !level.getBlockState(blockPosition()).getFluidState().isEmpty(); }
    public boolean isUnderWater() { return !level.getBlockState(BlockPos.containing(x, getEyeY(), z)).getFluidState().isEmpty(); }

    // ---- flags ----
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Fire damage to a fire-immune entity is not refused here, unlike Minecraft's version of this
     * check.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable && !source.isCreativePlayer() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY); }
    public void setGlowingTag(boolean glowing) { glowingTag = glowing; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean isFallFlying() { return false; }

    // ---- interaction ----
    /** Damage; plain entities take none. */
    public boolean hurt(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    protected void playStepSound(BlockPos pos, BlockState state) {}

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + describe() + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + "]"; }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }
}
