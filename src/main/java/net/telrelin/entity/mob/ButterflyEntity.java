/*
 * Runs a gravity-free pet mob whose owner is kept as an entity tag rather than a field. Each
 * server AI tick picks a target point: from the fetch logic, a hover spot above the owner, or a
 * random point near where it first ticked. It then steers toward that point with damped velocity.
 * Fetching uses two UUID fields, first an item being approached, then an item being carried. The
 * carried item is pinned under the body every tick until it is handed over or released.
 * dropCarried restores the item's gravity and pickup when the owner is lost, when the butterfly
 * teleports to catch up, or when it is removed.
 */
package net.telrelin.entity.mob;

import java.util.Comparator;
import java.util.UUID;

import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Levitates happily. Right-clicking with a small flower adopts it (owner tag
 * keeps it persistent); it then hovers above its owner, fetches dropped items
 * near the owner, carries them back and hands them over.
 */
public class ButterflyEntity extends PathfinderMob {
    public static final int VARIANTS = 4;
    /**
     * Half-width, in blocks, of the box around the owner that is scanned for items; fetchable()
     * adds its own 12-block limit on top.
     */
    public static final double FETCH_RANGE = 10.0;

    /**
     * Prefix of the owner tag; the text after it must parse as a UUID or owner() yields null.
     */
    private static final String OWNER_TAG = "telrelin_butterfly_owner:";
    private static final double WILD_RADIUS = 6.0;

    /**
     * Surface position under the first server tick's location; wildTarget() centres on it.
     */
    private BlockPos home;
    /**
     * Random offset redrawn every 30 ticks; it jitters both the hover spot above the owner and the
     * wild target.
     */
    private Vec3 wander = Vec3.ZERO;
    /**
     * UUID of the item entity being carried to the owner.
     */
    private UUID carried;
    /**
     * UUID of the item being flown to; it is kept between ticks so the 10-tick scan is skipped
     * while that item stays fetchable.
     */
    private UUID fetching;

