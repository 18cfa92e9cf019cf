// Stand-in for Minecraft 1.21.1 (host): the vanilla stroll goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal extends Goal {
    public WaterAvoidingRandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier) {}

    @Override
    public boolean canUse() { return false; }
}
