/*
 * Defines a heavy boss that takes damage by direction: hurt checks, through fromBehind, whether
 * the hitting entity stands behind the colossus's yaw, then multiplies the damage. Damage with no
 * direct entity, or damage that bypasses invulnerability, is left at full strength. useAbility
 * chooses by distance: a slam that hurts and knocks back players within 7 blocks, or a boulder
 * that strikes where the target stood when it was cast. onPhaseChange summons one silverfish per
 * phase.
 */
package net.telrelin.entity.boss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Enormous stone titan; hits from the front are hugely reduced, hits from behind deal extra damage. */
public class StoneColossus extends ChaosBoss {
    public StoneColossus(EntityType<? extends StoneColossus> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 220;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(400, 14, 0.20, 10);
    }

    /** True if the attacker is behind the colossus (vulnerable). */
    public boolean fromBehind(Entity attacker) {
        // The direction keeps its vertical part, so an attacker high above or below moves the dot
        // product toward zero and can fail the behind test even when directly to the rear.
        Vec3 dir = attacker.position().subtract(position());
        // Within 0.1 block horizontally the direction is too short to normalise reliably, so such
        // hits count as frontal.
        if (dir.horizontalDistanceSqr() < 0.01) return false;
        Vec3 look = Vec3.directionFromRotation(0, getYRot());
        // Facing comes from yaw alone, flattened. A dot below -0.3 means roughly more than 107°
        // from facing (acos(-0.3) ≈ 107.5°). An attacker straight behind at the same height gives
        // -1.
        return dir.normalize().dot(new Vec3(look.x, 0, look.z).normalize()) < -0.3;
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        if (!(level() instanceof ServerLevel level)) return super.hurt(src, amount);
        // For arrows and other projectiles this is the projectile, so its position, not the
        // shooter's, decides front or back.
        Entity attacker = src.getDirectEntity();
        if (attacker == null || src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(src, amount);
        }
        if (fromBehind(attacker)) {
            level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 3, getZ(), 15, 0.6, 0.6, 0.6, 0.2);
            // From behind the damage is 1.5 times, so 10 becomes 15. From the front it is 0.15
            // times, so 10 becomes 1.5.
            return super.hurt(src, amount * 1.5f);
        }
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.STONE_HIT, SoundSource.HOSTILE, 2f, 0.6f);
        return super.hurt(src, amount * 0.15f);
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(30);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.IRON_GOLEM_DEATH, SoundSource.HOSTILE, 3f, 0.4f);
        for (int i = 0; i < phase; i++) {
            summon(level, EntityType.SILVERFISH, blockPosition().offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3));
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // Under 7 blocks it slams, matching the slam's reach. Otherwise it throws a boulder.
        if (distanceTo(target) < 7) {
            slam(level, phase);
            return phase >= 3 ? 50 : 70;
        }
        boulder(level, target, phase);
        return phase >= 2 ? 50 : 80;
    }

    private void slam(ServerLevel level, int phase) {
        cast(15);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2f, 0.4f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                getX(), getY() + 0.2, getZ(), 80, 4, 0.2, 4, 0.2);
        // Damage is 8 + 2 × phase. Each player is pushed outward by 1.2 times the horizontal
        // direction components and 0.7 upward. A player exactly at the centre gets a zero
        // direction and is only lifted.
        for (ServerPlayer p : nearbyPlayers(level, 7)) {
            p.hurt(damageSources().mobAttack(this), 8 + phase * 2);
            Vec3 dir = p.position().subtract(position()).normalize();
            p.setDeltaMovement(dir.x * 1.2, 0.7, dir.z * 1.2);
            // Marks the player so the server sends the new velocity to the client, which is needed
            // for the knockback to apply to a player.
            p.hurtMarked = true;
        }
    }

    private void boulder(ServerLevel level, LivingEntity target, int phase) {
        cast(20);
        // The point is taken once, when the boulder is cast, so a target that moves afterward
        // still takes the hit in the same call.
        Vec3 impact = target.position();
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()),
                impact.x, impact.y + 0.1, impact.z, 40, 1.2, 0.1, 1.2, 0.1);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 2f, 0.5f);
        // Inflating a point by 2 gives a 4-block cube around the impact. Every living player in it
        // who is neither in creative nor a spectator takes 6 + 2 × phase, whether or not they are
        // the target.
        List<ServerPlayer> hit = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(impact, impact).inflate(2), pl -> pl.isAlive() && !pl.isCreative() && !pl.isSpectator());
        for (ServerPlayer p : hit) {
            p.hurt(damageSources().mobAttack(this), 6 + phase * 2);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 0.5, impact.z, 2, 0.5, 0.3, 0.5, 0);
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.IRON_GOLEM_REPAIR; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Replaces the step sound for the block walked on with a louder, deeper iron golem step.
        playSound(SoundEvents.IRON_GOLEM_STEP, 2f, 0.5f);
    }
    @Override
    public float getVoicePitch() { return 0.4f; }
}
