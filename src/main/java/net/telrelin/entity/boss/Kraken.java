/*
 * Runs a water boss on top of ChaosBoss that stays tethered near its home block: aiStep steers it
 * back when it drifts too far, and it neither drowns nor gets pushed by fluids. registerGoals does
 * not call super and adds only a retaliation goal and a nearest-player goal. useAbility draws one
 * roll and splits it into slam, pull or ink, and onPhaseChange raises more drowned as the phase
 * grows.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Water boss. Anchored to its home position so it cannot be kited off the
 * arena; it never drowns and is not pushed by fluids.
 */
public class Kraken extends ChaosBoss {
    public Kraken(EntityType<? extends Kraken> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.xpReward = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(340, 10, 0.12, 8);
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers run first, so striking back at an attacker wins over picking the
        // nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The false flag drops the line-of-sight check, so players can be targeted through blocks
        // or murky water.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, false));
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        LivingEntity target = getTarget();
        if (target != null) {
            getLookControl().setLookAt(target, 30, 30);
        }
        // keep the Kraken docked near its arena
        Vec3 home = Vec3.atBottomCenterOf(home());
        // The squared distance passes 4 once the boss is more than 2 blocks from home's bottom
        // centre; its velocity is then replaced with 0.1 toward home, so knockback that carries it
        // past 2 blocks is cancelled.
        if (position().distanceToSqr(home) > 4) {
            setDeltaMovement(home.subtract(position()).normalize().scale(0.1));
        }
        // Bubble particles are sent every 5 ticks and only on the server.
        if (level() instanceof ServerLevel level && tickCount % 5 == 0) {
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, getX(), getY() + 0.5, getZ(),
                    4, 1.5, 0.2, 1.5, 0.05);
        }
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ELDER_GUARDIAN_CURSE,
                SoundSource.HOSTILE, 3f, 0.5f);
        // Drowned count is phase plus one (phase 3 gives 4), each within 4 blocks of the boss's
        // current block, not its home.
        for (int i = 0; i < phase + 1; i++) {
            summon(level, EntityType.DROWNED, blockPosition()
                    .offset(random.nextInt(9) - 4, 1, random.nextInt(9) - 4));
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // One roll picks the attack: below 0.5 slam, 0.5 to 0.75 pull, the rest ink, a 50/25/25
        // split.
        float roll = random.nextFloat();
        if (roll < 0.5F) {
            // The target's position is copied now, so the slam hits that spot even if the target
            // moves during the effect.
            slam(level, target.position(), phase);
            return phase >= 3 ? 35 : 55;
        }
        if (roll < 0.75F) {
            pull(level, phase);
            return 80;
        }
        ink(level);
        return 90;
    }

    private void slam(ServerLevel level, Vec3 at, int phase) {
        cast(15);
        level.sendParticles(ParticleTypes.SPLASH, at.x, at.y + 0.2, at.z, 60, 1.2, 0.2, 1.2, 0.2);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 2f, 0.6f);
        // The hit box is 5 blocks wide and 4 tall around the slam point, and creative and
        // spectator players are left out.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(at, at).inflate(2.5, 2, 2.5),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            // Damage grows with phase: phase 1 deals 9, phase 3 deals 13.
            player.hurt(damageSources().mobAttack(this), 7 + phase * 2);
            player.setDeltaMovement(player.getDeltaMovement().add(0, 0.6, 0));
            player.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.5, at.z, 2, 0.5, 0.2, 0.5, 0);
    }

    private void pull(ServerLevel level, int phase) {
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE,
                SoundSource.HOSTILE, 3f, 0.5f);
        level.sendParticles(ParticleTypes.NAUTILUS, getX(), getY() + 1, getZ(), 80, 6, 1, 6, 0.5);
        for (ServerPlayer player : nearbyPlayers(level, 18)) {
            Vec3 to = position().subtract(player.position());
            // The pull is flat toward the boss with strength 0.6 plus 0.2 per phase (1.0 in phase
            // 2), and 0.25 lift is added after.
            Vec3 pull = new Vec3(to.x, 0, to.z).normalize().scale(0.6 + phase * 0.2);
            player.setDeltaMovement(player.getDeltaMovement().add(pull.x, 0.25, pull.z));
            player.hurtMarked = true;
        }
    }

    private void ink(ServerLevel level) {
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 2, getZ(), 120, 5, 2, 5, 0.1);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.SQUID_SQUIRT, SoundSource.HOSTILE, 3f, 0.4f);
        for (ServerPlayer player : nearbyPlayers(level, 14)) {
            // Blindness lasts 80 ticks (4 seconds) at the lowest level, with the boss as its
            // source.
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0), this);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ELDER_GUARDIAN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ELDER_GUARDIAN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ELDER_GUARDIAN_DEATH;
    }
}
