/*
 * A green-bar boss that slows its targets' food with Hunger and otherwise chooses, on each
 * useAbility call, among a close-range stomp, a summon and a leap based on distance and phase. The
 * stomp reads nearby players and changes their health and velocity, and it hits harder in later
 * phases. Phase changes add zombies around its current position.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Zombie Titan — a slow, heavy boss built around the stomp:
 *
 *  - Melee hits inflict hunger.
 *  - The stomp is a radial attack that damages and launches nearby players.
 *  - Phase 3 shortens the recovery after each stomp.
 *  - From phase 2 it summons zombies and husks.
 *  - It leaps toward distant targets.
 */
public class ZombieTitan extends ChaosBoss {

    public ZombieTitan(EntityType<? extends ZombieTitan> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        // The Titan's experience reward is fixed at 120 here.
        xpReward = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return bossAttributes(300, 10, 0.24, 6);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Client calls skip the Hunger effect and only run the parent attack.
        if (!(level() instanceof ServerLevel)) return super.doHurtTarget(target);
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // 200 ticks is ten seconds of Hunger at amplifier 1, which is Hunger II.
            living.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 1));
        }
        return hit;
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.ZOMBIE_VILLAGER_CURE, SoundSource.HOSTILE, 3.0f, 0.5f);
        for (int i = 0; i < phase; i++) {
            // The spawn point is the Titan's own block, offset from -3 to 3 on x and z; phase 2
            // adds two zombies and phase 3 adds three.
            summon(level, EntityType.ZOMBIE, blockPosition().offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3));
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        double dist = distanceTo(target);

        // The 6-block trigger matches the stomp's player radius, and 40 percent of close-range
        // calls still skip the stomp.
        if (dist < 6 && random.nextFloat() < 0.6f) {
            stomp(level, phase);
            // Phase 3 narrows the recovery window.
            return phase >= 3 ? 50 : 80;
        }

        if (phase >= 2 && random.nextFloat() < 0.35f) {
            EntityType<?> type = random.nextBoolean() ? EntityType.ZOMBIE : EntityType.HUSK;
            // The zombie or husk, chosen 50/50, appears within 2 blocks on x and z.
            summon(level, type, blockPosition().offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2));
            return 80;
        }

        // Otherwise leap toward a distant target.
        if (dist > 10) {
            Vec3 toward = target.position().subtract(position());
            Vec3 horizontal = new Vec3(toward.x, 0, toward.z).normalize();
            // Leap force is 0.1 per block of horizontal distance, capped at 1.4; at 12 blocks it
            // is 1.2, and the vertical push is always 0.7.
            double force = Math.min(1.4, toward.horizontalDistance() * 0.1);
            setDeltaMovement(horizontal.x * force, 0.7, horizontal.z * force);
            return 70;
        }

        // This is reached when no ability fires, for example at 8 blocks away with a failed summon
        // roll.
        return 20;
    }

    private void stomp(ServerLevel level, int phase) {
        cast(15);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 0.5f);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.2, getZ(), 6, 2.5, 0.1, 2.5, 0);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 0.2, getZ(), 30, 3, 0.1, 3, 0.02);

        // Phase 1 deals 8 damage and phase 3 deals 12.
        float damage = 6f + phase * 2f;
        for (ServerPlayer player : nearbyPlayers(level, 6)) {
            // A mob-attack damage source credits the Titan with the damage.
            player.hurt(damageSources().mobAttack(this), damage);
            // The 0.9 lift is added to the player's current motion, so horizontal momentum is
            // kept.
            player.setDeltaMovement(player.getDeltaMovement().add(0, 0.9, 0));
            // Without hurtMarked the client would never receive the lift.
            player.hurtMarked = true;
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ZOMBIE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // A pitch of 0.5 plays the zombie sounds an octave lower.
        return 0.5f;
    }
}
