// Stand-in for Minecraft 1.21.1 (host): turns a mob's head (here its whole rotation) toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity) { setLookAt(entity.getEyePosition()); }
    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getEyePosition()); }
    public void setLookAt(Vec3 at) { mob.lookAt(EntityAnchorArgument.Anchor.EYES, at); }
}
