// Stand-in for Minecraft 1.21.1 (host): the vanilla melee-attack goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
    public MeleeAttackGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {}

    @Override
    public boolean canUse() { return false; }
}
