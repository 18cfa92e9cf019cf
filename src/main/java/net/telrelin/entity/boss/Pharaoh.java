/*
 * Defines a boss whose melee hits and three abilities drain, blind and curse players. Each
 * useAbility call draws one random number to choose between raising mummies, a sandstorm around
 * the boss, and a curse on the current target. Raise is also called from onPhaseChange with a
 * count one higher than the phase, so each phase change raises one more mummy than a random raise
 * at that phase. Melee hits add hunger and mining fatigue through doHurtTarget, and only on the
 * server.
 */
package net.telrelin.entity.boss;

import net.telrelin.entity.ChaosEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;

/** Raises mummies from the sand, blinding sandstorms, hunger/curse. */
public class Pharaoh extends ChaosBoss {
    public Pharaoh(EntityType<? extends Pharaoh> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.xpReward = 220;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(320, 10, 0.26, 8);
    }

    @Override
    public boolean doHurtTarget(Entity e) {
        // Effects are added only on the server and only when the base attack lands. On the client
        // the call falls through to the plain attack.
        if (level() instanceof ServerLevel level) {
            boolean hit = super.doHurtTarget(e);
            if (hit && e instanceof LivingEntity le) {
                // Amplifier 2 means Hunger III and amplifier 1 means Mining Fatigue II, each for
                // 200 ticks, with the boss as the effect source.
                le.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 2), this);
                le.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 200, 1), this);
            }
            return hit;
        }
        return super.doHurtTarget(e);
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 3f, 0.6f);
        // This is one more than a random raise in useAbility at the same phase.
        raise(level, 1 + phase);
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // One roll splits the outcomes: below 0.35 raise (35%), below 0.7 sandstorm (35%),
        // otherwise curse (30%).
        float r = random.nextFloat();
        if (r < 0.35f) {
            // The count equals the phase, so at phase 0 the loop doesn't run and no mummy appears,
            // yet 120 is still returned.
            raise(level, phase);
            return 120;
        }
        if (r < 0.7f) {
            sandstorm(level, phase);
            return 90;
        }
        curse(level, target);
        return 70;
    }

    private void raise(ServerLevel level, int count) {
        cast(25);
        for (int i = 0; i < count; i++) {
            // Each mummy gets its own offset of -4 to 4 blocks on x and z at the boss's height, so
            // two mummies can share a block.
            BlockPos p = blockPosition().offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            // Thirty sand block particles burst around the centre of the spawn block, 0.3 above
            // its floor.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SAND.defaultBlockState()),
                    p.getX() + 0.5, p.getY() + 0.3, p.getZ() + 0.5, 30, 0.4, 0.3, 0.4, 0.1);
            summon(level, ChaosEntities.MUMMY, p);
        }
    }

    private void sandstorm(ServerLevel level, int phase) {
        cast(20);
        // Two hundred falling-dust particles spread 10 blocks wide and 3 high around a point two
        // blocks above the boss. They are only visual, and the effects below reach 16 blocks.
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.SAND.defaultBlockState()),
                getX(), getY() + 2, getZ(), 200, 10, 3, 10, 0.1);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.SAND_BREAK, SoundSource.HOSTILE, 3f, 0.4f);
        for (ServerPlayer p : nearbyPlayers(level, 16)) {
            p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0), this);
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), this);
            // Damage is indirect magic from the boss: 2 + phase, so 5 at phase 3.
            p.hurt(damageSources().indirectMagic(this, this), 2 + phase);
        }
    }

    private void curse(ServerLevel level, LivingEntity target) {
        level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY() + 1, target.getZ(), 30, 0.4, 0.6, 0.4, 0.05);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 1.5f, 1.2f);
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1), this);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0), this);
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.HUSK_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.HUSK_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WITHER_DEATH; }
    @Override
    public float getVoicePitch() { return 0.5f; }
}
