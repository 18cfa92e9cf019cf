// Stand-in for Minecraft 1.21.1 (host): the vanilla avoid-entity goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDistance, double walkSpeedModifier, double sprintSpeedModifier) {}

    @Override
    public boolean canUse() { return false; }
}
