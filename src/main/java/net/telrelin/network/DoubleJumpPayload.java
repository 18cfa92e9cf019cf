package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client tells the server it used its mid-air jump. The body is empty, so one instance serves. */
public record DoubleJumpPayload() implements CustomPacketPayload {
    public static final DoubleJumpPayload INSTANCE = new DoubleJumpPayload();
    public static final Type<DoubleJumpPayload> TYPE = new Type<>(TelreLin.id("double_jump"));
    public static final StreamCodec<FriendlyByteBuf, DoubleJumpPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> {}, buf -> INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
