/*
 * Announces to the client that an event has begun and how many ticks it will last. The event is
 * serialized by EventEntry's own write and read, followed by the duration as a VarInt.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record EventStartedPayload(EventEntry event, int durationTicks) implements CustomPacketPayload {
    public static final Type<EventStartedPayload> TYPE = new Type<>(TelreLin.id("event_started"));
    public static final StreamCodec<FriendlyByteBuf, EventStartedPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), EventStartedPayload::new);

    private EventStartedPayload(FriendlyByteBuf buf) {
        // EventEntry.read must consume exactly the bytes EventEntry.write produced; otherwise the
        // duration is read from the wrong position.
        this(EventEntry.read(buf), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        event.write(buf);
        buf.writeVarInt(durationTicks);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
