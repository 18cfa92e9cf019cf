// Stand-in for Minecraft 1.21.1 (host): the enderman and the block it carries.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends Monster {
    private BlockState carried;

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    public BlockState getCarriedBlock() { return carried; }
    public void setCarriedBlock(BlockState state) { carried = state; }
}
