// Stand-in for Minecraft 1.21.1 (host): the wither skull (8 damage, wither, a small explosion).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.WITHER_SKULL, owner, movement, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (hit.getEntity().hurt(damageSources().witherSkull(this, getOwner()), 8.0F) && hit.getEntity() instanceof LivingEntity living) {
            // Wither lasts 200 ticks at any difficulty; Minecraft gives 10 seconds on normal, 40
            // on hard and none on easy.
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), this);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        level().explode(this, getX(), getY(), getZ(), 1.0F, false, Level.ExplosionInteraction.MOB);
    }
}
