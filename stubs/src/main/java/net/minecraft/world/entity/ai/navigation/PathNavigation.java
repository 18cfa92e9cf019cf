// Stand-in for Minecraft 1.21.1 (host): a mob's navigation; it walks straight toward the goal at the mob's movement speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 goal;
    private Entity followed;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; }

    /**
     * The mob always gets true and heads straight at the point through any blocks, while Minecraft
     * plans a path around obstacles and returns false when none is found.
     */
    public boolean moveTo(double x, double y, double z, double speedModifier) {
        goal = new Vec3(x, y, z);
        followed = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        followed = entity;
        goal = entity.position();
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean isDone() { return goal == null; }
    public void stop() { goal = null; followed = null; }

    /** One step: sets the mob's motion toward the goal (the vertical too for mobs without gravity). */
    public void tick() {
        if (goal == null) return;
        if (followed != null) {
            if (!followed.isAlive() || followed.level() != mob.level()) { stop(); return; }
            goal = followed.position();
        }
        Vec3 to = goal.subtract(mob.position());
        boolean flying = mob.isNoGravity() || mob.getGravity() == 0;
        Vec3 flat = flying ? to : new Vec3(to.x, 0, to.z);
        double distance = flat.length();
        if (distance < (followed != null ? 1.5 : 0.5)) {
            if (followed == null) stop();
            mob.setDeltaMovement(0, mob.getDeltaMovement().y, 0);
            return;
        }
        double speed = Math.min(distance, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        Vec3 step = flat.scale(speed / distance);
        mob.setDeltaMovement(step.x, flying ? step.y : mob.getDeltaMovement().y, step.z);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90));
    }
}
