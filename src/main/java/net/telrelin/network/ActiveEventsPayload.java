/*
 * Carries the list of currently running events to the client, each with its remaining and total
 * tick counts. The private constructor and write method mirror each other field for field, and
 * CODEC binds them so the network layer can encode and decode the record.
 */
package net.telrelin.network;

import java.util.List;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ActiveEventsPayload(List<Active> events) implements CustomPacketPayload {
    public static final Type<ActiveEventsPayload> TYPE = new Type<>(TelreLin.id("active_events"));
    public static final StreamCodec<FriendlyByteBuf, ActiveEventsPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), ActiveEventsPayload::new);

    public record Active(EventEntry event, int remainingTicks, int totalTicks) {}

    private ActiveEventsPayload(FriendlyByteBuf buf) {
        // Reads the list length, then for each element the event, then remaining ticks, then total
        // ticks; this order must match write exactly or every later field shifts.
        this(buf.readList(b -> new Active(EventEntry.read(b), b.readVarInt(), b.readVarInt())));
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeCollection(events, (b, a) -> {
            a.event().write(b);
            b.writeVarInt(a.remainingTicks());
            b.writeVarInt(a.totalTicks());
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
