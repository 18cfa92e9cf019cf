package net.telrelin.quest.impl;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Waypoint, pillar, and spot helpers shared by the presence-based quests.
 */
final class QuestUtil {
    private QuestUtil() {}

    /** Sends a waypoint at the block's center to one player. */
    static void waypoint(ServerPlayer player, String id, BlockPos pos, String labelKey) {
        // The coordinates are offset by 0.5 so the waypoint points at the block's center.
        ChaosNetworking.send(player, new WaypointPayload(id, pos.getX() + 0.5,
                pos.getY() + 0.5, pos.getZ() + 0.5, labelKey, false));
    }

    static void removeWaypoint(MinecraftServer server, String id) {
        // Removal is sent to every player, not just participants.
        ChaosNetworking.sendToAll(server, WaypointPayload.removal(id));
    }

    /** A glowing particle column marking a block. */
    static void beam(ServerLevel level, BlockPos pos) {
        // y = 1, 3, …, 23: 12 particles, reaching up to 23 blocks above the block.
        for (int y = 1; y < 24; y += 2) {
            level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5,
                    pos.getY() + y, pos.getZ() + 0.5, 1, 0.05, 0.3, 0.05, 0);
        }
    }

    /** A random surface spot near the centroid of the players in the first player's level. */
    static Optional<BlockPos> sharedSpot(List<ServerPlayer> players, int minRadius, int maxRadius, Random random) {
        // An empty list gives an empty Optional, so callers using ifPresent skip their setup.
        if (players.isEmpty()) return Optional.empty();
        ServerLevel level = PlayerUtil.level(players.getFirst());
        // Players in other levels are left out of the centroid. The orElse defaults apply only if
        // no player matches.
        List<ServerPlayer> here = players.stream().filter(p -> p.level() == level).toList();
        BlockPos center = BlockPos.containing(
                here.stream().mapToDouble(Entity::getX).average().orElse(0),
                here.stream().mapToDouble(Entity::getY).average().orElse(64),
                here.stream().mapToDouble(Entity::getZ).average().orElse(0));
        // The spot is minRadius..maxRadius from the centroid.
        return LocationUtil.randomSurface(level, center, minRadius, maxRadius, random);
    }

    /** Whether the player is within {@code radius} of the block. */
    static boolean near(ServerPlayer player, BlockPos pos, double radius) {
        // Squared distances are compared, so radius 5 means a distance² of at most 25. The measure
        // is from the block's horizontal center at its bottom face.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= radius * radius;
    }
}
