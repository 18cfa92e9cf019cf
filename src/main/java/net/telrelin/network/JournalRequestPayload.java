/*
 * An empty server-bound request for journal data, which ChaosNetworking hands to
 * JournalService.sendJournal along with the sending player. It has no fields, so its body is zero
 * bytes.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client asks the server for the journal data. */
public record JournalRequestPayload() implements CustomPacketPayload {
    public static final Type<JournalRequestPayload> TYPE = new Type<>(TelreLin.id("journal_request"));
    public static final StreamCodec<FriendlyByteBuf, JournalRequestPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), JournalRequestPayload::new);

    private JournalRequestPayload(FriendlyByteBuf buf) {
        this();
    }

    /**
     * Nothing is written, because the payload's type identifier alone carries the request.
     */
    private void write(FriendlyByteBuf buf) {}

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
