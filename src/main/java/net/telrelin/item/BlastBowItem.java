/*
 * A bow that keeps all of BowItem's firing behaviour and only marks each projectile it creates
 * with the telrelin_blast tag, which the explosion handling keys on.
 */
package net.telrelin.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A bow whose arrows explode on impact: ProjectileMixin blows up projectiles tagged telrelin_blast. */
public class BlastBowItem extends BowItem {
    public BlastBowItem(Properties properties) {
        super(properties);
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        Projectile projectile = super.createProjectile(level, shooter, weapon, ammo, crit);
        // The tag is the only difference from a vanilla shot, so arrows from other bows never
        // explode.
        projectile.addTag("telrelin_blast");
        return projectile;
    }
}
