package net.telrelin.util;

import net.chaoscore.util.Nbt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Records block states that events replace, so they can be restored when the event ends.
 *
 * <p>State is stored as the full codec-encoded block state in dynamic NBT, which keeps properties
 * (rotation, waterlogging, stairs shape, slab type) intact. Only a position seen for the first
 * time is recorded, so saving again never overwrites its own snapshot.
 */
public final class BlockSnapshot {
    private static final String KEY = "snapshot";

    private BlockSnapshot() {}

    public static int size(CompoundTag data) {
        return Nbt.list(data, KEY).size();
    }

    public static boolean contains(CompoundTag data, ServerLevel level, BlockPos pos) {
        // Entries match on both dimension id and packed position.
        String dim = level.dimension().location().toString();
        long packed = pos.asLong();
        ListTag list = Nbt.list(data, KEY);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = Nbt.compound(list, i);
            if (Nbt.getLong(entry, "pos", 0) == packed && Nbt.getString(entry, "dim", "").equals(dim)) {
                return true;
            }
        }
        return false;
    }

    /** Drops any recorded snapshot for this position. */
    public static void forget(CompoundTag data, ServerLevel level, BlockPos pos) {
        String dim = level.dimension().location().toString();
        long packed = pos.asLong();
        ListTag list = Nbt.list(data, KEY);
        // Iterates backwards so removals do not skip indices. Every matching duplicate is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = Nbt.compound(list, i);
            if (Nbt.getLong(entry, "pos", 0) == packed && Nbt.getString(entry, "dim", "").equals(dim)) {
                list.remove(i);
            }
        }
        data.put(KEY, list);
    }

    /** Records the current state at {@code pos} if not already recorded. */
    public static void save(CompoundTag data, ServerLevel level, BlockPos pos) {
        // The first save wins, so later changes by the same event never replace the pre-event
        // state.
        if (contains(data, level, pos)) {
            return;
        }
        // If encoding fails, nothing is recorded and the block will not be restored.
        Tag state = BlockState.CODEC.encodeStart(NbtOps.INSTANCE, level.getBlockState(pos)).result().orElse(null);
        if (state == null) {
            return;
        }
        CompoundTag entry = new CompoundTag();
        entry.putString("dim", level.dimension().location().toString());
        entry.putLong("pos", pos.asLong());
        entry.put("state", state);
        ListTag list = Nbt.list(data, KEY);
        list.add(entry);
        data.put(KEY, list);
    }

    /**
     * Moves a player caught in a restored block at {@code pos} up to the first open pair of blocks
     * above it, checking at most 16 blocks.
     */
    private static void liftOut(ServerLevel level, Player player, BlockPos pos) {
        BlockPos up = pos.above();
        // Checks the 16 positions starting just above pos. The player is left in place if none is
        // open.
        for (int i = 0; i < 16; i++) {
            if (level.getBlockState(up).getCollisionShape(level, up).isEmpty()
                    && level.getBlockState(up.above()).getCollisionShape(level, up.above()).isEmpty()) {
                // Keeps x and z and places the player at the lower block of the open pair. Resets
                // fall distance so the move does no damage.
                player.teleportTo(player.getX(), up.getY(), player.getZ());
                player.resetFallDistance();
                return;
            }
            up = up.above();
        }
    }

    /** Restores and clears every recorded snapshot. */
    public static void restoreAll(CompoundTag data, MinecraftServer server) {
        restoreAll(data, server, false);
    }

    /** @param liftPlayers also move anyone standing where a solid block goes back up above it */
    public static void restoreAll(CompoundTag data, MinecraftServer server, boolean liftPlayers) {
        ListTag list = Nbt.list(data, KEY);
        // Entries with an unparsable dimension, an unknown level or an undecodable state are
        // skipped, but still discarded at the end.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = Nbt.compound(list, i);
            ResourceLocation dim = ResourceLocation.tryParse(Nbt.getString(entry, "dim", ""));
            Tag stateTag = entry.get("state");
            if (dim == null || stateTag == null) {
                continue;
            }
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (level == null) {
                continue;
            }
            BlockState state = BlockState.CODEC.parse(NbtOps.INSTANCE, stateTag).result().orElse(null);
            BlockPos pos = BlockPos.of(Nbt.getLong(entry, "pos", 0));
            if (state == null) {
                continue;
            }
            level.setBlockAndUpdate(pos, state);
            // Only a restored block with a collision shape can trap a player.
            if (liftPlayers && !state.getCollisionShape(level, pos).isEmpty()) {
                for (Player player : level.getEntitiesOfClass(Player.class, new AABB(pos))) {
                    liftOut(level, player, pos);
                }
            }
        }
        // Drops all entries, including ones that could not be restored.
        data.remove(KEY);
    }
}
