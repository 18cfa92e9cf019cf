/*
 * Static helpers shared by the events in this package: factories that register PlayerActionEvent
 * and TimedPlayerEvent instances, chip payouts and deductions, translated messages and sounds, mob
 * spawning, tracking of spawned entities, block edits recorded into a snapshot tag, and waypoint
 * packets. track appends an entity's UUID to the instance's SPAWNED list, tracked resolves those
 * UUIDs back to live entities across all levels, and removeSpawned discards them with a puff of
 * particles, so an event must track every entity it wants removed later.
 */
package net.telrelin.event.impl.v18;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.chaoscore.economy.Chips;
import net.chaoscore.util.Nbt;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.PlayerActionEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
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

final class V18 {
    static final String SPAWNED = "v18_spawned";
    static final String REASON = "telrelin.chips.reason.event";
    private V18() {}

    static PlayerActionEvent action(String id, Tier tier, Polarity polarity, BiConsumer<ServerPlayer, EventContext> action) {
        return EventRegistry.register(new PlayerActionEvent(id, tier, polarity, Set.of(), action));
    }

    static TimedPlayerEvent timed(String id, Tier tier, Polarity polarity, int seconds) {
        return EventRegistry.register(new TimedPlayerEvent(id, tier, polarity, seconds, seconds, Set.of()));
    }

    static TimedPlayerEvent timed(String id, Tier tier, Polarity polarity, int seconds, Set<String> tags) {
        return EventRegistry.register(new TimedPlayerEvent(id, tier, polarity, seconds, seconds, tags));
    }

    static TimedPlayerEvent flag(String id, Tier tier, Polarity polarity, int seconds, String flag) {
        // The flag is set again on every tick so it stays present while the event runs, and it is
        // cleared when the player is removed.
        return timed(id, tier, polarity, seconds)
                .onApply((instance, player) -> PlayerFlags.set(player, flag, 40))
                .onTick((instance, player, age) -> PlayerFlags.set(player, flag, 40))
                .onRemove((instance, player) -> PlayerFlags.clear(player, flag));
    }

    static void chips(ServerPlayer player, int amount) { EconomyRewards.reward(player, amount, REASON); }

    static long takeChips(ServerPlayer player, long amount) {
        long have = Chips.value(player);
        // The amount is clamped to what the player has: with 30 chips a request for 50 takes 30,
        // and a negative request takes 0.
        long taken = Math.min(have, Math.max(0, amount));
        // If the take call reports failure nothing is counted, and 0 is returned.
        if (taken > 0 && !Chips.take(player, taken)) return 0;
        return taken;
    }

    static void say(ServerPlayer player, String key, ChatFormatting color, Object... args) {
        player.sendSystemMessage(ChaosText.tr(key, args).withStyle(color));
    }

    static void actionBar(ServerPlayer player, String key, ChatFormatting color, Object... args) {
        // The true argument sends the message to the action bar overlay instead of chat.
        player.sendSystemMessage(ChaosText.tr(key, args).withStyle(color), true);
    }

