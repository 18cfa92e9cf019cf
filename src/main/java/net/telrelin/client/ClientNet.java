package net.telrelin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client-side send guard, the counterpart of the server's channel check in ChaosNetworking. */
public final class ClientNet {
    private ClientNet() {}

    /**
     * Whether the connected server accepts this payload type. Without a connection nothing can be
     * sent.
     */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.hasChannel(type);
    }
}
