/*
 * Adds or removes one waypoint by id, with coordinates and a label key. It is sent as a string,
 * three doubles, a second string and a remove flag, and the codec reads them in write's order.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Add or remove a waypoint. */
public record WaypointPayload(String id, double x, double y, double z, String labelKey, boolean remove)
        implements CustomPacketPayload {

    public static final Type<WaypointPayload> TYPE = new Type<>(TelreLin.id("waypoint"));

    public static final StreamCodec<FriendlyByteBuf, WaypointPayload> CODEC =
            CustomPacketPayload.codec(WaypointPayload::write, WaypointPayload::new);

    private WaypointPayload(FriendlyByteBuf buf) {
        this(buf.readUtf(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readUtf(), buf.readBoolean());
    }

    public static WaypointPayload removal(String id) {
        // A removal needs only the id, so the coordinates are zeroed, the label key is empty and
        // remove is true.
        return new WaypointPayload(id, 0, 0, 0, "", true);
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(id);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeUtf(labelKey);
        // The flag comes last, so a receiver reads the full position and label even for a removal.
        buf.writeBoolean(remove);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
