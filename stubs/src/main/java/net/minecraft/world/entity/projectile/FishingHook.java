// Stand-in for Minecraft 1.21.1 (host): a fishing bobber.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Flies as a plain projectile here, with no bobbing or fishing.
 */
public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public net.minecraft.world.entity.player.Player getPlayerOwner() {
        return getOwner() instanceof net.minecraft.world.entity.player.Player player ? player : null;
    }
}
