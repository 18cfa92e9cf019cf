// Stand-in for Minecraft 1.21.1 (host): the vanilla sit goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class SitWhenOrderedToGoal extends Goal {
    public SitWhenOrderedToGoal(net.minecraft.world.entity.TamableAnimal animal) {}

    @Override
    public boolean canUse() { return false; }
}
