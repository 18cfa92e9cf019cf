package net.telrelin.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One player's progression counters. Mutated in place; the owner marks the saved data dirty. */
public final class PlayerProgress {
    /** Missing fields decode as zero or empty, and the decoded sets are mutable. */
    public static final Codec<PlayerProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("events", 0).forGetter(p -> p.events),
            Codec.INT.optionalFieldOf("quests", 0).forGetter(p -> p.quests),
            Codec.STRING.listOf().optionalFieldOf("tiers", List.of()).forGetter(p -> List.copyOf(p.tiers)),
            Codec.STRING.listOf().optionalFieldOf("kills", List.of()).forGetter(p -> List.copyOf(p.kills))
    ).apply(i, PlayerProgress::new));

    /** Events this player took part in. */
    public int events;
    /** Quests this player completed. */
    public int quests;
    /** Keys of the tiers this player has seen. */
    public final Set<String> tiers;
    /** Boss kill markers. */
    public final Set<String> kills;

    public PlayerProgress() {
        this(0, 0, List.of(), List.of());
    }

    private PlayerProgress(int events, int quests, List<String> tiers, List<String> kills) {
        this.events = events;
        this.quests = quests;
        this.tiers = new HashSet<>(tiers);
        this.kills = new HashSet<>(kills);
    }
}
