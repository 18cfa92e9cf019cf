// Stand-in for Minecraft 1.21.1 (host): the vanilla look-at-customer goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class LookAtTradingPlayerGoal extends Goal {
    public LookAtTradingPlayerGoal(net.minecraft.world.entity.npc.AbstractVillager villager) {}

    @Override
    public boolean canUse() { return false; }
}
