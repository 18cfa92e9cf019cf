/*
 * Stops a player flagged "locked_inventory" from leaving their open menu by cancelling
 * closeContainer at its start, using the same flag as the click hook.
 */
package net.telrelin.mixin;

import net.telrelin.util.PlayerFlags;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refuses to close the open container while the player's inventory is locked. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

	@Inject(method = "closeContainer", at = @At("HEAD"), cancellable = true)
	private void telrelin$locked(CallbackInfo ci) {
		ServerPlayer self = (ServerPlayer) (Object) this;
		if (PlayerFlags.has(self, "locked_inventory")) {
			// The client may already have shut its screen, so the full menu state is pushed back
			// to it.
			self.containerMenu.sendAllDataToRemote();
			// Cancelling leaves containerMenu as the open menu on the server.
			ci.cancel();
		}
	}
}
