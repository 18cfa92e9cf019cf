// Stand-in for NeoForge 21.1 (host): sends payloads between the server and the client of this process.
package net.neoforged.neoforge.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /** Set by the launcher: the server player of the client in this process. */
    public static Supplier<ServerPlayer> serverPlayer;

    private PacketDistributor() {}

    /** Whether this player's client is the one in this process (any player while no hook is set). */
    public static boolean isLocal(ServerPlayer player) {
        ServerPlayer local = serverPlayer == null ? null : serverPlayer.get();
        return local == null || local == player;
    }

    /** Reaches the client handler only for the local player; other players' clients are not in this process. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (isLocal(player)) NetworkRegistry.deliver(payload, false, Minecraft.getInstance().player);
        else if (!NetworkRegistry.hasHandler(payload.type(), false)) throw new IllegalStateException("No client handler for payload " + payload.type().id());
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = serverPlayer == null ? null : serverPlayer.get();
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        NetworkRegistry.deliver(payload, true, sender);
    }
}
