/*
 * Serializes a roulette spin to and from a network buffer: the chosen entry, the decoy entries,
 * and the spin length in ticks. The codec pairs the private buffer constructor with write, so both
 * must keep the same field order.
 */
package net.telrelin.network;

import java.util.List;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The roulette spectacle: the decided result plus decoys to cycle through. */
public record RouletteStartPayload(EventEntry result, List<EventEntry> decoys, int durationTicks) implements CustomPacketPayload {

    public static final Type<RouletteStartPayload> TYPE = new Type<>(TelreLin.id("roulette_start"));

    public static final StreamCodec<FriendlyByteBuf, RouletteStartPayload> CODEC =
            CustomPacketPayload.codec(RouletteStartPayload::write, RouletteStartPayload::new);

    private RouletteStartPayload(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, which matches the order write uses:
        // result, then the decoy list, then the duration.
        this(EventEntry.read(buf), buf.readList(EventEntry::read), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        result.write(buf);
        buf.writeCollection(decoys, (b, e) -> e.write(b));
        buf.writeVarInt(durationTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
