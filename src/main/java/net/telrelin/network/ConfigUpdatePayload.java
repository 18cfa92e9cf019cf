/*
 * Carries a client's configuration edit to the server, where ChaosNetworking hands it to
 * JournalService.onUpdate with the sender. The JSON string, the enabled-flag map and the border
 * flag are written and read in that fixed order.
 */
package net.telrelin.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.telrelin.TelreLin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Config edit sent from the client: the common config as JSON, the per-event
 * enabled flags, and whether to apply the border settings.
 */
public record ConfigUpdatePayload(String commonJson, Map<String, Boolean> enabled, boolean applyBorder)
        implements CustomPacketPayload {
    public static final Type<ConfigUpdatePayload> TYPE = new Type<>(TelreLin.id("config_update"));
    public static final StreamCodec<FriendlyByteBuf, ConfigUpdatePayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), ConfigUpdatePayload::new);

    private ConfigUpdatePayload(FriendlyByteBuf buf) {
        // The JSON may be up to 256 * 1024 characters, far above the default readUtf limit of
        // 32767. The reader's cap must match the one used in write.
        this(buf.readUtf(256 * 1024), readEnabled(buf), buf.readBoolean());
    }

    private static Map<String, Boolean> readEnabled(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // LinkedHashMap keeps the entries in wire order, so the server sees them in the sender's
        // iteration order; if an id appears twice, its last flag wins.
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(buf.readUtf(), buf.readBoolean());
        }
        return map;
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeUtf(commonJson, 256 * 1024);
        buf.writeVarInt(enabled.size());
        // Writes the entries as id-flag pairs after the count. The count comes from size(), so it
        // equals the number of pairs that follow.
        enabled.forEach((id, on) -> {
            buf.writeUtf(id);
            buf.writeBoolean(on);
        });
        buf.writeBoolean(applyBorder);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
