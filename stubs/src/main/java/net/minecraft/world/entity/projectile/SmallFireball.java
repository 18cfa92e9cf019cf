// Stand-in for Minecraft 1.21.1 (host): the small fireball (5 damage, sets the target on fire).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hitting a block lights no fire here; Minecraft places fire there when mob griefing allows.
 */
public class SmallFireball extends AbstractHurtingProjectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.SMALL_FIREBALL, owner, movement, level);
    }

    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        super(EntityType.SMALL_FIREBALL, x, y, z, movement, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (hit.getEntity().fireImmune()) return;
        if (hit.getEntity().hurt(damageSources().fireball(this, getOwner()), 5.0F)) hit.getEntity().igniteForSeconds(5.0F);
    }
}
