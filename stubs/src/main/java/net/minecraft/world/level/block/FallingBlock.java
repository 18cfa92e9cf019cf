// Stand-in for Minecraft 1.21.1 (host): a block that falls when unsupported (sand, gravel ...); the stand-in does not drop it.
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }
}
