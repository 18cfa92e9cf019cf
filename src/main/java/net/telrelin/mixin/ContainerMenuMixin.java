package net.telrelin.mixin;

import net.telrelin.util.PlayerFlags;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Ignores container clicks while the player's inventory is locked, resyncing the menu instead. */
@Mixin(class_1703.class)
public abstract class ContainerMenuMixin {

	@Inject(method = "method_7593", at = @At("HEAD"), cancellable = true)
	private void telrelin$locked(int slotId, int button, class_1713 clickType, class_1657 player, CallbackInfo ci) {
		// Only server players are checked, since the flag lookup takes a server player. Clicks
		// from any other player type always go through.
		if (player instanceof class_3222 sp && PlayerFlags.has(sp, "locked_inventory")) {
			((class_1703) (Object) this).method_34252();
			// The menu is resynced before cancelling, so the client's view of the slots is
			// refreshed from the server.
			ci.cancel();
		}
	}
}
