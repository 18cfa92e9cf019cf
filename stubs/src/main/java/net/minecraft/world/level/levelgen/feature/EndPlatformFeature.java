// Stand-in for Minecraft 1.21.1 (host): the obsidian platform players arrive on in the End.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class EndPlatformFeature {
    private EndPlatformFeature() {}

    /** A 5x5 obsidian floor one below pos with 3 blocks of air above it. */
    public static void createEndPlatform(ServerLevelAccessor level, BlockPos pos, boolean dropBlocks) {
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, 2, 2))) {
            Block block = p.getY() == pos.getY() - 1 ? Blocks.OBSIDIAN : Blocks.AIR;
            if (!level.getBlockState(p).is(block)) {
                if (dropBlocks && block == Blocks.AIR) level.getLevel().destroyBlock(p, true);
                else level.setBlock(p, block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
