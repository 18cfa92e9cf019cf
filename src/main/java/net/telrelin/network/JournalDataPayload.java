/*
 * Bundles the data for the journal screen into one client-bound packet. The private constructor
 * decodes fields in exactly the order write emits them. Nested collections use helpers that each
 * read a VarInt count followed by that many items. The Casino statistics sit in the middle of the
 * byte stream, so changing any field type or order shifts everything after it; both sides and
 * PROTOCOL must change together.
 */
package net.telrelin.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Everything the journal screen needs: event history, tier stats, the disabled set,
 * the common config as JSON with an edit flag, casino stats and advancement progress.
 */
public record JournalDataPayload(List<Entry> history, Map<String, Integer> tierStats, List<String> disabled,
        String commonJson, boolean canEdit, Casino casino, int advancementsDone, int advancementsTotal)
        implements CustomPacketPayload {

    /** Casino statistics. */
    public record Casino(long wagered, long won, long biggest, Map<String, Integer> games,
                         List<String> recent, long jackpot) {
        /**
         * Zero totals with an immutable empty map and list; writing it produces three zero
         * VarLongs, two zero counts and a zero jackpot.
         */
        public static final Casino EMPTY = new Casino(0, 0, 0, Map.of(), List.of(), 0);
    }

    /**
     * One history row. epochMillis travels as a fixed eight-byte long, unlike the VarLong casino
     * figures.
     */
    public record Entry(String eventId, String tier, long epochMillis, int players) {}

    public static final Type<JournalDataPayload> TYPE = new Type<>(TelreLin.id("journal_data"));
    public static final StreamCodec<FriendlyByteBuf, JournalDataPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), JournalDataPayload::new);

    private JournalDataPayload(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the nested Casino reads fall
        // between canEdit and the advancement counts, exactly where write puts them.
        this(readHistory(buf), readStats(buf), readStrings(buf), buf.readUtf(256 * 1024),
                buf.readBoolean(),
                new Casino(buf.readVarLong(), buf.readVarLong(), buf.readVarLong(),
                        readStats(buf), readStrings(buf), buf.readVarLong()),
                buf.readVarInt(), buf.readVarInt());
    }

    private static List<Entry> readHistory(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The list is presized to the decoded count. Each entry reads the event id, tier,
        // timestamp and player count in that order.
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Entry(buf.readUtf(), buf.readUtf(), buf.readLong(), buf.readVarInt()));
        }
        return list;
    }

    private static Map<String, Integer> readStats(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // LinkedHashMap keeps wire order, so tier and game counts reach the client in the server's
        // iteration order.
        Map<String, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(buf.readUtf(), buf.readVarInt());
        }
        return map;
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.readUtf());
        }
        return list;
    }

    /**
     * Every collection is prefixed by its size. For example, two tiers write VarInt 2 and then two
     * name-count pairs, matching the size loops in the read helpers.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(history.size());
        for (Entry e : history) {
            buf.writeUtf(e.eventId());
            buf.writeUtf(e.tier());
            buf.writeLong(e.epochMillis());
            buf.writeVarInt(e.players());
        }
        buf.writeVarInt(tierStats.size());
        tierStats.forEach((tier, count) -> {
            buf.writeUtf(tier);
            buf.writeVarInt(count);
        });
        buf.writeVarInt(disabled.size());
        disabled.forEach(buf::writeUtf);
        // Uses the same 256 * 1024 cap as the reader; a longer JSON string makes writeUtf throw
        // rather than truncate.
        buf.writeUtf(commonJson, 256 * 1024);
        buf.writeBoolean(canEdit);
        // VarLong keeps small casino totals short on the wire: 1000 needs ten bits, so it takes
        // two bytes instead of eight.
        buf.writeVarLong(casino.wagered());
        buf.writeVarLong(casino.won());
        buf.writeVarLong(casino.biggest());
        buf.writeVarInt(casino.games().size());
        casino.games().forEach((game, n) -> {
            buf.writeUtf(game);
            buf.writeVarInt(n);
        });
        buf.writeVarInt(casino.recent().size());
        casino.recent().forEach(buf::writeUtf);
        buf.writeVarLong(casino.jackpot());
        buf.writeVarInt(advancementsDone);
        buf.writeVarInt(advancementsTotal);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
