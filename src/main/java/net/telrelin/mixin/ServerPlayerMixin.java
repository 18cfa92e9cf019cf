package net.telrelin.mixin;

import net.telrelin.util.PlayerFlags;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refuses to close the open container while the player's inventory is locked. */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {

	@Inject(method = "method_37413(Z)V", at = @At("HEAD"), cancellable = true)
	private void telrelin$locked(boolean shouldSendEvent, CallbackInfo ci) {
		class_3222 self = (class_3222) (Object) this;
		if (PlayerFlags.has(self, "locked_inventory")) {
			// The close request is dropped below, so the menu that stays open is resynced to the
			// client.
			self.field_7512.method_34252();
			ci.cancel();
		}
	}
}
