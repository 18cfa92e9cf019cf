// Stand-in for Minecraft 1.21.1 (host): an item lying in the world; a player who touches it picks it up.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;
    private boolean unlimited;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setUnlimitedLifetime() { unlimited = true; }
    @Override protected double getDefaultGravity() { return 0.04; }

    /**
     * No merging happens here; Minecraft's item entities also merge with equal stacks lying
     * nearby.
     */
    @Override
    public void tick() {
        if (item.isEmpty()) { discard(); return; }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        applyMotion();
        if (level().isClientSide()) return;
        if (!unlimited && ++age >= 6000) { discard(); return; }
        if (pickupDelay == 0) {
            for (Player player : level().players()) {
                if (player.isAlive() && !player.isSpectator() && player.getBoundingBox().inflate(1.0, 0.5, 1.0).intersects(getBoundingBox())) {
                    playerTouch(player);
                    if (isRemoved()) return;
                }
            }
        }
    }

    /** Pick-up: as much as fits goes into the inventory; the entity goes when nothing is left. */
    public void playerTouch(Player player) {
        // No owner target is checked; Minecraft lets an item that has a target be picked up only
        // by that player.
        if (pickupDelay > 0) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }
}
