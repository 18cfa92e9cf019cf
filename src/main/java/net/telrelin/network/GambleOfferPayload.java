/*
 * Presents a gamble offer to the client as a tick count and a variant name. The tick count is
 * written first as a VarInt, then the variant string, and the reader consumes them in the same
 * order.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record GambleOfferPayload(int ticks, String variant) implements CustomPacketPayload {
    public static final Type<GambleOfferPayload> TYPE = new Type<>(TelreLin.id("gamble_offer"));
    public static final StreamCodec<FriendlyByteBuf, GambleOfferPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), GambleOfferPayload::new);

    private GambleOfferPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readUtf());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(ticks);
        buf.writeUtf(variant);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
