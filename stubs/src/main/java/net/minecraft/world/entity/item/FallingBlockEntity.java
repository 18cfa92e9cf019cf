// Stand-in for Minecraft 1.21.1 (host): a falling block; it lands as a block (or drops as an item).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    public int time;
    public boolean dropItem = true;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block out of the world and sets it falling from there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Always leaves air; Minecraft leaves the block's fluid state, so a waterlogged block
        // leaves its water behind.
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public void disableDrop() { dropItem = false; }
    public void setHurtsEntities(float perDistance, int max) {
        hurtEntities = true;
        fallDamagePerDistance = perDistance;
        fallDamageMax = max;
    }

    @Override
    public void tick() {
        if (blockState == null || blockState.isAir()) { discard(); return; }
        super.tick();
        time++;
        applyMotion();
        if (level().isClientSide()) return;
        if (onGround()) {
            BlockPos pos = blockPosition();
            discard();
            // Placed whenever the spot is replaceable; Minecraft also requires that the block can
            // survive there, and drops it otherwise.
            if (level().getBlockState(pos).canBeReplaced()) level().setBlock(pos, blockState, 3);
            else if (dropItem) spawnDrop();
        } else if (time > 600 || getY() < level().getMinBuildHeight()) {
            discard();
            if (dropItem) spawnDrop();
        }
    }

    private void spawnDrop() {
        ItemStack stack = new ItemStack(blockState.getBlock());
        if (!stack.isEmpty()) level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), stack));
    }

    @Override
    protected void checkFallDamage(float distance) {
        if (!hurtEntities || level().isClientSide()) return;
        int steps = (int) Math.ceil(distance - 1.0F);
        if (steps <= 0) return;
        float damage = Math.min((float) Math.floor(steps * fallDamagePerDistance), fallDamageMax);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox())) {
            e.hurt(damageSources().fallingBlock(this), damage);
        }
    }
}
