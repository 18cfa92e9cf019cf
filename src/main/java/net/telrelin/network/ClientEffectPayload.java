/*
 * Tells the client to run a named effect for a number of ticks. The paired constructor and write
 * method encode it as a UTF string followed by a VarInt.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A named client-side effect with its duration in ticks. */
public record ClientEffectPayload(String effect, int ticks) implements CustomPacketPayload {
    /**
     * A known effect name; because the effect field is a free string, the receiving side decides
     * which names it acts on.
     */
    public static final String BLOOD_MOON = "blood_moon";

    public static final Type<ClientEffectPayload> TYPE = new Type<>(TelreLin.id("client_effect"));
    public static final StreamCodec<FriendlyByteBuf, ClientEffectPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), ClientEffectPayload::new);

    private ClientEffectPayload(FriendlyByteBuf buf) {
        this(buf.readUtf(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(effect);
        buf.writeVarInt(ticks);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
