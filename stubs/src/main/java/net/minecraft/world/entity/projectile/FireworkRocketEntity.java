// Stand-in for Minecraft 1.21.1 (host): a firework rocket; it rises and bursts at the end of its flight.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private int life, lifetime = 30;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        int flight = 1 + (fireworks == null ? 0 : fireworks.flightDuration());
        lifetime = 10 * flight + random.nextInt(6) + random.nextInt(7);
        setDeltaMovement(random.triangle(0, 0.002297), 0.05, random.triangle(0, 0.002297));
    }

    @Override
    public void tick() {
        baseTick();
        setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0, 0.04, 0));
        setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
        // Ends with a plain discard here: no burst, no damage and no collision on the way, unlike
        // Minecraft's rocket.
        if (++life > lifetime && !level().isClientSide()) discard();
    }
}
