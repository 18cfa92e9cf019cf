/*
 * Hooks the start of each projectile hit on the server and turns tagged projectiles into an
 * explosion at their position. It then removes the projectile and skips the normal hit handling.
 */
package net.telrelin.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Projectiles carrying a blast tag explode on impact instead of hitting normally. */
@Mixin(Projectile.class)
public abstract class ProjectileMixin {

    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true)
    private void telrelin$explode(HitResult hit, CallbackInfo ci) {
        Projectile self = (Projectile) (Object) this;
        if (!(self.level() instanceof ServerLevel level)) return;
        // A projectile that carries both tags is treated as soft.
        boolean soft = self.getTags().contains("telrelin_soft_blast");
        if (!soft && !self.getTags().contains("telrelin_blast")) return;
        // Soft blasts use power 2.0 and leave blocks alone. The other tag uses power 2.5 with mob
        // interaction, which follows the mob griefing game rule.
        level.explode(self, self.getX(), self.getY(), self.getZ(), soft ? 2.0F : 2.5F,
                soft ? Level.ExplosionInteraction.NONE : Level.ExplosionInteraction.MOB);
        self.discard();
        ci.cancel();
    }
}
