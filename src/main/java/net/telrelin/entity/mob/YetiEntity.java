/*
 * A hostile mob that fights in melee, throws snowballs at mid-range targets and chills whatever it
 * hits. Attributes and AI goals set up the chase and targeting. The server-side tick adds
 * falling-snow particles and the timed ranged throw, and a successful melee hit adds frozen ticks
 * to the target. Sounds reuse the polar bear set at a lowered pitch.
 */
package net.telrelin.entity.mob;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class YetiEntity extends Monster {

    /**
     * Entity tag added to every yeti when it is created.
     */
    public static final String FREEZING_TAG = "telrelin_evil_snowman";

    /**
     * The tag is added in the constructor, so every instance carries it before its first tick.
     */
    public YetiEntity(EntityType<? extends YetiEntity> type, Level level) {
        super(type, level);
        addTag(FREEZING_TAG);
    }

    /**
     * Starts from the standard monster attributes and overrides these values; knockback resistance
     * 0.7 leaves only 30 percent of incoming knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals conflict, so floating in water comes first and idle looking
        // comes last.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliating against whoever hurt it takes precedence over seeking the nearest visible
        // player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Particles and projectiles are spawned only on the server; the client side stops after
        // the base tick.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Constant freezing breath.
        if (tickCount % 6 == 0) {
            // One particle every sixth tick, spread around chest height.
            level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 1.5,
                    getZ(), 1, 0.4, 0.6, 0.4, 0.01);
        }
        // Snowball throw every 30 ticks at targets between 4 and 20 blocks away.
        LivingEntity target = getTarget();
        // Both the target check and the tick modulo limit throws to at most one per 30 ticks.
        if (target != null && tickCount % 30 == 0) {
            double distanceSqr = distanceToSqr(target);
            // Compares squared distances, so no square root is needed; a target 10 blocks away
            // gives 100, which is inside the band.
            if (distanceSqr > 16.0 && distanceSqr < 400.0 && hasLineOfSight(target)) {
                throwSnowball(level, target);
            }
        }
    }

    private void throwSnowball(ServerLevel level, LivingEntity target) {
        Snowball snowball = EntityType.SNOWBALL.create(level);
        // If creation fails, the throw is skipped with no swing or sound.
        if (snowball == null) return;
        snowball.setOwner(this);
        snowball.setPos(getX(), getEyeY() - 0.1, getZ());
        double dx = target.getX() - getX();
        // Aims at a point 1.1 below the target's eyes, measured from the snowball's own height.
        double dy = target.getEyeY() - 1.1 - snowball.getY();
        double dz = target.getZ() - getZ();
        // Lifts the aim by 0.2 per block of horizontal distance: dx 12 and dz 5 give 13 blocks and
        // add 2.6 to dy.
        snowball.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 6.0F);
        level.addFreshEntity(snowball);
        // Plays the arm swing so the throw is visible.
        swing(InteractionHand.MAIN_HAND);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Frozen ticks are added only when the base attack actually landed.
        if (hit) {
            // Chilling touch: adds frozen ticks, capped a little above the freeze threshold.
            target.setTicksFrozen(Math.min(target.getTicksFrozen() + 60, target.getTicksRequiredToFreeze() + 80));
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Lowers the pitch of all its sounds, giving a deeper voice.
        return 0.6F;
    }
}
