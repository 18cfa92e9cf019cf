// Stand-in for Minecraft 1.21.1 (host): the vanilla look-at-player goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAt, float distance) {}

    @Override
    public boolean canUse() { return false; }
}
