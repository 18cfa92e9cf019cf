// Stand-in for NeoForge 21.1 (host): what a payload handler is told about its delivery.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the client player for client-bound payloads, the sender for server-bound ones. */
    Player player();
}
