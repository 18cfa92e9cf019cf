// Stand-in for Minecraft 1.21.1 (host): read access to a level's blocks, heights and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    boolean canSeeSky(BlockPos pos);

    /** Sky light only: 15 under open sky, else 0, minus the darkening. */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(0, (canSeeSky(pos) ? 15 : 0) - skyDarken);
    }
}
