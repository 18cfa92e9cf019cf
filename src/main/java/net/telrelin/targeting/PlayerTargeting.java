package net.telrelin.targeting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.telrelin.config.ChaosConfig;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Finds who a mass event should hit. Excludes spectators, dead players (unless requested) and,
 * when AFK exclusion is on, anyone who has not moved inside the configured window. AFK detection
 * is position based: every second we sample each player and record the last tick they moved.
 */
public final class PlayerTargeting {
    /**
     * Entries persist until forget or clear, including for players who have left.
     */
    private static final Map<UUID, Vec3> LAST_POS = new HashMap<>();
    private static final Map<UUID, Integer> LAST_MOVE_TICK = new HashMap<>();

    private PlayerTargeting() {}

    public static void tick(MinecraftServer server) {
        // Samples once per second.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Vec3 pos = player.position();
            Vec3 last = LAST_POS.put(player.getUUID(), pos);
            // A squared distance of 0.25 means more than 0.5 blocks moved since the last sample. A
            // first sighting counts as movement.
            if (last == null || last.distanceToSqr(pos) > 0.25) {
                LAST_MOVE_TICK.put(player.getUUID(), server.getTickCount());
            }
        }
    }

    public static void forget(UUID uuid) {
        LAST_POS.remove(uuid);
        LAST_MOVE_TICK.remove(uuid);
    }

    public static void clear() {
        LAST_POS.clear();
        LAST_MOVE_TICK.clear();
    }

    public static List<ServerPlayer> targets(MinecraftServer server, boolean includeDead) {
        // An afkSeconds of zero or less disables the AFK filter.
        int afkTicks = ChaosConfig.common().afkSeconds * 20;
        // A player with no recorded move defaults to the current tick, so they count as active.
        return server.getPlayerList().getPlayers().stream()
                .filter(p -> !p.isSpectator())
                .filter(p -> includeDead || p.isAlive())
                .filter(p -> afkTicks <= 0
                        || server.getTickCount() - LAST_MOVE_TICK.getOrDefault(p.getUUID(), server.getTickCount()) < afkTicks)
                .toList();
    }
}
