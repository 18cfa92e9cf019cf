package net.telrelin.util;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Finds safe drop spots near a center position. Stays away from the world border and validates
 * ground/air/headroom so a dropped player is not buried or suffocated, searching cavities in the
 * Nether instead of the roof.
 */
public final class LocationUtil {
    private LocationUtil() {
    }

    /** Minimum free distance kept between any dropped player and the border. */
    private static final double BORDER_MARGIN = 16;

    /**
     * Picks a random spot between {@code minRadius} and {@code maxRadius} blocks from {@code center}
     * that is on dry land, has air above, and is not inside the border margin. In the Nether it
     * searches a cavity instead of the roof. Empty if none is found after 16 tries.
     */
    public static Optional<BlockPos> randomSurface(ServerLevel level, BlockPos center, int minRadius, int maxRadius,
            Random random) {
        WorldBorder border = level.getWorldBorder();
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // If maxRadius < minRadius, every distance is exactly minRadius. Distance is uniform
            // along the radius, so spots cluster toward the center.
            double distance = minRadius + random.nextDouble() * Math.max(0, maxRadius - minRadius);
            int x = center.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.getZ() + (int) Math.round(Math.sin(angle) * distance);
            // Measures from the column center and skips anything within 16 blocks of the border.
            if (border.getDistanceToBorder(x + 0.5, z + 0.5) < BORDER_MARGIN) {
                continue;
            }
            Optional<BlockPos> found = level.dimension() == Level.NETHER ? netherPocket(level, x, z)
                    : surface(level, x, z);
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    /** The topmost dry, head-room spot at this column, or empty. */
    public static Optional<BlockPos> surface(ServerLevel level, int x, int z) {
        // Load the column before reading its heightmap.
        level.getChunk(x >> 4, z >> 4);
        // Heightmap y is the first block above the top motion-blocking non-leaf block.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A column with nothing above the bottom build limit is rejected.
        if (y <= level.getMinBuildHeight() + 1) {
            return Optional.empty();
        }
        BlockPos pos = new BlockPos(x, y, z);
        // Rejects a block below that holds any fluid, including waterlogged blocks.
        if (!level.getBlockState(pos.below()).getFluidState().isEmpty()) {
            return Optional.empty();
        }
        return (SpawnUtil.isGround(level, pos.below()) && SpawnUtil.isFree(level, pos)
                && SpawnUtil.isFree(level, pos.above()))
                        ? Optional.of(pos)
                        : Optional.empty();
    }

    /** Finds a cavern pocket in the Nether between y 32 and 100. */
    private static Optional<BlockPos> netherPocket(ServerLevel level, int x, int z) {
        // Scans upward, so the lowest matching pocket is returned.
        for (int y = 32; y <= 100; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (SpawnUtil.isGround(level, pos.below()) && SpawnUtil.isFree(level, pos)
                    && SpawnUtil.isFree(level, pos.above())
                    && level.getBlockState(pos.below()).getFluidState().isEmpty()) {
                return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

    /**
     * The ground height at a column. Ceilinged dimensions and unloaded chunks return
     * {@code fallbackY} instead.
     */
    public static int groundY(ServerLevel level, int x, int z, int fallbackY) {
        // In a ceilinged dimension the heightmap would return the roof.
        if (level.dimensionType().hasCeiling()) {
            return fallbackY;
        }
        // Unlike surface, this never loads a chunk.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return fallbackY;
        }
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }
}
