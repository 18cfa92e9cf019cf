/*
 * Holds the mod's persistent world state and saves it through one record codec whose ten fields
 * match, in order, the private all-args constructor. The server-wide accessor fetches the single
 * instance from the overworld's data storage. When no saved copy exists, it builds an empty
 * instance with the no-arg constructor. Callers change the public fields and collections directly.
 * Of the methods shown, only the two add helpers call setDirty, which marks the data to be written
 * back through save.
 */
package net.telrelin.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.chaoscore.util.SavedDataCompat;
import net.telrelin.event.EventInstance;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Всё сохраняемое состояние мода: таймер, активные и отложенные события, история, арена. */
public final class ChaosSavedData extends SavedData {

    /**
     * "interval", "arena" and "pending" are optional and default to 0, an empty tag and an empty
     * list, so older saves without them still decode; every other field is required. Getters hand
     * out immutable copies of the lists and the map.
     */
    public static final Codec<ChaosSavedData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.fieldOf("ticks_left").forGetter(d -> d.ticksLeft),
            Codec.INT.optionalFieldOf("interval", 0).forGetter(d -> d.interval),
            Codec.BOOL.fieldOf("paused").forGetter(d -> d.paused),
            Codec.BOOL.fieldOf("border_applied").forGetter(d -> d.borderApplied),
            EventInstance.CODEC.listOf().fieldOf("active").forGetter(d -> List.copyOf(d.active)),
            Codec.STRING.listOf().fieldOf("recent").forGetter(d -> List.copyOf(d.recent)),
            HistoryEntry.CODEC.listOf().fieldOf("history").forGetter(d -> List.copyOf(d.history)),
            Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("tier_stats").forGetter(d -> Map.copyOf(d.tierStats)),
            CompoundTag.CODEC.optionalFieldOf("arena", new CompoundTag()).forGetter(d -> d.arena),
            EventInstance.CODEC.listOf().optionalFieldOf("pending", List.of()).forGetter(d -> List.copyOf(d.pending))
    ).apply(inst, (left, interval, paused, border, active, recent, history, stats, arena, pending) ->
            new ChaosSavedData(left, interval, paused, border, active, recent, history, stats, arena, pending)));

    public static final Factory<ChaosSavedData> FACTORY =
            SavedDataCompat.factory(ChaosSavedData::new, CODEC);

    /**
     * The constructor always overwrites this initializer; -1 is also the value the no-arg
     * constructor passes.
     */
    public int ticksLeft = -1;
    public int interval;
    public boolean paused;
    public boolean borderApplied;

    public final List<EventInstance> active;
    public final List<String> recent;
    public final List<HistoryEntry> history;
    public final Map<String, Integer> tierStats;
    public final CompoundTag arena;
    /** Отложенные события; сохраняются вместе с остальным состоянием. */
    public final List<EventInstance> pending;

    private ChaosSavedData() {
        this(-1, 0, false, false, List.of(), List.of(), List.of(), Map.of(), new CompoundTag(), List.of());
    }

    private ChaosSavedData(int ticksLeft, int interval, boolean paused, boolean borderApplied,
                           List<EventInstance> active, List<String> recent, List<HistoryEntry> history,
                           Map<String, Integer> tierStats, CompoundTag arena, List<EventInstance> pending) {
        this.ticksLeft = ticksLeft;
        this.interval = interval;
        this.paused = paused;
        this.borderApplied = borderApplied;
        // Copies into mutable collections, because decoded lists and the List.of/Map.of defaults
        // are immutable, while add, removeFirst and merge below need to change them.
        this.active = new ArrayList<>(active);
        this.recent = new ArrayList<>(recent);
        this.history = new ArrayList<>(history);
        this.tierStats = new HashMap<>(tierStats);
        this.arena = arena.copy();
        this.pending = new ArrayList<>(pending);
    }

    /**
     * State is kept on the overworld under "telrelin", so there is one copy per server whatever
     * dimension the caller is in.
     */
    public static ChaosSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "telrelin");
    }

    /**
     * Appends, then drops the oldest entries until the size is at most cap. For example, [a, b, c]
     * with cap 3 plus d gives [b, c, d]. A cap of 0 or less leaves the list empty.
     */
    public void addRecent(String eventId, int cap) {
        recent.add(eventId);
        while (recent.size() > cap) {
            recent.removeFirst();
        }
        setDirty();
    }

    /**
     * Trims the history the same way as addRecent.
     */
    public void addHistory(HistoryEntry entry, int cap) {
        history.add(entry);
        while (history.size() > cap) {
            history.removeFirst();
        }
        // tierStats counts every entry ever added, not only the ones still kept. A "rare" count of
        // 2 becomes 3 even if an older rare entry was just trimmed.
        tierStats.merge(entry.tier(), 1, Integer::sum);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        return SavedDataCompat.save(nbt, registries, CODEC, this);
    }
}
