/*
 * Syncs a countdown timer's state: ticks remaining, the interval, and whether it is paused. The
 * buffer constructor reads the two VarInts and the boolean in the order write emits them.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TimerSyncPayload(int ticksLeft, int interval, boolean paused) implements CustomPacketPayload {

    public static final Type<TimerSyncPayload> TYPE = new Type<>(TelreLin.id("timer_sync"));

    public static final StreamCodec<FriendlyByteBuf, TimerSyncPayload> CODEC =
            CustomPacketPayload.codec(TimerSyncPayload::write, TimerSyncPayload::new);

    private TimerSyncPayload(FriendlyByteBuf buf) {
        // This order must match write exactly, because a mismatch would shift every later read
        // from the buffer.
        this(buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(ticksLeft);
        buf.writeVarInt(interval);
        buf.writeBoolean(paused);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
