// Stand-in for Minecraft 1.21.1 (host): a vanilla packet the server sends to a client.
package net.minecraft.network.protocol;

public interface Packet {}
