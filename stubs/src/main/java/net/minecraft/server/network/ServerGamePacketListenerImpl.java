// Stand-in for Minecraft 1.21.1 (host): a player's connection; vanilla packets for the in-process client are printed.
package net.minecraft.server.network;

import host.Host;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Packets for a player other than the client's own are dropped (that client is not in this process). */
    public void send(Packet packet) {
        if (!PacketDistributor.isLocal(player)) return;
        String who = player.getName().getString() + ": ";
        switch (packet) {
            case ClientboundSetTitleTextPacket p -> Host.log("title", who + p.text().getString());
            case ClientboundSetSubtitleTextPacket p -> Host.log("subtitle", who + p.text().getString());
            case ClientboundSetTitlesAnimationPacket p -> Host.log("title times", who + p.fadeIn() + " " + p.stay() + " " + p.fadeOut());
            case ClientboundGameEventPacket p -> Host.log("game event", who + p.event().name() + " " + p.param());
            case ClientboundSetCarriedItemPacket p -> Host.log("hotbar", who + "slot " + p.slot());
            case ClientboundSoundPacket p -> Host.log("sound", who + p.sound().value().getLocation() + " at " + Math.round(p.x()) + " " + Math.round(p.y()) + " " + Math.round(p.z()));
            default -> Host.log("packet", who + packet);
        }
    }

    /** True when the client registered a handler for this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.hasHandler(type, false);
    }
}
