// Stand-in for Minecraft 1.21.1 (host): 1..4 turtle eggs.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class TurtleEggBlock extends Block {
    public static final IntegerProperty EGGS = BlockStateProperties.EGGS;

    public TurtleEggBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft also adds HATCH; this stub tracks EGGS only.
        builder.add(EGGS);
    }
}
