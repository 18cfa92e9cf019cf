// Stand-in for Minecraft 1.21.1 (host): a game event for the client (a screen effect and its value).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundGameEventPacket(Type event, float param) implements Packet {
    public static final Type GUARDIAN_ELDER_EFFECT = new Type("guardian_elder_effect");

    public record Type(String name) {}
}
