/*
 * Runs a caster boss on top of ChaosBoss whose defences depend on amethyst blocks counted in a box
 * around its home. customServerAiStep recounts them on the first server tick and every 40 ticks
 * after, announces losses and heals while any remain, and hurt reads that cached count to refuse
 * damage in phase 3. useAbility picks between raising undead, a life drain and wither skulls, and
 * onPhaseChange raises undead and announces phase 3. The count starts at -1 until the first scan,
 * which phylacteries() hides by returning at least zero.
 */
package net.telrelin.entity.boss;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Caster boss. Phylacteries are amethyst blocks within the scan radius around
 * its home. While any remain it slowly regenerates, and in phase 3 every hit
 * that does not bypass invulnerability is blocked.
 */
public class Lich extends ChaosBoss {
    /**
     * The scan box reaches 16 blocks out horizontally and from 1 below to 3 above home, 33 by 33
     * by 5, so 5445 block reads per scan.
     */
    private static final int SCAN_RADIUS = 16;
    /**
     * -1 means not yet counted; it forces a scan on the first server tick and keeps the heal and
     * immunity checks, which need a count above zero, off until then.
     */
    private int phylacteries = -1;
    /**
     * Tick of the last immunity notice, used to space out those messages.
     */
    private int lastWarning;

    public Lich(EntityType<? extends Lich> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return ChaosBoss.bossAttributes(800, 9, 0.24, 6);
    }

    public int phylacteries() {
        return Math.max(0, phylacteries);
    }

    /**
     * Besides returning the count, this overwrites the cached field that hurt and the healing step
     * read.
     */
    public int countPhylacteries(ServerLevel level) {
        int count = 0;
        BlockPos home = home();
        // betweenClosed includes both corners, which is why the span is 33 blocks, not 32.
        for (BlockPos pos : BlockPos.betweenClosed(home.offset(-SCAN_RADIUS, -1, -SCAN_RADIUS),
                home.offset(SCAN_RADIUS, 3, SCAN_RADIUS))) {
            if (level.getBlockState(pos).is(Blocks.AMETHYST_BLOCK)) {
                count++;
            }
        }
        this.phylacteries = count;
        return count;
    }

    @Override
    protected void customServerAiStep() {
        if (!(level() instanceof ServerLevel level)) {
            super.customServerAiStep();
            return;
        }
        super.customServerAiStep();
        if (phylacteries < 0 || tickCount % 40 == 0) {
            int before = phylacteries;
            countPhylacteries(level);
            // before > 0 skips the first scan from -1 and the case where none existed; only a drop
            // is announced, never a rise.
            if (before > 0 && phylacteries < before) {
                level.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_BREAK,
                        SoundSource.HOSTILE, 3f, 0.5f);
                for (ServerPlayer player : bossEvent().getPlayers()) {
                    player.sendSystemMessage(Component.translatable(
                            "telrelin.boss.lich.phylactery", phylacteries).withStyle(ChatFormatting.LIGHT_PURPLE));
                }
            }
        }
        // While any amethyst stands and health is below max, the boss heals 1.5 every 20 ticks,
        // about 1.5 per second.
        if (phylacteries > 0 && tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
            heal(1.5F);
            level.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.5, getZ(), 3, 0.4, 0.6, 0.4, 0.02);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level() instanceof ServerLevel level) {
            // in phase three no damage is taken while phylacteries stand;
            // damage that bypasses invulnerability is exempt.
            if (phase() >= 3 && phylacteries > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                // The notice reaches only a player who dealt the hit, at most once per 60 ticks
                // for all players together, and the true flag shows it above the hotbar instead of
                // in chat.
                if (source.getEntity() instanceof ServerPlayer player && tickCount - lastWarning > 60) {
                    lastWarning = tickCount;
                    player.sendSystemMessage(Component.translatable("telrelin.boss.lich.immune")
                            .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                }
                level.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY() + 1.2, getZ(),
                        10, 0.4, 0.6, 0.4, 0.1);
                // Returning false before super.hurt means no health is lost and no hurt handling
                // runs.
                return false;
            }
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        cast(40);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.5f, 1.4f);
        // Raises 2 plus the phase in undead, so 5 on reaching phase 3.
        raiseDead(level, 2 + phase);
        if (phase >= 3) {
            for (ServerPlayer player : bossEvent().getPlayers()) {
                player.sendSystemMessage(Component.translatable("telrelin.boss.lich.phase3")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
    }

    @Override
    protected int useAbility(ServerLevel level, LivingEntity target, int phase) {
        // Phase 1 always fires skulls. Later one roll serves both checks: below 0.25 raises undead
        // if fewer than 6 monsters are near; otherwise below 0.5 drains a target within 16 blocks,
        // so a low roll with 6 or more monsters falls through to the drain.
        if (phase >= 2) {
            float roll = random.nextFloat();
            if (roll < 0.25F && minions(level) < 6) {
                raiseDead(level, 3);
                return 100;
            }
            if (roll < 0.5F && distanceTo(target) < 16) {
                drain(level, target);
                return 60;
            }
        }
        // The skull count follows the phase up to 3: phase 1 fires 1, phase 2 fires 2.
        skulls(level, target, phase >= 3 ? 3 : phase);
        return phase >= 3 ? 30 : 50;
    }

    private int minions(ServerLevel level) {
        // Counts every living Monster within 24 blocks of the bounding box except bosses, so
        // monsters it did not summon also count toward the limit of 6.
        return level.getEntitiesOfClass(Monster.class,
                getBoundingBox().inflate(24), m -> m.isAlive() && !(m instanceof ChaosBoss)).size();
    }

    private void raiseDead(ServerLevel level, int count) {
        cast(30);
        for (int i = 0; i < count; i++) {
            // Undead appear up to 7 blocks from home on each axis, at home's height.
            BlockPos pos = home().offset(random.nextInt(15) - 7, 0, random.nextInt(15) - 7);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    15, 0.3, 0.5, 0.3, 0.02);
            summon(level, random.nextBoolean() ? EntityType.SKELETON : EntityType.ZOMBIE, pos);
        }
    }

    private void drain(ServerLevel level, LivingEntity target) {
        cast(20);
        // Healing and effects happen only if the target accepted the damage; a blocked or
        // invulnerable target gives the Lich nothing.
        if (!target.hurt(damageSources().indirectMagic(this, this), 5)) {
            return;
        }
        heal(5);
        Vec3 from = target.position().add(0, 1, 0);
        Vec3 to = position().add(0, 1.5, 0);
        // Eleven points, from 0 to 10 inclusive, draw the beam with both ends included.
        for (int i = 0; i <= 10; i++) {
            Vec3 point = from.lerp(to, i / 10.0);
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, point.x, point.y, point.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5f, 0.6f);
    }

    private void skulls(ServerLevel level, LivingEntity target, int count) {
        cast(15);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.5f, 1f);
        Vec3 direction = target.getEyePosition().subtract(getEyePosition()).normalize();
        for (int i = 0; i < count; i++) {
            Vec3 spread = direction.add(random.nextGaussian() * 0.06, random.nextGaussian() * 0.03,
                    random.nextGaussian() * 0.06);
            WitherSkull skull = new WitherSkull(level, this, spread);
            // The skull's start is moved slightly above the eyes, so it leaves from the head
            // rather than from the position the constructor set.
            skull.setPos(getX(), getEyeY() + 0.3, getZ());
            level.addFreshEntity(skull);
        }
    }
}
