// Stand-in for Minecraft 1.21.1 (host): the vanilla trade goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class TradeWithPlayerGoal extends Goal {
    public TradeWithPlayerGoal(net.minecraft.world.entity.npc.AbstractVillager villager) {}

    @Override
    public boolean canUse() { return false; }
}
