// Stand-in for Minecraft 1.21.1 (host): the vanilla hurt-by target goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) { super(mob); }

    @Override
    public boolean canUse() { return false; }
}