    public ButterflyEntity(EntityType<? extends ButterflyEntity> type, Level level) {
        super(type, level);
        // Flight comes only from the velocity set in customServerAiStep.
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.SAFE_FALL_DISTANCE, 256.0);
    }

    /** Derived from the UUID so it never changes. */
    public int variant() {
        // floorMod keeps the result in 0 to 3 even for a negative hash: -5 gives 3, not -1.
        return Math.floorMod(getUUID().hashCode(), VARIANTS);
    }

    public void setOwner(UUID owner) {
        // Clearing old owner tags first leaves a single one, which is the one owner() reads.
        getTags().removeIf(t -> t.startsWith(OWNER_TAG));
        addTag(OWNER_TAG + owner);
    }

    public boolean hasOwner() {
        return getTags().stream().anyMatch(t -> t.startsWith(OWNER_TAG));
    }

    private Player owner() {
        for (String t : getTags()) {
            if (t.startsWith(OWNER_TAG)) {
                try {
                    // getPlayerByUUID searches only this level's players, so an owner who is
                    // offline or elsewhere yields null and the butterfly acts wild on that tick.
                    return level().getPlayerByUUID(UUID.fromString(t.substring(OWNER_TAG.length())));
                } catch (IllegalArgumentException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Only unowned butterflies take a flower; owned ones fall through to the default
        // interaction.
        if (!hasOwner() && held.is(ItemTags.SMALL_FLOWERS)) {
            if (level() instanceof ServerLevel sl) {
                setOwner(player.getUUID());
                setPersistenceRequired();
                sl.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.3, getZ(), 5, 0.3, 0.3, 0.3, 0.02);
            }
            held.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    protected void customServerAiStep() {
        if (!(level() instanceof ServerLevel level)) {
            super.customServerAiStep();
            return;
        }
        super.customServerAiStep();

        // Home is fixed lazily, on the first server tick, at the surface above where the butterfly
        // then stands.
        if (home == null) {
            home = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, blockPosition());
        }
        // Horizontal offsets are Gaussian with spread 1.5; vertical is uniform in -0.6 to 0.6.
        if (tickCount % 30 == 0) {
            wander = new Vec3(
                    random.nextGaussian() * 1.5,
                    (random.nextDouble() - 0.5) * 1.2,
                    random.nextGaussian() * 1.5);
        }

        Player owner = owner();
        Vec3 target;
        if (owner != null && owner.isAlive() && owner.level() == level) {
            target = fetch(level, owner);
            if (target == null) {
                // No fetch is under way, so the butterfly hovers two blocks above the owner's feet
                // plus the jitter.
                target = owner.position().add(0, 2.0, 0).add(wander);
            }
            if (position().distanceTo(target) > 24.0) {
                // Too far behind: drop the load and catch up.
                dropCarried(level);
                // The load is released before the jump, so it falls at the old spot instead of
                // following.
                teleportTo(target.x, target.y, target.z);
                return;
            }
        } else {
            dropCarried(level);
            target = wildTarget(level);
        }

        // Glide toward the target: inertia plus a capped pull.
        Vec3 pull = target.subtract(position());
        double dist = pull.length();
        Vec3 motion = getDeltaMovement().scale(0.8);
        if (dist > 0.001) {
            // The pull is a unit vector times min(0.08, 0.03 * dist): at 2 blocks it is 0.06, and
            // beyond about 2.7 blocks it caps at 0.08. With 0.8 damping, top speed settles near
            // 0.08 / 0.2 = 0.4 blocks per tick.
            motion = motion.add(pull.scale(1.0 / dist).scale(Math.min(0.08, dist * 0.03)));
        }
        motion = motion.add(0, Math.sin(tickCount * 0.6) * 0.02, 0);
        setDeltaMovement(motion);
        // Yaw changes only when the butterfly moves horizontally, so a hovering butterfly keeps
        // its heading.
        if (motion.horizontalDistanceSqr() > 1.0E-4) {
            setYRot((float) (Math.atan2(-motion.x, motion.z) * (180.0 / Math.PI)));
        }
        yBodyRot = getYRot();

        ItemEntity item = carriedItem(level);
        if (item != null) {
            // Ride visibly just under the body.
            item.setPos(getX(), getY() - 0.35, getZ());
            item.setDeltaMovement(Vec3.ZERO);
            // Re-arming the delay each tick keeps fetchable() and players from taking the carried
            // item.
            item.setPickUpDelay(10);
        }
    }

    /** Randomly levitate within a few blocks over the spawn column. */
    private Vec3 wildTarget(ServerLevel level) {
        // A wander.x of 1.5 doubles to 3 blocks; anything past ±6 is clamped, keeping targets
        // within 6 blocks of home's column centre.
        double x = home.getX() + 0.5 + Math.clamp(wander.x * 2.0, -WILD_RADIUS, WILD_RADIUS);
        double z = home.getZ() + 0.5 + Math.clamp(wander.z * 2.0, -WILD_RADIUS, WILD_RADIUS);
        // Height is read at the target column each call, so the butterfly floats 1.5 ± 0.6 blocks
        // above whatever surface is there.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        return new Vec3(x, top + 1.5 + wander.y, z);
    }

    /** Returns a hover position when busy fetching, else null. */
    private Vec3 fetch(ServerLevel level, Player owner) {
        // A carried item takes priority: fly to just above the owner's feet and hand it over
        // within 1.5 blocks.
        ItemEntity item = carriedItem(level);
        if (item != null) {
            Vec3 dropOff = owner.position().add(0, 1.2, 0);
            if (position().distanceTo(dropOff) < 1.5) {
                if (owner instanceof ServerPlayer sp) {
                    PlayerUtil.giveOrDrop(sp, item.getItem().copy());
                }
                item.discard();
                carried = null;
                // Null makes the caller fall back to hovering above the owner.
                return null;
            }
            return dropOff;
        }

        // The remembered target is reused only while it still resolves to an ItemEntity that
        // passes fetchable().
        ItemEntity target = fetching == null ? null
                : level.getEntity(fetching) instanceof ItemEntity it && fetchable(it, owner) ? it : null;
        // Otherwise the owner's surroundings are searched only every tenth tick, choosing the item
        // nearest the butterfly.
        if (target == null && tickCount % 10 == 0) {
            target = level.getEntitiesOfClass(ItemEntity.class,
                            owner.getBoundingBox().inflate(FETCH_RANGE),
                            it -> fetchable(it, owner)).stream()
                    .min(Comparator.comparingDouble(it -> it.distanceToSqr(this))).orElse(null);
        }
        fetching = target == null ? null : target.getUUID();
        if (target == null) {
            return null;
        }
        // 2.25 is 1.5 squared: the item is grabbed within 1.5 blocks, and the butterfly turns for
        // the owner on the same tick.
        if (distanceToSqr(target) < 2.25) {
            carried = target.getUUID();
            fetching = null;
            // Weightless while carried; nobody can pick it up mid-flight.
            target.setNoGravity(true);
            target.setPickUpDelay(40);
            return owner.position().add(0, 1.2, 0);
        }
        return target.position().add(0, 0.6, 0);
    }

    private boolean fetchable(ItemEntity item, Player owner) {
        // Any pickup delay excludes an item, which covers the carried one; items within 1.5 blocks
        // of the owner or beyond 12 are skipped too.
        return item.isAlive() && !item.hasPickUpDelay()
                && item.distanceTo(owner) > 1.5 && item.distanceTo(owner) <= 12.0;
    }

    private ItemEntity carriedItem(ServerLevel level) {
        if (carried == null) {
            return null;
        }
        if (level.getEntity(carried) instanceof ItemEntity it && it.isAlive()) {
            return it;
        }
        // A UUID that no longer resolves to a living item is dropped here, which is what turns
        // isCarrying() false.
        carried = null;
        return null;
    }

    private void dropCarried(ServerLevel level) {
        ItemEntity item = carriedItem(level);
        if (item != null) {
            item.setNoGravity(false);
            item.setPickUpDelay(0);
            carried = null;
        }
    }

    public boolean isCarrying() {
        return carried != null;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Release happens before removal so a carried item is not left hanging without gravity.
        if (level() instanceof ServerLevel level) {
            dropCarried(level);
        }
        super.remove(reason);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        // Weightless: never nudges players or anything else.
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Only wild butterflies despawn; owned ones persist.
        return !hasOwner();
    }
}
