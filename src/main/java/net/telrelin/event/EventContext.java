package net.telrelin.event;

import java.util.List;
import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Runtime context handed to an event when it starts. */
public record EventContext(MinecraftServer server, List<ServerPlayer> targets, EventParams params, Random random) {
}
