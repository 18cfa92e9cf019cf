// Stand-in for Minecraft 1.21.1 (host): vines on the faces of a block space.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class VineBlock extends Block {
    public static final BooleanProperty EAST = BlockStateProperties.EAST;

    public VineBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's vine also has UP, NORTH, SOUTH and WEST.
        builder.add(EAST);
    }
}
