package net.telrelin.event.impl.v12;

import java.util.Optional;
import java.util.Random;

import net.chaoscore.economy.Chips;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Helpers shared by the v12 events. */
final class V12 {

    /**
     * Translation key passed as the reason on every chip reward.
     */
    static final String REASON = "telrelin.chips.reason.event";

    private V12() {
    }

    /** Pays chips to the player with the event reward reason. */
    static void chips(ServerPlayer player, int amount) {
        EconomyRewards.reward(player, amount, REASON);
    }

    /** Takes up to {@code amount}, returns what was actually taken. Never more than
     *  the player holds. */
    static long takeChips(ServerPlayer player, long amount) {
        long have = Chips.value(player);
        // Negative requests become 0, and requests above the balance are capped: have 40, ask 100,
        // take 40.
        long taken = Math.min(have, Math.max(0, amount));
        // Zero skips the call. A refused take reports 0 taken.
        if (taken > 0 && !Chips.take(player, taken)) {
            return 0;
        }
        return taken;
    }

    static void say(ServerPlayer player, String key, ChatFormatting color, Object... args) {
        player.sendSystemMessage(ChaosText.tr(key, args).withStyle(color));
    }

    static void actionBar(ServerPlayer player, String key, ChatFormatting color, Object... args) {
        // true sends the message to the action bar instead of chat.
        player.sendSystemMessage(ChaosText.tr(key, args).withStyle(color), true);
    }

    static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        PlayerUtil.level(player).playSound(null, player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** Spawns a persistent mob between {@code minRadius} and {@code maxRadius} blocks
     *  from the player, or at the player's position if no spot is found. Null if the
     *  type could not be created. */
    static <T extends Mob> T spawnNear(ServerPlayer player, EntityType<T> type, int minRadius,
                                       int maxRadius, Random random) {
        ServerLevel level = PlayerUtil.level(player);
        // Creation is checked before any position search, so a failed type returns null without
        // spawning.
        T mob = type.create(level);
        if (mob == null) {
            return null;
        }
        Optional<BlockPos> pos = SpawnUtil.findSpawnPos(level, player.blockPosition(),
                minRadius, maxRadius, random);
        // Without a valid spot the mob spawns on the player's own block.
        BlockPos at = pos.orElse(player.blockPosition());
        // Random yaw 0-360 degrees, centred on the block.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        // Persistent, so the mob stays until the event discards it.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        return mob;
    }

    /** Whether a block swap may replace the block at this position: loaded, inside
     *  the border, a full solid breakable block without a block entity or fluid. */
    static boolean swappable(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false;
        BlockState state = level.getBlockState(pos);
        // A negative destroy speed marks an unbreakable block. The full-block collision check
        // rules out slabs, stairs and similar shapes.
        return level.getWorldBorder().isWithinBounds(pos)
                && !state.isAir() && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && state.getDestroySpeed(level, pos) >= 0
                && !state.is(Blocks.BEDROCK)
                && state.isCollisionShapeFullBlock(level, pos);
    }

    static void swap(ServerLevel level, BlockPos pos, BlockState state, CompoundTag snapshot) {
        // The old state is saved before it is overwritten, so restoring it puts back the original
        // block.
        BlockSnapshot.save(snapshot, level, pos);
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Removes the entity with a puff of smoke. */
    static void discard(Entity entity) {
        // Particles are sent only on a server level. The entity is discarded either way.
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, entity.getX(),
                    entity.getY() + 0.5, entity.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
        }
        entity.discard();
    }
}
