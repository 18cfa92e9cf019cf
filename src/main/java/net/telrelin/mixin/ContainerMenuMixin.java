/*
 * Cancels every container click at its start for a server player flagged "locked_inventory",
 * before vanilla click logic can move any item, and resends the whole menu so the client drops the
 * slot changes it already predicted.
 */
package net.telrelin.mixin;

import net.telrelin.util.PlayerFlags;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Ignores container clicks while the player's inventory is locked, resyncing the menu instead. */
@Mixin(AbstractContainerMenu.class)
public abstract class ContainerMenuMixin {

	@Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
	private void telrelin$locked(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
		// The instanceof check means client-side player objects are never blocked; only server
		// players have their flag looked up through PlayerFlags.
		if (player instanceof ServerPlayer sp && PlayerFlags.has(sp, "locked_inventory")) {
			((AbstractContainerMenu) (Object) this).sendAllDataToRemote();
			// Cancelling at HEAD skips the whole vanilla click method, so no slot, carried item or
			// quick-move change happens.
			ci.cancel();
		}
	}
}
