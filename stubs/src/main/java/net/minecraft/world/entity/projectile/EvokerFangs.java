// Stand-in for Minecraft 1.21.1 (host): evoker fangs; after the warm-up they bite what stands on them (6 damage).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks, lifeTicks = 22;
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        warmupDelayTicks = warmupDelay;
        this.owner = owner;
        moveTo(x, y, z, (float) Math.toDegrees(yRot), 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // Bites as the delay reaches 0 and spares only the owner; Minecraft bites at -8 and also
        // spares the owner's allies.
        if (--warmupDelayTicks == 0) {
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2, 0, 0.2))) {
                if (e.isAlive() && !e.isInvulnerable() && e != owner) {
                    e.hurt(owner == null ? damageSources().magic() : damageSources().indirectMagic(this, owner), 6.0F);
                }
            }
        }
        if (warmupDelayTicks < 0 && --lifeTicks < 0) discard();
    }
}
