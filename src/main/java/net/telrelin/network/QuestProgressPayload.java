/*
 * Updates the client on one quest objective with the event and objective keys, an item string,
 * display text, progress toward a goal and a state code. The four strings are written first, then
 * the three VarInts, and the reader follows the same order.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record QuestProgressPayload(String eventId, String objectiveKey, String item, String text,
                                   int progress, int goal, int state) implements CustomPacketPayload {
    /**
     * These are the codes for the state field; the record itself does not check that state is one
     * of them.
     */
    public static final int RUNNING = 0;
    public static final int COMPLETED = 1;
    public static final int FAILED = 2;

    public static final Type<QuestProgressPayload> TYPE = new Type<>(TelreLin.id("quest_progress"));
    public static final StreamCodec<FriendlyByteBuf, QuestProgressPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), QuestProgressPayload::new);

    private QuestProgressPayload(FriendlyByteBuf buf) {
        // The strings are read before the ints because that is the write order. Swapping two
        // fields of the same type would still decode without error, but into the wrong components.
        this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(eventId);
        buf.writeUtf(objectiveKey);
        buf.writeUtf(item);
        buf.writeUtf(text);
        buf.writeVarInt(progress);
        buf.writeVarInt(goal);
        buf.writeVarInt(state);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
