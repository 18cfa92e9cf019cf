/*
 * Defines a small hostile melee mob: createAttributes supplies its base stats, registerGoals wires
 * its movement and targeting AI, and aiStep adds per-tick server-side effects on top of the
 * inherited update. Once it has a target it chases and strikes, and doHurtTarget sets the struck
 * entity on fire after each landed hit. It emits flame particles, hops at random while hunting,
 * and loses health while in water. Its sounds reuse the blaze set at a raised pitch.
 */
package net.telrelin.entity.mob;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** A small fiery imp that sets whatever it strikes alight. */
public class FireImpEntity extends Monster {
    public FireImpEntity(EntityType<? extends FireImpEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 12.0)
            .add(Attributes.MOVEMENT_SPEED, 0.33)
            .add(Attributes.ATTACK_DAMAGE, 3.0)
            .add(Attributes.FOLLOW_RANGE, 24.0)
            .add(Attributes.SAFE_FALL_DISTANCE, 16.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation at priority 1 outranks seeking players, so any attacker is chased before the
        // nearest player; the true flag on the player goal requires line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Particles, hops and water damage are decided on the server only; client copies stop here
        // after the inherited update.
        if (!(level() instanceof ServerLevel server)) return;
        // One flame every 4 ticks is 5 a second at the usual 20 ticks per second.
        if (tickCount % 4 == 0) {
            server.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.6, getZ(),
                1, 0.15, 0.2, 0.15, 0.01);
        }
        // Jittery movement
        if (onGround() && getTarget() != null && random.nextInt(20) == 0) {
            // A 1 in 20 roll each tick while grounded with a target gives roughly one 0.5 upward
            // hop a second during a chase.
            setDeltaMovement(getDeltaMovement().add(0.0, 0.5, 0.0));
        }
        // Water hurts it.
        if (isInWater() && tickCount % 20 == 0) {
            // Every 20 ticks in water costs 1 health, so from its maximum of 12 it dies after
            // about 12 seconds submerged.
            hurt(damageSources().drown(), 1.0f);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Fire is applied only when the inherited attack succeeded, so a failed hit ignites
        // nothing.
        if (hit) target.igniteForSeconds(4.0f);
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.BLAZE_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BLAZE_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.BLAZE_DEATH; }

    @Override
    public float getVoicePitch() { return 1.6f; }
}
