// Stand-in for the chaoscore library: casino records and the jackpot pot, saved with the world.
package net.chaoscore.casino;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class CasinoSavedData extends SavedData {
    private static final Factory<CasinoSavedData> FACTORY = new Factory<>(CasinoSavedData::new, CasinoSavedData::load, null);

    private final Map<UUID, CasinoStats> stats = new HashMap<>();
    private long jackpot = CasinoConfig.get().jackpotSeed;

    public static CasinoSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "chaoscore_casino");
    }

    /** The live record of a player, created on first use; changes are saved with the world. */
    public CasinoStats stats(UUID player) {
        setDirty();
        return stats.computeIfAbsent(player, id -> new CasinoStats());
    }

    public long jackpot() {
        return jackpot;
    }

    void setJackpot(long jackpot) {
        this.jackpot = jackpot;
        setDirty();
    }

    private static CasinoSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CasinoSavedData data = new CasinoSavedData();
        data.jackpot = tag.getLong("jackpot");
        CompoundTag players = tag.getCompound("players");
        for (String id : players.getAllKeys()) data.stats.put(UUID.fromString(id), CasinoStats.load(players.getCompound(id)));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("jackpot", jackpot);
        CompoundTag players = new CompoundTag();
        stats.forEach((id, s) -> players.put(id.toString(), s.save()));
        tag.put("players", players);
        return tag;
    }
}
