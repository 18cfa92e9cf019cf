// Stand-in for Minecraft 1.21.1 (host): the snowball (3 damage to blazes, none to others).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Snowball extends Projectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        hit.getEntity().hurt(damageSources().thrown(this, getOwner()), hit.getEntity().getType() == EntityType.BLAZE ? 3 : 0);
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Discards on either side; Minecraft discards on the server only.
        discard();
    }
}
