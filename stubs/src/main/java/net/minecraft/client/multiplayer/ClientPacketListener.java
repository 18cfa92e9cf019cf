// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (host): the client's connection to the server of this process.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    /** Whether the server has a handler for this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return NetworkRegistry.hasHandler(type, true); }
}
