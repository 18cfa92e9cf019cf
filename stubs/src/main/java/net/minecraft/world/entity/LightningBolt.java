// Stand-in for Minecraft 1.21.1 (host): a lightning strike; it hurts and ignites what stands under it (unless visual only).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly, struck;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void setCause(ServerPlayer cause) { this.cause = cause; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (!struck) {
            struck = true;
            if (!visualOnly) {
                // Unlike vanilla, no fire blocks are placed and thunderHit never runs, so
                // creepers, pigs and villagers do not transform.
                for (Entity e : level().getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive)) {
                    if (e.hurt(damageSources().lightningBolt(), 5.0F)) e.igniteForSeconds(8.0F);
                }
            }
        } else if (tickCount > 2) discard();
    }
}
