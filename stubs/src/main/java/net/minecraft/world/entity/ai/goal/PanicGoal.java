// Stand-in for Minecraft 1.21.1 (host): the vanilla panic goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class PanicGoal extends Goal {
    public PanicGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier) {}

    @Override
    public boolean canUse() { return false; }
}
