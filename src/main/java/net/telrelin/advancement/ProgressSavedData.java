/*
 * Stores each player's progress record in one server-wide saved data object, keyed by the player's
 * UUID as a string and written through a codec. get loads or creates the object from overworld
 * storage, and of hands out a player's mutable record while marking the whole object for saving.
 */
package net.telrelin.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.chaoscore.util.SavedDataCompat;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player counters that drive the chaos progression advancements: total
 * events absorbed, distinct tiers witnessed, quests completed, and per-mob
 * kill markers.
 *
 * One server-wide SavedData, keyed by player UUID.
 */
public final class ProgressSavedData extends SavedData {

    /**
     * A missing "players" field decodes to an empty map, so a new or empty save loads without
     * error.
     */
    public static final Codec<ProgressSavedData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, PlayerProgress.CODEC)
                    .optionalFieldOf("players", Map.of()).forGetter(d -> Map.copyOf(d.players))
    ).apply(i, ProgressSavedData::new));

    public static final SavedData.Factory<ProgressSavedData> FACTORY =
            SavedDataCompat.factory(ProgressSavedData::new, CODEC);

    private final Map<String, PlayerProgress> players;

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return SavedDataCompat.save(tag, registries, CODEC, this);
    }

    private ProgressSavedData() { this(Map.of()); }
    /**
     * Copies into a HashMap because the decoded or empty map may not accept the inserts that of
     * makes.
     */
    private ProgressSavedData(Map<String, PlayerProgress> players) { this.players = new HashMap<>(players); }

    public static ProgressSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "telrelin_progress");
    }

    public PlayerProgress of(UUID player) {
        // Marks dirty on every lookup because callers change the returned record afterwards, and
        // this object is not told when they do.
        setDirty();
        return players.computeIfAbsent(player.toString(), k -> new PlayerProgress());
    }
}
