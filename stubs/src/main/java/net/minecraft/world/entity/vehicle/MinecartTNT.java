// Stand-in for Minecraft 1.21.1 (host): the TNT minecart (a plain entity that falls and rolls).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartTNT extends Entity {
    public MinecartTNT(EntityType<? extends MinecartTNT> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        applyMotion();
    }
}
