// Stand-in for Minecraft 1.21.1 (host): a mob that walks by path finding (also the plain class of vanilla mobs like the allay and the bat).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
