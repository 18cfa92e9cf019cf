package net.telrelin.util;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;

/**
 * Safe block-placement for features. Overwritten blocks are snapshotted on first
 * build (into the given data tag) so {@link BlockSnapshot#restoreAll} can put them
 * back exactly as they were.
 */
public final class BuildUtil {

	private BuildUtil() {}

	/** True if `pos` is loaded, inside the world border, air or replaceable, and holds no fluid. */
	public static boolean canPlace(ServerLevel level, BlockPos pos) {
		if (!level.isLoaded(pos)) return false;
		BlockState current = level.getBlockState(pos);
		return level.getWorldBorder().isWithinBounds(pos)
				&& (current.isAir() || current.canBeReplaced())
				&& current.getFluidState().isEmpty();
	}

	/** Build one block if it's safe to do so. Returns whether it was placed. */
	public static boolean place(ServerLevel level, BlockPos pos, BlockState state, CompoundTag snapshot) {
		return place(level, pos, state, snapshot, null);
	}

	/**
	 * Build one block if it's safe and, when `owner` is given, not blocked for that
	 * owner by {@link StructureSpacing}. A null `owner` skips the spacing check.
	 */
	public static boolean place(ServerLevel level, BlockPos pos, BlockState state, CompoundTag snapshot, UUID owner) {
		// Both checks run before the snapshot, so a refused placement leaves no snapshot entry.
		if (!canPlace(level, pos)) return false;
		if (owner != null && StructureSpacing.blockedFor(level, pos, owner)) return false;
		// The snapshot is taken before the block is set, so the saved state is the one being
		// overwritten. With a null snapshot the change is never restored.
		if (snapshot != null) BlockSnapshot.save(snapshot, level, pos);
		level.setBlockAndUpdate(pos, state);
		return true;
	}

	/** Fill the box spanning the two corners, or only its shell when hollow. */
	public static void box(ServerLevel level, BlockPos min, BlockPos max, BlockState state, boolean hollow,
						   CompoundTag snapshot) {
		box(level, min, max, state, hollow, snapshot, null);
	}

	public static void box(ServerLevel level, BlockPos min, BlockPos max, BlockState state, boolean hollow,
						   CompoundTag snapshot, UUID owner) {
		// Both corners are inclusive, and min must not exceed max on any axis. From (0,0,0) to
		// (2,2,2) this places 27 blocks, or 26 when hollow.
		for (int x = min.getX(); x <= max.getX(); x++) {
			for (int y = min.getY(); y <= max.getY(); y++) {
				for (int z = min.getZ(); z <= max.getZ(); z++) {
					boolean edge = x == min.getX() || x == max.getX() || y == min.getY()
							|| y == max.getY() || z == min.getZ() || z == max.getZ();
					// Each block is placed independently. Refused blocks are skipped, so the box
					// can end up partial.
					if (!hollow || edge) place(level, new BlockPos(x, y, z), state, snapshot, owner);
				}
			}
		}
	}

	/** Only the four upright walls, no floor or ceiling. */
	public static void walls(ServerLevel level, BlockPos min, BlockPos max, BlockState state, CompoundTag snapshot) {
		walls(level, min, max, state, snapshot, null);
	}

	public static void walls(ServerLevel level, BlockPos min, BlockPos max, BlockState state, CompoundTag snapshot,
							 UUID owner) {
		for (int x = min.getX(); x <= max.getX(); x++) {
			for (int y = min.getY(); y <= max.getY(); y++) {
				for (int z = min.getZ(); z <= max.getZ(); z++) {
					// y is ignored, so every layer is a ring. A 3x3 footprint places 8 blocks per
					// layer.
					boolean wall = x == min.getX() || x == max.getX() || z == min.getZ() || z == max.getZ();
					if (wall) place(level, new BlockPos(x, y, z), state, snapshot, owner);
				}
			}
		}
	}
}
