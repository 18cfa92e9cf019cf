/*
 * Moves a flying boss with no gravity by setting its velocity on each server tick in
 * customServerAiStep. Each tick it steers toward one of three goals: a slow circle over home()
 * when there is no live target, a faster circle above the target, or the target itself during a
 * dive. When useAbility chooses a dive it sets swoopTicks, which the movement step counts down and
 * clears on contact. Both circles share angle, so the orbit keeps its bearing when a target is
 * gained or lost. onPhaseChange spawns phantoms, and the number grows with phase.
 */
package net.telrelin.entity.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Flying boss: circles its target, swoops in bursts, drops phantoms, and casts darkness with a phantom shriek. */
public class PhantomKing extends ChaosBoss {
    /**
     * Orbit bearing in radians, shared by the idle and combat circles. It is never wrapped, so it
     * keeps growing and only its sine and cosine matter.
     */
    private double angle;
    /**
     * Dive countdown. useAbility sets it to 60, customServerAiStep lowers it by one per tick while
     * a target lives, and contact with the target sets it to 0.
     */
    private int swoopTicks;

    public PhantomKing(EntityType<? extends PhantomKing> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        // Movement comes only from setDeltaMovement in customServerAiStep, so gravity is switched
        // off.
        setNoGravity(true);
        this.xpReward = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(250, 9, 0.30, 4);
    }

    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel)) return;
        // A flyer with no gravity can still build up fall distance during dives, so the distance
        // is zeroed every tick.
        resetFallDistance();
        LivingEntity target = getTarget();
        Vec3 goal;
        // Idle circle of radius 10, twelve blocks above home's centre. At 0.02 rad per tick one
        // lap takes about 314 ticks (2π / 0.02).
        if (target == null || !target.isAlive()) {
            angle += 0.02;
            goal = home().getCenter().add(Math.cos(angle) * 10, 12, Math.sin(angle) * 10);
        } else if (swoopTicks > 0) {
            swoopTicks--;
            goal = target.position().add(0, 1, 0); // dive
            // Contact uses the boss box grown by 0.5. After one hit the dive ends, so a single
            // swoop can't strike twice.
            if (getBoundingBox().inflate(0.5).intersects(target.getBoundingBox())) {
                doHurtTarget(target);
                swoopTicks = 0;
            }
        } else {
            // Combat circle of radius 12, nine blocks above the target. It turns twice as fast as
            // the idle circle, about 157 ticks per lap.
            angle += 0.04;
            goal = target.position().add(Math.cos(angle) * 12, 9, Math.sin(angle) * 12);
        }
        Vec3 to = goal.subtract(position());
        // This is read after the branches, so a dive that just hit and zeroed swoopTicks already
        // uses orbit speed on this tick.
        double speed = swoopTicks > 0 ? 0.9 : 0.45;
        // Old velocity is damped by 0.85, then a push toward the goal is added, capped by the
        // distance left. Far from the goal the push is speed × 0.2, so velocity levels off at 0.18
        // / 0.15 = 1.2 while diving and 0.09 / 0.15 = 0.6 while orbiting.
        Vec3 v = getDeltaMovement().scale(0.85).add(to.normalize().scale(Math.min(speed, to.length()) * 0.2));
        setDeltaMovement(v);
        // Yaw comes from the direction of travel, but only when horizontal speed is above 0.01 per
        // tick, so hovering doesn't spin the model. Moving along +x gives atan2(-1, 0) = -90°.
        if (v.horizontalDistanceSqr() > 1.0E-4) {
            setYRot((float) (Math.atan2(-v.x, v.z) * (180 / Math.PI)));
        }
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    public boolean swooping() {
        return swoopTicks > 0;
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PHANTOM_DEATH, SoundSource.HOSTILE, 4f, 0.4f);
        for (int i = 0; i < phase + 1; i++) {
            summon(level, EntityType.PHANTOM, blockPosition().offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4));
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // Both rolls are independent. At phase 3 the odds are shriek 30%, summon 0.7 × 0.3 = 21%,
        // dive 49%. Phase 2 never summons, and below phase 2 the boss always dives.
        if (phase >= 2 && random.nextFloat() < 0.3f) {
            shriek(level);
            return 90;
        }
        if (phase >= 3 && random.nextFloat() < 0.3f) {
            summon(level, EntityType.PHANTOM, blockPosition());
            return 60;
        }
        swoopTicks = 60;
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PHANTOM_SWOOP, SoundSource.HOSTILE, 3f, 0.6f);
        return phase >= 3 ? 70 : 100;
    }

    private void shriek(ServerLevel level) {
        cast(20);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PHANTOM_AMBIENT, SoundSource.HOSTILE, 5f, 0.3f);
        level.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
        // Darkness lasts 100 ticks at amplifier 0 for each player nearbyPlayers returns within 24
        // blocks.
        for (ServerPlayer p : nearbyPlayers(level, 24)) {
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PHANTOM_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PHANTOM_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PHANTOM_DEATH; }
    @Override
    public float getVoicePitch() { return 0.5f; }
}
