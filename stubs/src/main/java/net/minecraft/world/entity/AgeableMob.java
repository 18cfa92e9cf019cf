// Stand-in for Minecraft 1.21.1 (host): a mob with an age (babies below 0).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** The young one of two parents; none by default. */
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    @Override public boolean isBaby() { return age < 0; }
    @Override public void setBaby(boolean baby) { age = baby ? -24000 : 0; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (age < 0) age++; else if (age > 0) age--;
    }
}
