// Stand-in for Minecraft 1.21.1 (host): selects a hotbar slot on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet {}
