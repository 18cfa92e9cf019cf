// Stand-in for Minecraft 1.21.1 (host): an experience orb; it drifts to the nearest player within 8 blocks and is absorbed.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value, age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Drops orbs worth the amount at the position. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            // Orb sizes stop at 37 here; vanilla also uses larger sizes and merges new orbs into
            // nearby ones.
            int value = amount >= 37 ? 37 : amount >= 17 ? 17 : amount >= 7 ? 7 : amount >= 3 ? 3 : 1;
            amount -= value;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, value));
        }
    }

    @Override
    public void tick() {
        super.tick();
        Player nearest = null;
        for (Player p : level().players()) {
            if (p.isAlive() && !p.isSpectator() && p.distanceToSqr(this) < 64 && (nearest == null || p.distanceToSqr(this) < nearest.distanceToSqr(this))) nearest = p;
        }
        if (nearest != null) {
            Vec3 to = nearest.position().add(0, nearest.getEyeHeight() / 2, 0).subtract(position());
            setDeltaMovement(to.normalize().scale(Math.min(0.5, to.length())));
            if (!level().isClientSide() && to.length() < 1.2) {
                discard();
                // Vanilla first repairs Mending items and waits out a pickup delay.
                nearest.giveExperiencePoints(value);
                return;
            }
        }
        applyMotion();
        if (++age >= 6000) discard();
    }
}
