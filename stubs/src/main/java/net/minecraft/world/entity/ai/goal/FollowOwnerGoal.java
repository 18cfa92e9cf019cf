// Stand-in for Minecraft 1.21.1 (host): the vanilla follow-owner goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal extends Goal {
    public FollowOwnerGoal(net.minecraft.world.entity.TamableAnimal animal, double speedModifier, float startDistance, float stopDistance) {}

    @Override
    public boolean canUse() { return false; }
}
