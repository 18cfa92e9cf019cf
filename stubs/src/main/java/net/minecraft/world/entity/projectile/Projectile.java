// Stand-in for Minecraft 1.21.1 (host): a projectile; it flies by its velocity and hits the first solid block or living entity in its path.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (owner == null && ownerId != null && level() instanceof net.minecraft.server.level.ServerLevel server) owner = server.getEntity(ownerId);
        return owner;
    }

    /** Sets the velocity toward (x, y, z) at the given speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.triangle(0, 0.0172275 * inaccuracy), random.triangle(0, 0.0172275 * inaccuracy),
                random.triangle(0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        setXRot((float) Math.toDegrees(Math.atan2(v.y, v.horizontalDistance())));
    }

    /**
     * zRot is ignored here; in Minecraft it is added to the pitch for the vertical part of the
     * direction.
     */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        Vec3 dir = Vec3.directionFromRotation(xRot, yRot);
        shoot(dir.x, dir.y, dir.z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0 : m.y, m.z));
    }

    /** Gravity per tick (0 for fireballs). */
    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        step();
    }

    /** One flight step: the path is sampled every quarter block for a living entity or a solid block. */
    protected void step() {
        Vec3 from = position(), motion = getDeltaMovement();
        double length = motion.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.25));
        for (int i = 1; i <= steps && !isRemoved(); i++) {
            Vec3 at = from.add(motion.scale((double) i / steps));
            for (Entity e : level().getEntities(this, new net.minecraft.world.phys.AABB(at.x - 0.3, at.y - 0.3, at.z - 0.3, at.x + 0.3, at.y + 0.3, at.z + 0.3), this::canHitEntity)) {
                setPos(at.x, at.y, at.z);
                hitTargetOrDeflectSelf(new EntityHitResult(e, at));
                return;
            }
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (isSolid(pos)) {
                setPos(at.x, at.y, at.z);
                hitTargetOrDeflectSelf(new BlockHitResult(at, Direction.getNearest(-motion.x, -motion.y, -motion.z), pos, false));
                return;
            }
        }
        if (isRemoved()) return;
        setPos(from.x + motion.x, from.y + motion.y, from.z + motion.z);
        updateMotion();
    }

    /** Drag and gravity after a free step. */
    protected void updateMotion() {
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -getGravity(), 0));
    }

    protected boolean canHitEntity(Entity target) {
        // Only living entities count and the owner is spared for 5 ticks; Minecraft hits any
        // entity that can be hit by projectiles and spares the owner until the projectile has left
        // it.
        return target instanceof LivingEntity && target.isAlive() && !target.isSpectator() && (target != getOwner() || tickCount > 5);
    }

    protected void hitTargetOrDeflectSelf(HitResult hit) { onHit(hit); }

    /** The hit; projectiles go away after hitting unless they say otherwise. */
    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) hit);
        else if (hit.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) hit);
    }

    protected void onHitEntity(EntityHitResult hit) {}
    /**
     * Empty here; in Minecraft it passes the hit to the struck block's onProjectileHit.
     */
    protected void onHitBlock(BlockHitResult hit) {}
}
