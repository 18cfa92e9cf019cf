package net.telrelin.util;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Safe block-placement for features. Overwritten blocks are snapshotted on first
 * build (into the given data tag) so {@link BlockSnapshot#restoreAll} can put them
 * back exactly as they were.
 */
public final class BuildUtil {

	private BuildUtil() {}

	/** True if `pos` is loaded, inside the world border, air or replaceable, and holds no fluid. */
	public static boolean canPlace(class_3218 level, class_2338 pos) {
		class_2680 current = level.method_8320(pos);
		return level.method_8477(pos)
				&& level.method_8621().method_11952(pos)
				&& (current.method_26215() || current.method_45474())
				&& current.method_26227().method_15769();
	}

	/** Build one block if it's safe to do so. Returns whether it was placed. */
	public static boolean place(class_3218 level, class_2338 pos, class_2680 state, class_2487 snapshot) {
		return place(level, pos, state, snapshot, null);
	}

	/**
	 * Build one block if it's safe and, when `owner` is given, not blocked for that
	 * owner by {@link StructureSpacing}. A null `owner` skips the spacing check.
	 */
	public static boolean place(class_3218 level, class_2338 pos, class_2680 state, class_2487 snapshot, UUID owner) {
		// Both checks run before the snapshot, so a refused placement leaves no snapshot entry.
		if (!canPlace(level, pos)) return false;
		if (owner != null && StructureSpacing.blockedFor(level, pos, owner)) return false;
		// The snapshot is taken before the block is set, so the saved state is the one being
		// overwritten. With a null snapshot the change is never restored.
		if (snapshot != null) BlockSnapshot.save(snapshot, level, pos);
		level.method_8501(pos, state);
		return true;
	}

	/** Fill the box spanning the two corners, or only its shell when hollow. */
	public static void box(class_3218 level, class_2338 min, class_2338 max, class_2680 state, boolean hollow,
						   class_2487 snapshot) {
		box(level, min, max, state, hollow, snapshot, null);
	}

	public static void box(class_3218 level, class_2338 min, class_2338 max, class_2680 state, boolean hollow,
						   class_2487 snapshot, UUID owner) {
		// Both corners are inclusive, and min must not exceed max on any axis. From (0,0,0) to
		// (2,2,2) this places 27 blocks, or 26 when hollow.
		for (int x = min.method_10263(); x <= max.method_10263(); x++) {
			for (int y = min.method_10264(); y <= max.method_10264(); y++) {
				for (int z = min.method_10260(); z <= max.method_10260(); z++) {
					boolean edge = x == min.method_10263() || x == max.method_10263() || y == min.method_10264()
							|| y == max.method_10264() || z == min.method_10260() || z == max.method_10260();
					// Each block is placed independently. Refused blocks are skipped, so the box
					// can end up partial.
					if (!hollow || edge) place(level, new class_2338(x, y, z), state, snapshot, owner);
				}
			}
		}
	}

	/** Only the four upright walls, no floor or ceiling. */
	public static void walls(class_3218 level, class_2338 min, class_2338 max, class_2680 state, class_2487 snapshot) {
		walls(level, min, max, state, snapshot, null);
	}

	public static void walls(class_3218 level, class_2338 min, class_2338 max, class_2680 state, class_2487 snapshot,
							 UUID owner) {
		for (int x = min.method_10263(); x <= max.method_10263(); x++) {
			for (int y = min.method_10264(); y <= max.method_10264(); y++) {
				for (int z = min.method_10260(); z <= max.method_10260(); z++) {
					// y is ignored, so every layer is a ring. A 3x3 footprint places 8 blocks per
					// layer.
					boolean wall = x == min.method_10263() || x == max.method_10263() || z == min.method_10260() || z == max.method_10260();
					if (wall) place(level, new class_2338(x, y, z), state, snapshot, owner);
				}
			}
		}
	}
}
