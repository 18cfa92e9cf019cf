/*
 * Carries the player's single yes-or-no decision on a gamble to the server, where ChaosNetworking
 * passes the flag to GambleQuest.onChoice together with the sending player. It is encoded as one
 * boolean byte.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record GambleChoicePayload(boolean risk) implements CustomPacketPayload {
    public static final Type<GambleChoicePayload> TYPE = new Type<>(TelreLin.id("gamble_choice"));
    public static final StreamCodec<FriendlyByteBuf, GambleChoicePayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), GambleChoicePayload::new);

    private GambleChoicePayload(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBoolean(risk);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
