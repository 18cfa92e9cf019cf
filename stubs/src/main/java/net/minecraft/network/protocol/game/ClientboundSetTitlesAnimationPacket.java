// Stand-in for Minecraft 1.21.1 (host): the fade-in, stay and fade-out ticks of the client's title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet {}
