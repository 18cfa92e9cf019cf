// Stand-in for Minecraft 1.21.1 (host): the vanilla breed goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class BreedGoal extends Goal {
    public BreedGoal(net.minecraft.world.entity.animal.Animal animal, double speedModifier) {}

    @Override
    public boolean canUse() { return false; }
}
