// Stand-in for Minecraft 1.21.1 (host): the vanilla nearest-target goal (stored only; vanilla AI does not run here).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { super(mob); }

    @Override
    public boolean canUse() { return false; }
}
