// Stand-in for Minecraft 1.21.1 (host): a sapling; growing makes a small oak tree.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class SaplingBlock extends BushBlock implements BonemealableBlock {
    public SaplingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Unlike Minecraft, which needs light and two growth stages, one random tick grows the
        // tree here.
        performBonemeal(level, random, pos, state);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return true;
    }

    /** A 4-block trunk under a 3x3x2 crown of leaves. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, 3, -1), pos.offset(1, 4, 1))) {
            if (level.getBlockState(p).canBeReplaced()) level.setBlock(p, Blocks.OAK_LEAVES.defaultBlockState(), UPDATE_ALL);
        }
        for (int i = 0; i < 4; i++) level.setBlock(pos.above(i), Blocks.OAK_LOG.defaultBlockState(), UPDATE_ALL);
    }
}
