package net.telrelin.network;

import net.minecraft.network.FriendlyByteBuf;

/** An event as the client sees it: its id and the ordinals of its tier and polarity. */
public record EventEntry(String id, int tier, int polarity) {

    public static EventEntry read(FriendlyByteBuf buf) {
        return new EventEntry(buf.readUtf(), buf.readVarInt(), buf.readVarInt());
    }

    /** Writes exactly the fields read() reads, in the same order. */
    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(id);
        buf.writeVarInt(tier);
        buf.writeVarInt(polarity);
    }
}
