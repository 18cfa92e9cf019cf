package net.telrelin.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.data.ChaosSavedData;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Manages the arena dimension: one slot per player, spaced along the X axis, with its origin and
 * built bounds recorded in {@link ChaosSavedData} so that it can be wiped and the player returned.
 * <p>
 * Reservations are kept per <em>player</em>, not per owner. {@link #set} grows the slot's recorded
 * bounds with every block it places, and {@link #release} clears those bounds and the slot's
 * entities before handing the collected items back to the player.
 */
public final class ArenaManager {

    public static final ResourceKey<Level> ARENA = ResourceKey.create(Registries.DIMENSION, TelreLin.id("arena"));
    /** Distance between slot centres. */
    public static final int SPACING = 512;
    public static final int FLOOR_Y = 100;
    private static final int MAX_SLOTS = 30;

    private static final String SESSION_TAG = "telrelin_arena:";
    private static final String PLAYERS = "players";

    /** Replaces the arena dimension when set, for tests. */
    private static ResourceKey<Level> testLevel;

    private ArenaManager() {
    }

    public static void useLevelForTests(ResourceKey<Level> key) {
        testLevel = key;
    }

    private static ResourceKey<Level> key() {
        return testLevel != null ? testLevel : ARENA;
    }

    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(key());
    }

    public static boolean isArena(Level level) {
        return level.dimension() == key();
    }

    private static ChaosSavedData data(MinecraftServer server) {
        return ChaosSavedData.get(server);
    }

    private static CompoundTag players(MinecraftServer server) {
        ChaosSavedData data = data(server);
        // Writing the compound back ensures later edits land in the saved arena tag.
        CompoundTag players = Nbt.compound(data.arena, PLAYERS);
        data.arena.put(PLAYERS, players);
        return players;
    }

    /** Null when this player holds no slot. */
    public static CompoundTag slot(MinecraftServer server, UUID player) {
        CompoundTag players = players(server);
        // The contains check comes first so that an unknown player gives null rather than a new
        // compound.
        return players.contains(player.toString()) ? Nbt.compound(players, player.toString()) : null;
    }

    public static boolean hasSlot(MinecraftServer server, UUID player) {
        return slot(server, player) != null;
    }

    public static BlockPos center(int index) {
        // Example: index 3 gives (1536, 100, 0).
        return new BlockPos(index * SPACING, FLOOR_Y, 0);
    }

    public static BlockPos center(CompoundTag slot) {
        // A slot with no index maps to slot 1.
        return center(Nbt.getInt(slot, "index", 1));
    }

    /**
     * Allots this player a slot, first-fit, and records where they came from. Slots marked cleared
     * become available again. Returns null if the arena is missing, the player already holds a
     * slot, or every slot is taken.
     */
    public static BlockPos reserve(ServerPlayer player, String owner) {
        MinecraftServer server = player.level().getServer();
        if (level(server) == null) {
            TelreLin.LOGGER.error("Arena dimension {} is missing", key().location());
            return null;
        }
        // A cleared entry still counts as held until release removes it, so the player cannot
        // reserve again before then.
        if (slot(server, player.getUUID()) != null) {
            return null; // one slot per player
        }
        CompoundTag players = players(server);
        int index = -1;
        // First fit over indices 1 to MAX_SLOTS. Index 0 is never handed out. A cleared entry
        // still under another player's key does not hold its index, so the index can be given out
        // again before that entry is removed.
        for (int candidate = 1; candidate <= MAX_SLOTS && index < 0; candidate++) {
            boolean used = false;
            for (String key : players.getAllKeys()) {
                CompoundTag other = Nbt.compound(players, key);
                if (Nbt.getInt(other, "index", 0) == candidate && !Nbt.getBoolean(other, "cleared", false)) {
                    used = true;
                }
            }
            if (!used) {
                index = candidate;
            }
        }
        if (index < 0) {
            return null; // all slots taken
        }

        CompoundTag slot = new CompoundTag();
        slot.putInt("index", index);
        slot.putString("owner", owner);
        slot.putString("session", UUID.randomUUID().toString());
        // The origin is the player's position at the moment of reservation, so this must run
        // before teleportIn.
        slot.putString("dim", player.level().dimension().location().toString());
        slot.putDouble("x", player.getX());
        slot.putDouble("y", player.getY());
        slot.putDouble("z", player.getZ());
        slot.putFloat("yaw", player.getYRot());
        slot.putFloat("pitch", player.getXRot());
        BlockPos center = center(index);
        // Bounds start as the single centre block. Example: index 2 gives (1024, 100, 0) for both.
        slot.putLong("min", center.asLong());
        slot.putLong("max", center.asLong());
        players.put(player.getUUID().toString(), slot);
        data(server).setDirty();
        return center;
    }

    /**
     * Places a block for this player's slot and grows the slot's recorded bounds to include it.
     * Does nothing if the arena is missing or the player holds no slot.
     */
    public static void set(MinecraftServer server, UUID player, BlockPos pos, BlockState state) {
        ServerLevel level = level(server);
        CompoundTag slot = slot(server, player);
        if (level == null || slot == null) {
            return;
        }
        // If no bounds are recorded, this block becomes both corners.
        BlockPos min = BlockPos.of(Nbt.getLong(slot, "min", pos.asLong()));
        BlockPos max = BlockPos.of(Nbt.getLong(slot, "max", pos.asLong()));
        // Each axis is widened separately. Example: min (1020,100,-3) with pos (1030,95,0) becomes
        // (1020,95,-3).
        if (pos.getX() < min.getX() || pos.getY() < min.getY() || pos.getZ() < min.getZ()) {
            slot.putLong("min", new BlockPos(Math.min(min.getX(), pos.getX()), Math.min(min.getY(), pos.getY()),
                    Math.min(min.getZ(), pos.getZ())).asLong());
        }
        if (pos.getX() > max.getX() || pos.getY() > max.getY() || pos.getZ() > max.getZ()) {
            slot.putLong("max", new BlockPos(Math.max(max.getX(), pos.getX()), Math.max(max.getY(), pos.getY()),
                    Math.max(max.getZ(), pos.getZ())).asLong());
        }
        data(server).setDirty();
        level.setBlock(pos, state, Block.UPDATE_CLIENTS); // notify clients only, no neighbour updates
    }

    /**
     * Tags an entity with the player's arena session so that it is removed when the slot is cleared.
     */
    public static void claim(MinecraftServer server, UUID player, Entity entity) {
        CompoundTag slot = slot(server, player);
        if (slot == null) {
            return;
        }
        // The tag carries the slot's random session, not the player's UUID. Entities from an
        // earlier slot therefore never match a later slot that reuses the same index or belongs to
        // the same player.
        entity.addTag(SESSION_TAG + Nbt.getString(slot, "session", ""));
    }

    /** Copies the arena session tags of one entity onto another. */
    public static void claimLike(Entity from, Entity entity) {
        for (String tag : from.getTags()) {
            if (tag.startsWith(SESSION_TAG)) {
                entity.addTag(tag);
            }
        }
    }

    /**
     * Teleports the player to the given position in the arena, centred on the block.
     */
    public static void teleportIn(ServerPlayer player, BlockPos pos, float yaw) {
        ServerLevel level = level(player.level().getServer());
        if (level == null) {
            return;
        }
        player.stopRiding();
        // The +0.5 centres the player on the block horizontally. Pitch is reset to level.
        player.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        // Fall distance gathered before the teleport must not count in the arena.
        player.resetFallDistance();
    }

    /**
     * Clears the player's slot and, if they are online, sends them back where they came from, gives
     * them the items collected from the slot and frees it. An offline player's slot stays marked as
     * cleared, and keeps the collected items, until they log in again.
     */
    public static void release(MinecraftServer server, UUID uuid) {
        CompoundTag slot = slot(server, uuid);
        if (slot == null) {
            return;
        }
        // The list stays empty when the slot is already cleared, so a second release never clears
        // the slot twice. The items of a release while offline are kept in the slot until login.
        List<ItemStack> items = List.of();
        if (!Nbt.getBoolean(slot, "cleared", false)) {
            items = clear(server, slot);
            // Once marked cleared, the index is free for reserve even though this entry remains
            // until the player is online.
            slot.putBoolean("cleared", true);
        }
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        ListTag kept = Nbt.list(slot, "items");
        if (player == null) {
            items.forEach(stack -> kept.add(PlayerUtil.saveStack(server, stack)));
            slot.put("items", kept);
            data(server).setDirty();
            return; // logging back in hands it over, and onJoin finishes the job
        }
        if (isArena(player.level())) {
            sendBack(player, slot);
        }
        kept.forEach(tag -> PlayerUtil.giveOrDrop(player, PlayerUtil.loadStack(server, tag)));
        items.forEach(stack -> PlayerUtil.giveOrDrop(player, stack));
        players(server).remove(uuid.toString());
        data(server).setDirty();
    }

    /**
     * Removes every block within the slot's bounds, every non-player entity around them and every
     * entity tagged with the slot's session, and returns the item stacks found among them.
     */
    private static List<ItemStack> clear(MinecraftServer server, CompoundTag slot) {
        List<ItemStack> items = new ArrayList<>();
        ServerLevel level = level(server);
        if (level == null) {
            return items;
        }
        BlockPos min = BlockPos.of(Nbt.getLong(slot, "min", 0L));
        BlockPos max = BlockPos.of(Nbt.getLong(slot, "max", 0L));

        BlockState air = Blocks.AIR.defaultBlockState();
        // Both corners are inclusive. A slot where nothing was placed still clears its centre
        // block, since min and max both start there.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.getBlockState(pos).isAir()) {
                // Notify clients without neighbour shape updates.
                level.setBlock(pos, air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }

        String tag = SESSION_TAG + Nbt.getString(slot, "session", "");
        // The box reaches 32 blocks past the bounds sideways and 64 vertically. The +33 covers the
        // whole max block. Example: x bounds 1020..1030 give a box from 988 to 1063.
        AABB box = new AABB(min.getX() - 32, min.getY() - 64, min.getZ() - 32,
                max.getX() + 33, max.getY() + 64, max.getZ() + 33);
        // Players inside the box are left alone. Tagged entities are added below regardless of
        // position.
        List<Entity> remove = new ArrayList<>(level.getEntities((Entity) null, box, e -> !(e instanceof Player)));
        // Tagged entities may have left the box.
        for (Entity entity : level.getAllEntities()) {
            if (entity.getTags().contains(tag) && !remove.contains(entity)) {
                remove.add(entity);
            }
        }
        for (Entity entity : remove) {
            if (entity instanceof ItemEntity item && !item.getItem().isEmpty()) {
                items.add(item.getItem().copy());
            }
            entity.discard();
        }
        return items;
    }

    private static void sendBack(ServerPlayer player, CompoundTag slot) {
        MinecraftServer server = player.level().getServer();
        ResourceLocation dim = ResourceLocation.tryParse(Nbt.getString(slot, "dim", ""));
        ServerLevel level = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        player.stopRiding();
        player.resetFallDistance();
        // This reads as level == null || (arena && testLevel == null). An origin inside the real
        // arena is never used, but it is used while a test level is set.
        if (level == null || level.dimension() == ARENA && testLevel == null) {
            // No usable origin: fall back to the surface at the overworld's world border centre.
            ServerLevel overworld = server.overworld();
            // The cast truncates toward zero.
            int x = (int) overworld.getWorldBorder().getCenterX();
            int z = (int) overworld.getWorldBorder().getCenterZ();
            // If no surface is found, the player lands at FLOOR_Y.
            BlockPos pos = LocationUtil.surface(overworld, x, z).orElse(new BlockPos(x, FLOOR_Y, z));
            player.teleportTo(overworld, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), 0.0F);
            return;
        }
        player.teleportTo(level, Nbt.getDouble(slot, "x", 0.0), Nbt.getDouble(slot, "y", FLOOR_Y),
                Nbt.getDouble(slot, "z", 0.0), Nbt.getFloat(slot, "yaw", 0.0F), Nbt.getFloat(slot, "pitch", 0.0F));
    }

    // ──── Defeat ────

    /** Heals the player and applies the defeat penalties. */
    public static void defeat(ServerPlayer player) {
        // Heal runs first because it removes all effects, which would otherwise strip the
        // penalties.
        heal(player);
        punish(player);
    }

    public static void heal(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.removeAllEffects();
        // 20 is a full food bar.
        player.getFoodData().setFoodLevel(20);
        player.resetFallDistance();
    }

    public static void punish(ServerPlayer player) {
        // Poison, slowness and weakness, and the loss of five levels.
        PlayerUtil.effect(player, MobEffects.POISON, 300, 0);
        PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 1200, 1);
        PlayerUtil.effect(player, MobEffects.WEAKNESS, 1200, 1);
        player.giveExperienceLevels(-5);
    }

    // ──── Reconciliation ────

    /** Whether the event that reserved this slot is still running. */
    private static boolean ownerRunning(MinecraftServer server, CompoundTag slot) {
        ChaosServer chaos = ChaosServer.get();
        // Without a ChaosServer, every owner counts as stopped, and tick releases every uncleared
        // slot.
        if (chaos == null) {
            return false;
        }
        String owner = Nbt.getString(slot, "owner", "");
        // The stored owner string must equal the running event's UUID text exactly.
        return chaos.events().running().stream().anyMatch(i -> i.uuid().toString().equals(owner));
    }

    /**
     * On login: releases a slot that is already cleared or whose event is no longer running, and
     * sends a player found in the arena without a slot out of it.
     */
    public static void onJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        CompoundTag slot = slot(server, player.getUUID());
        if (slot != null) {
            // Finish a release left pending while offline, or release a slot whose event has ended.
            if (Nbt.getBoolean(slot, "cleared", false) || !ownerRunning(server, slot)) {
                release(server, player.getUUID());
            }
            return;
        }
        // With a test level set, players found there without a slot are not ejected.
        if (isArena(player.level()) && testLevel == null) {
            // In the arena without a slot.
            CompoundTag fallback = new CompoundTag(); // empty: sendBack falls through to the overworld
            sendBack(player, fallback);
        }
    }

    /**
     * Discards a non-player entity loaded in the arena whose first session tag names no slot that is
     * still live.
     */
    public static void onEntityLoad(Entity entity, ServerLevel level) {
        if (!isArena(level) || entity instanceof Player) {
            // Players are never removed.
            return;
        }
        // Only the first session tag decides. The loop returns after checking it.
        for (String tag : entity.getTags()) {
            if (!tag.startsWith(SESSION_TAG)) {
                continue;
            }
            String session = tag.substring(SESSION_TAG.length());
            CompoundTag players = players(level.getServer());
            for (String key : players.getAllKeys()) {
                CompoundTag slot = Nbt.compound(players, key);
                // A cleared slot counts as dead, so its tagged entities are discarded as they load
                // while release is still pending.
                if (session.equals(Nbt.getString(slot, "session", "")) && !Nbt.getBoolean(slot, "cleared", false)) {
                    return; // live
                }
            }
            entity.discard();
            return;
        }
    }

    /** Every 200 ticks, releases the slots whose event is no longer running. */
    public static void tick(MinecraftServer server) {
        // At 20 ticks per second this runs every 10 seconds.
        if (server.getTickCount() % 200 != 0) {
            return;
        }
        CompoundTag players = players(server);
        // This iterates over a copy because release removes keys from players during the loop.
        // Slots already cleared are skipped here and wait for onJoin.
        for (String key : Set.copyOf(players.getAllKeys())) {
            CompoundTag slot = Nbt.compound(players, key);
            if (!Nbt.getBoolean(slot, "cleared", false) && !ownerRunning(server, slot)) {
                release(server, UUID.fromString(key));
            }
        }
    }
}
