// Stand-in for Minecraft 1.21.1 (host): a weapon that shoots projectiles.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class ProjectileWeaponItem extends Item {
    protected ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** An arrow from the shooter's eyes, owned by the shooter. */
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        AbstractArrow arrow = EntityType.ARROW.create(level);
        arrow.setOwner(shooter);
        arrow.moveTo(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), shooter.getYRot(), shooter.getXRot());
        return arrow;
    }
}
