package net.telrelin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.telrelin.TelreLin;
import net.telrelin.config.ChaosConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Keeps randomly-placed structures from spawning on top of each other. Every generator
 * reserves its expected footprint here and claims a spot that is a configurable number
 * of blocks clear of all reserved areas. Only when no free spot is found within
 * {@link #MAX_SHIFT} blocks does a generator fall back to its natural position, so
 * placement is never blocked outright. Area bookkeeping is transient — it resets on restart.
 */
public final class StructureSpacing {
    /** How far (blocks) a generator may be shifted to find free space. */
    public static final int MAX_SHIFT = 48;
    /** Grid step when searching for free space. */
    static final int STEP = 4;
    /** How long a permanent structure's footprint stays reserved for. */
    public static final int PERMANENT_TICKS = 12000;

    /** A reserved footprint: centre column and reach, valid until tick {@code expires}. */
    record Area(ResourceKey<Level> dimension, int x, int z, int radius, long expires, UUID owner) {
    }

    /**
     * Shared static state is touched only inside synchronized methods. It is not saved and starts
     * empty after a restart.
     */
    private static final List<Area> AREAS = new ArrayList<>();

    private StructureSpacing() {
    }

    /** Minimum clear distance (blocks) between structures, the configurable gap. */
    public static int gap() {
        // The value is read on every call, so config changes apply to the next placement.
        return ChaosConfig.common().structureSpacing;
    }

    /**
     * Reserves a structure spot for the given footprint and returns the centre to use:
     * the desired centre when it is clear, otherwise the nearest free spot within
     * {@link #MAX_SHIFT}, snapped onto the ground unless {@code keepY} is set, in which
     * case the desired height is kept. The structure is built regardless; {@code owner}
     * marks whose area it is for {@link #blockedFor} ({@code null} = nobody's).
     */
    public static synchronized BlockPos place(ServerLevel level, BlockPos desired, int radius, int expiresTicks, boolean keepY, UUID owner) {
        // Expiry is measured in server ticks, not world time.
        long now = level.getServer().getTickCount();
        prune(now);
        BlockPos result = desired;
        int gap = gap();
        // A gap of zero or less disables shifting, but the area is still recorded below.
        if (gap > 0) {
            List<int[]> others = new ArrayList<>();
            for (Area area : AREAS) {
                if (area.dimension().equals(level.dimension())) {
                    others.add(new int[]{area.x(), area.z(), area.radius()});
                }
            }
            int[] free = findFree(desired.getX(), desired.getZ(), radius, others, gap, MAX_SHIFT);
            if (free == null) {
                TelreLin.LOGGER.debug("No free spot for a structure near {}, building it anyway", desired);
            } else if (free[0] != desired.getX() || free[1] != desired.getZ()) {
                // Only a shifted spot is moved. With keepY the desired height stays; otherwise the
                // height comes from the ground search and may differ.
                result = keepY ? new BlockPos(free[0], desired.getY(), free[1]) : ground(level, new BlockPos(free[0], desired.getY(), free[1]));
            }
        }
        // The area is recorded even when no free spot was found. Expiry is at least one tick
        // ahead: at tick 100 with expiresTicks 0 it expires at 101.
        AREAS.add(new Area(level.dimension(), result.getX(), result.getZ(), radius, now + Math.max(1, expiresTicks), owner));
        return result;
    }

    /** As {@link #place(ServerLevel, BlockPos, int, int, boolean, UUID)}, without owner and snapped to the ground. */
    public static BlockPos place(ServerLevel level, BlockPos desired, int radius, int expiresTicks) {
        return place(level, desired, radius, expiresTicks, false, null);
    }

    /** Reserves a footprint without placing anything there; an identical reservation is not added twice. */
    public static synchronized void reserve(ServerLevel level, BlockPos center, int radius, int expiresTicks, UUID owner) {
        long now = level.getServer().getTickCount();
        prune(now);
        for (Area area : AREAS) {
            // Expiry is not compared, so a matching reservation keeps its earlier expiry.
            if (area.dimension().equals(level.dimension()) && area.x() == center.getX() && area.z() == center.getZ()
                    && area.radius() == radius && Objects.equals(area.owner(), owner)) {
                return;
            }
        }
        AREAS.add(new Area(level.dimension(), center.getX(), center.getZ(), radius, now + Math.max(1, expiresTicks), owner));
    }

    /** Reserves an area around each of these players in this level, attributed to them. */
    public static void reservePlayers(ServerLevel level, Iterable<? extends Player> players, int radius, int expiresTicks) {
        for (Player player : players) {
            // Levels are compared by reference. Players in other levels are skipped.
            if (player.level() == level) {
                reserve(level, player.blockPosition(), radius, expiresTicks, player.getUUID());
            }
        }
    }

    /** The given players that are currently on the server. */
    public static List<ServerPlayer> online(MinecraftServer server, Iterable<UUID> uuids) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID uuid : uuids) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    /** True when a pos sits inside another owner's still-active area. */
    public static synchronized boolean blockedFor(ServerLevel level, BlockPos pos, UUID player) {
        long now = level.getServer().getTickCount();
        for (Area area : AREAS) {
            // Ownerless areas, the player's own areas and expired areas never block. This method
            // skips expired entries without pruning them.
            if (area.expires() <= now || area.owner() == null || area.owner().equals(player) || !area.dimension().equals(level.dimension())) {
                continue;
            }
            // This uses a square test, unlike the circular isFree. With radius 10, an offset of
            // (10, 10) is blocked although it is about 14.1 blocks away.
            long dx = pos.getX() - area.x();
            long dz = pos.getZ() - area.z();
            if (Math.abs(dx) <= area.radius() && Math.abs(dz) <= area.radius()) {
                return true;
            }
        }
        return false;
    }

    /** Drops every reservation. */
    public static synchronized void clear() {
        AREAS.clear();
    }

    private static void prune(long now) {
        AREAS.removeIf(area -> area.expires() <= now);
    }

    /** Moves the centre onto the ground of its column. */
    private static BlockPos ground(ServerLevel level, BlockPos pos) {
        // A distance range of 0 to 0 keeps the search on this one column. Seeding from the
        // position makes the result repeatable for the same spot.
        Optional<BlockPos> near = SpawnUtil.findSpawnPos(level, pos, 0, 0, new Random(pos.asLong()));
        if (near.isPresent()) {
            return near.get();
        }
        // fall back to the terrain surface of the column
        return LocationUtil.surface(level, pos.getX(), pos.getZ()).orElse(pos);
    }

    /**
     * The nearest grid-aligned free column within {@code maxShift} of {@code center},
     * where {@code radius} (the generator's footprint) and {@code gap} clear space must
     * separate it from every {@code others} area; {@code null} when none is reachable.
     */
    static int[] findFree(int centerX, int centerZ, int radius, List<int[]> others, int gap, int maxShift) {
        if (isFree(centerX, centerZ, radius, others, gap)) {
            return new int[]{centerX, centerZ};
        }
        // Rings are squares at Chebyshev distance 4, 8, … up to maxShift, which is 12 rings for
        // 48. The first ring with any free spot wins.
        for (int ring = STEP; ring <= maxShift; ring += STEP) {
            int[] best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int dx = -ring; dx <= ring; dx += STEP) {
                for (int dz = -ring; dz <= ring; dz += STEP) {
                    // A ring of distance r has 8·r/STEP border points.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue; // only the ring border; closer rings were tried before
                    }
                    double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
                    // The strict comparison keeps the first of equally distant spots, in scan
                    // order from negative dx and dz upward.
                    if (distance < bestDistance && isFree(centerX + dx, centerZ + dz, radius, others, gap)) {
                        bestDistance = distance;
                        best = new int[]{centerX + dx, centerZ + dz};
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** True when a (pos, radius) area keeps at least {@code gap} clear of every other area. */
    static boolean isFree(int x, int z, int radius, List<int[]> others, int gap) {
        for (int[] other : others) {
            double dx = x - other[0];
            double dz = z - other[1];
            // Example: radius 8, other radius 12 and gap 16 need 36 blocks between centres, so
            // centres 30 apart are rejected.
            double needed = radius + other[2] + gap; // footprint + footprint + required clear gap
            // Squared distances avoid a square root. Being exactly the needed distance apart
            // counts as free.
            if (dx * dx + dz * dz < needed * needed) {
                return false;
            }
        }
        return true;
    }
}
