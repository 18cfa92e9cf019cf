// Stand-in for the chaoscore library: one player's casino record.
package net.chaoscore.casino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class CasinoStats {
    public long wagered, won, biggest;
    public Map<String, Integer> games = new HashMap<>();
    /** Newest last, at most ten lines. */
    public List<String> recent = new ArrayList<>();
    public int freeSpins;

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("wagered", wagered);
        tag.putLong("won", won);
        tag.putLong("biggest", biggest);
        tag.putInt("free_spins", freeSpins);
        CompoundTag gameTag = new CompoundTag();
        games.forEach(gameTag::putInt);
        tag.put("games", gameTag);
        ListTag recentTag = new ListTag();
        recent.forEach(line -> recentTag.add(StringTag.valueOf(line)));
        tag.put("recent", recentTag);
        return tag;
    }

    static CasinoStats load(CompoundTag tag) {
        CasinoStats stats = new CasinoStats();
        stats.wagered = tag.getLong("wagered");
        stats.won = tag.getLong("won");
        stats.biggest = tag.getLong("biggest");
        stats.freeSpins = tag.getInt("free_spins");
        CompoundTag gameTag = tag.getCompound("games");
        for (String game : gameTag.getAllKeys()) stats.games.put(game, gameTag.getInt(game));
        ListTag recentTag = tag.getList("recent", 8);
        for (int i = 0; i < recentTag.size(); i++) stats.recent.add(recentTag.getString(i));
        return stats;
    }
}
