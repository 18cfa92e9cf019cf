/*
 * Sends a screen shake as a float intensity and a tick count, and the codec reads them back in the
 * order write emits them.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Screen shake with the given intensity for a number of ticks. */
public record ScreenShakePayload(float intensity, int ticks) implements CustomPacketPayload {

    public static final Type<ScreenShakePayload> TYPE = new Type<>(TelreLin.id("screen_shake"));

    public static final StreamCodec<FriendlyByteBuf, ScreenShakePayload> CODEC =
            CustomPacketPayload.codec(ScreenShakePayload::write, ScreenShakePayload::new);

    private ScreenShakePayload(FriendlyByteBuf buf) {
        // The tick count travels as a VarInt, so a short duration such as 20 ticks takes one byte,
        // while the intensity is always a four-byte float.
        this(buf.readFloat(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeFloat(intensity);
        buf.writeVarInt(ticks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
