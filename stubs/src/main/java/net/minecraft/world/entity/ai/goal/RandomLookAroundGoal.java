// Stand-in for Minecraft 1.21.1 (host): the vanilla look-around goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(net.minecraft.world.entity.Mob mob) {}

    @Override
    public boolean canUse() { return false; }
}
