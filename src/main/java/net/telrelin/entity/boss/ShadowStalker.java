/*
 * Defines a boss that teleports behind its target, fades from view for a fixed time, and releases
 * damaging pulses of darkness. fade sets invisibleTicks and makes the boss invisible, aiStep
 * counts it down on the server and makes the boss visible again when it reaches zero, and
 * doHurtTarget adds blindness to hits landed during that time. Smoke particles come from aiStep
 * only while the boss is visible. useAbility chooses among blink, fade and pulse with one roll,
 * and onPhaseChange summons one ghost per phase.
 */
package net.telrelin.entity.boss;

import net.telrelin.entity.ChaosEntities;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Blinks behind the player, goes fully invisible, darkness + pulses. */
public class ShadowStalker extends ChaosBoss {
    /**
     * Ticks left before fade ends. Zero means no reveal is pending.
     */
    private int invisibleTicks;

    public ShadowStalker(EntityType<? extends ShadowStalker> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(260, 9, 0.33, 4);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level)) return;
        // The countdown runs only when positive and makes the boss visible exactly once, on the
        // tick it reaches 0. Invisibility set some other way while the counter is 0 is left alone.
        if (invisibleTicks > 0 && --invisibleTicks == 0) {
            setInvisible(false);
            level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1.4, getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        }
        // A smoke trail every third tick, suppressed while invisible so the particles don't reveal
        // the boss.
        if (!isInvisible() && tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.2, getZ(), 2, 0.3, 0.7, 0.3, 0.01);
        }
    }

    @Override
    public boolean doHurtTarget(Entity e) {
        if (level() instanceof ServerLevel level) {
            boolean hit = super.doHurtTarget(e);
            if (hit && e instanceof LivingEntity le) {
                // Every landed hit gives Darkness for 80 ticks. A hit landed while invisible also
                // blinds for 40 ticks.
                le.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0), this);
                if (this.isInvisible()) {
                    le.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), this);
                }
            }
            return hit;
        }
        return super.doHurtTarget(e);
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 2f, 1.4f);
        for (int i = 0; i < phase; i++) {
            // Ghosts appear one block up, within 2 blocks on x and z. At phase 0 none are
            // summoned.
            summon(level, ChaosEntities.GHOST, blockPosition().offset(random.nextInt(5) - 2, 1, random.nextInt(5) - 2));
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // Odds from one roll: blink 45%, fade 25% (0.45 to 0.7), pulse 30%.
        float r = random.nextFloat();
        if (r < 0.45f) {
            blinkBehind(level, target);
            return phase >= 3 ? 40 : 70;
        }
        if (r < 0.7f) {
            fade(level);
            return 90;
        }
        shadowPulse(level, phase);
        return 100;
    }

    private void blinkBehind(ServerLevel level, LivingEntity target) {
        // The look vector is a unit vector, and 2.5 times its horizontal part is subtracted. A
        // target facing +z, with look (0, 0, 1), gives a point 2.5 blocks toward -z. Looking up or
        // down shrinks x and z, so the point moves closer.
        Vec3 behind = target.position().subtract(target.getLookAngle().x * 2.5, 0, target.getLookAngle().z * 2.5);
        level.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1, getZ(), 40, 0.4, 1.0, 0.4, 0.5);
        // randomTeleport fails when the spot isn't usable, and then the boss stays put with only
        // the departure particles shown. The false argument turns off vanilla's own teleport
        // particles.
        if (randomTeleport(behind.x, target.getY(), behind.z, false)) {
            // Limits of 360 turn the boss to face the target at once after landing.
            lookAt(target, 360, 360);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.5f, 0.5f);
            level.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 1, getZ(), 40, 0.4, 1.0, 0.4, 0.5);
        }
    }

    private void fade(ServerLevel level) {
        setInvisible(true);
        // Sixty ticks matches the Speed II effect below, so the boss moves faster for as long as
        // it stays unseen.
        invisibleTicks = 60;
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 60, 1));
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1.4, getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 2f, 0.6f);
    }

    private void shadowPulse(ServerLevel level, int phase) {
        cast(20);
        level.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1, getZ(), 60, 4, 1, 4, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.5f, 0.8f);
        for (ServerPlayer p : nearbyPlayers(level, 8)) {
            // Damage is 4 + 2 × phase, so a phase 2 pulse deals 8, plus Darkness for 160 ticks and
            // Slowness II for 60 to each player within 8 blocks.
            p.hurt(damageSources().indirectMagic(this, this), 4 + phase * 2);
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 160, 0), this);
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.ENDERMAN_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ENDERMAN_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.ENDERMAN_DEATH; }
    @Override
    public float getVoicePitch() { return 0.5f; }
}
