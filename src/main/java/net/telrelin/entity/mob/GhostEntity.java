/*
 * Runs a hostile flying mob that passes through blocks and sets its own velocity every tick
 * instead of using movement goals. The target goals prefer whoever hurt it, then the nearest
 * player. aiStep flies straight at the target and lands melee hits on a 30-tick cooldown that add
 * Weakness and Darkness. With no target it bobs in place.
 */
package net.telrelin.entity.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Drifts through walls and ignores gravity. */
public class GhostEntity extends Monster {
    /**
     * Ticks until the next swing is allowed; counts down once per server aiStep.
     */
    private int attackCooldown;

    public GhostEntity(EntityType<? extends GhostEntity> type, Level level) {
        super(type, level);
        // noPhysics lets it move through blocks; isInWall() returning false keeps it from
        // suffocating inside them.
        noPhysics = true;
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.FLYING_SPEED, 0.3);
    }

    @Override
    protected void registerGoals() {
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // false means the player need not be visible, so players behind walls are targeted too.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel sl)) return;
        if (attackCooldown > 0) attackCooldown--;

        LivingEntity target = getTarget();
        Vec3 motion;
        if (target != null && target.level() == level()) {
            // Aims 0.6 below the target's eyes at a fixed 0.14 blocks per tick; within 0.1 blocks
            // (0.01 squared) it stops instead.
            Vec3 to = target.getEyePosition().subtract(0, 0.6, 0).subtract(position());
            motion = to.lengthSqr() > 0.01 ? to.normalize().scale(0.14) : Vec3.ZERO;
            getLookControl().setLookAt(target, 30f, 30f);
            // 2.5 squared is about 1.58 blocks; the cooldown resets to 30 ticks whether or not the
            // swing hits.
            if (attackCooldown == 0 && distanceToSqr(target) < 2.5) {
                attackCooldown = 30;
                swing(InteractionHand.MAIN_HAND);
                if (doHurtTarget(target)) {
                    // Only a landed hit applies Weakness for 100 ticks and Darkness for 60, both
                    // at the lowest level.
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), this);
                    target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0), this);
                }
            }
        } else {
            // Aimless drift: a gentle bob.
            motion = new Vec3(0, Math.sin(tickCount * 0.05) * 0.02, 0);
        }
        // Velocity is replaced each tick rather than added to, so the ghost has no inertia.
        setDeltaMovement(motion);
        if (motion.horizontalDistanceSqr() > 1.0e-4) {
            // atan2(z, x) minus 90 degrees converts the movement direction to the game's yaw.
            setYRot((float) (Math.atan2(motion.z, motion.x) * (180 / Math.PI)) - 90f);
        }
        setYBodyRot(getYRot());

        if (tickCount % 5 == 0) {
            sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 0.8, getZ(), 1, 0.2, 0.4, 0.2, 0.01);
        }
    }

    @Override
    public boolean isInWall() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VEX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VEX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VEX_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.6f;
    }
}
