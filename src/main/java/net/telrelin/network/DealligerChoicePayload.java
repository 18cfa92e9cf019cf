/*
 * Sends the player's answer to a Dealliger entity's offer back to the server, naming the entity by
 * its numeric id and the option as SLOTS or TRADE. Both values are encoded as VarInts, with the
 * entity id first.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's answer to a Dealliger offer: the entity and one of the choices below. */
public record DealligerChoicePayload(int entityId, int choice) implements CustomPacketPayload {
    /** Choose the slots. */
    public static final int SLOTS = 0;
    /** Choose the trade. */
    public static final int TRADE = 1;

    public static final Type<DealligerChoicePayload> TYPE = new Type<>(TelreLin.id("dealliger_choice"));
    public static final StreamCodec<FriendlyByteBuf, DealligerChoicePayload> CODEC =
            CustomPacketPayload.codec((payload, buf) -> payload.write(buf), DealligerChoicePayload::new);

    private DealligerChoicePayload(FriendlyByteBuf buf) {
        // Reads in write order, entity id then choice. A choice other than 0 or 1 still decodes
        // without error and reaches the handler as sent.
        this(buf.readVarInt(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeVarInt(choice);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
