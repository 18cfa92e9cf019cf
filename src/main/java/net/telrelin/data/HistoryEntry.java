package net.telrelin.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One started event in the history: when, what, its tier and polarity keys, and how many players it reached. */
public record HistoryEntry(long gameTime, long epochMillis, String eventId, String tier, String polarity, int players) {
    public static final Codec<HistoryEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("game_time").forGetter(HistoryEntry::gameTime),
            Codec.LONG.fieldOf("epoch_millis").forGetter(HistoryEntry::epochMillis),
            Codec.STRING.fieldOf("event").forGetter(HistoryEntry::eventId),
            Codec.STRING.fieldOf("tier").forGetter(HistoryEntry::tier),
            Codec.STRING.fieldOf("polarity").forGetter(HistoryEntry::polarity),
            Codec.INT.fieldOf("players").forGetter(HistoryEntry::players)
    ).apply(i, HistoryEntry::new));
}
