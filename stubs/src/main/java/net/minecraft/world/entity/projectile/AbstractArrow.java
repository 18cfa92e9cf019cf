// Stand-in for Minecraft 1.21.1 (host): an arrow; it sticks in blocks and hurts by its speed.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    protected boolean inGround;
    private int inGroundTime;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        if (inGround) {
            baseTick();
            if (++inGroundTime >= 1200) discard();
            return;
        }
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        float damage = (float) Math.ceil(Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE));
        hit.getEntity().hurt(damageSources().arrow(this, getOwner()), damage);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        // A struck target block gives a redstone signal.
        BlockState state = level().getBlockState(hit.getBlockPos());
        // Power is always 15 and never reset here; Minecraft's target block gives 1 to 15 by how
        // near the centre the hit lands, then turns off again.
        if (state.is(Blocks.TARGET)) level().setBlock(hit.getBlockPos(), state.setValue(BlockStateProperties.POWER, 15), Block.UPDATE_ALL);
        setDeltaMovement(Vec3.ZERO);
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