    static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // Passing null as the source player lets every nearby player hear the sound, including
        // this one.
        PlayerUtil.level(player).playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    static void sound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, pos, sound, SoundSource.NEUTRAL, volume, pitch);
    }

    static <T extends Mob> T spawn(ServerPlayer player, EntityType<T> type, int min, int max, Random random) {
        ServerLevel level = PlayerUtil.level(player);
        T mob = type.create(level);
        if (mob == null) return null;
        // When no spawn position is found in the min to max range, the mob appears at the player's
        // own block.
        BlockPos pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), min, max, random).orElse(player.blockPosition());
        // Adding .5 centres the mob on the block, and the yaw is random between 0 and 360 degrees.
        mob.moveTo(pos.getX() + .5, pos.getY(), pos.getZ() + .5, random.nextFloat() * 360f, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        mob.addTag("telrelin_event_mob");
        level.addFreshEntity(mob);
        return mob;
    }

    static <T extends Mob> T hostile(ServerPlayer player, EntityType<T> type, int min, int max, Random random) {
        T mob = spawn(player, type, min, max, random);
        if (mob != null) {
            // Setting both target and last attacker makes the mob go after this player at once.
            mob.setTarget(player);
            mob.setLastHurtByMob(player);
        }
        return mob;
    }

    static void track(EventInstance instance, Entity entity) {
        if (entity == null) return;
        ListTag ids = Nbt.list(instance.data(), SPAWNED);
        // Each call appends one UUID string; repeated calls for the same entity add duplicate
        // entries.
        ids.add(StringTag.valueOf(entity.getUUID().toString()));
        instance.data().put(SPAWNED, ids);
    }

    static List<Entity> tracked(EventInstance instance, MinecraftServer server) {
        List<Entity> out = new ArrayList<>();
        ListTag ids = Nbt.list(instance.data(), SPAWNED);
        for (int i = 0; i < ids.size(); i++) {
            final UUID id;
            // Entries that do not parse as a UUID are skipped rather than ending the scan.
            try { id = UUID.fromString(Nbt.getString(ids, i, "")); } catch (IllegalArgumentException ignored) { continue; }
            for (ServerLevel level : server.getAllLevels()) {
                Entity e = level.getEntity(id);
                // Every level is searched, and only the first live match is kept; dead or unloaded
                // entities are left out, so removeSpawned never touches them.
                if (e != null && e.isAlive()) { out.add(e); break; }
            }
        }
        return out;
    }

    static void removeSpawned(EventInstance instance, MinecraftServer server) {
        for (Entity entity : tracked(instance, server)) discard(entity);
    }

    static boolean swappable(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false;
        BlockState state = level.getBlockState(pos);
        // Only loaded, in-border, solid full-collision blocks with no block entity and no fluid
        // qualify; unbreakable blocks (destroy speed below 0) and bedrock are excluded.
        return level.getWorldBorder().isWithinBounds(pos) && !state.isAir()
                && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && state.getDestroySpeed(level, pos) >= 0 && !state.is(Blocks.BEDROCK)
                && state.isCollisionShapeFullBlock(level, pos);
    }

    static void swap(ServerLevel level, BlockPos pos, BlockState replacement, CompoundTag snapshot) {
        // The snapshot is saved before setBlock so it holds the original block.
        BlockSnapshot.save(snapshot, level, pos);
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
    }

    static boolean put(ServerLevel level, BlockPos pos, BlockState replacement, CompoundTag snapshot) {
        if (!level.isLoaded(pos)) return false;
        BlockState state = level.getBlockState(pos);
        // Only air or replaceable blocks without fluid can be filled; otherwise false is returned
        // and nothing is saved or changed.
        if (!level.getWorldBorder().isWithinBounds(pos)
                || !(state.isAir() || state.canBeReplaced()) || !state.getFluidState().isEmpty()) return false;
        BlockSnapshot.save(snapshot, level, pos);
        level.setBlock(pos, replacement, Block.UPDATE_ALL);
        return true;
    }

    static void discard(Entity entity) {
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + .5, entity.getZ(), 10, .3, .4, .3, .02);
        }
        entity.discard();
    }

    static void waypoint(ServerPlayer player, String id, BlockPos pos, String label) {
        // Coordinates are shifted by .5 to point at the centre of the block.
        ChaosNetworking.send(player, new WaypointPayload(id, pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, label, false));
    }

    /**
     * The removal is sent to every player, not just the ones who received the waypoint.
     */
    static void removeWaypoint(MinecraftServer server, String id) {
        ChaosNetworking.sendToAll(server, WaypointPayload.removal(id));
    }

    static BlockPos ground(ServerLevel level, int x, int y, int z) {
        // Scans eleven heights from 4 above down to 6 below, so y = 64 checks 68 to 58 and returns
        // the highest replaceable, fluid-free spot standing on ground, or null if none is found.
        for (int dy = 4; dy >= -6; dy--) {
            BlockPos air = new BlockPos(x, y + dy, z);
            if (SpawnUtil.isGround(level, air.below()) && level.getBlockState(air).canBeReplaced() && level.getBlockState(air).getFluidState().isEmpty()) return air;
        }
        return null;
    }
}
