// Stand-in for Minecraft 1.21.1 (host): the shulker bullet; it homes on its target (4 damage, levitation).
package net.minecraft.world.entity.projectile;

import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ShulkerBullet extends Projectile {
    private Entity target;

    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public ShulkerBullet(Level level, LivingEntity owner, Entity target, Direction.Axis axis) {
        this(EntityType.SHULKER_BULLET, level);
        setOwner(owner);
        this.target = target;
        moveTo(owner.getX(), owner.getY() + owner.getBbHeight() / 2, owner.getZ(), owner.getYRot(), owner.getXRot());
    }

    @Override
    public void tick() {
        if (target != null && target.isAlive() && target.level() == level()) {
            Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0).subtract(position());
            // Flies straight at the target's middle at 0.3 a tick; Minecraft's bullet moves along
            // the axes and turns toward the target in steps.
            setDeltaMovement(to.normalize().scale(0.3));
        }
        super.tick();
        if (tickCount > 400) discard();
    }

    @Override protected void updateMotion() {}

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (hit.getEntity().hurt(damageSources().mobProjectile(this, getOwner() instanceof LivingEntity l ? l : null), 4.0F)
                && hit.getEntity() instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 200), this);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        discard();
    }
}
