// Stand-in for Minecraft 1.21.1 (host): the vex, which dies when its limited life runs out.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    private int lifeTicks = -1;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setLimitedLife(int ticks) { lifeTicks = ticks; }

    @Override
    public void tick() {
        super.tick();
        if (lifeTicks > 0 && --lifeTicks == 0 && !level().isClientSide()) hurt(damageSources().starve(), 1);
        if (lifeTicks == 0) lifeTicks = 20;
    }
}
