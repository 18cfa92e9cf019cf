// Stand-in for Minecraft 1.21.1 (host): an open menu over a container and the player's inventory.
package net.minecraft.world.inventory;

import host.Host;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    /** The container shown above the player's inventory (null for the inventory menu). */
    protected final Container container;

    protected AbstractContainerMenu(int containerId, Container container) {
        this.containerId = containerId;
        this.container = container;
    }

    /**
     * A click on a slot: the slots of the container come first, then the player's inventory. Any
     * click moves the whole stack to the other side (container to player, player to container).
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (container == null || slotId < 0) return;
        int size = container.getContainerSize();
        if (slotId < size) {
            ItemStack stack = container.getItem(slotId);
            if (stack.isEmpty()) return;
            container.setItem(slotId, ItemStack.EMPTY);
            if (!player.getInventory().add(stack) && !stack.isEmpty()) container.setItem(slotId, stack);
        } else if (slotId - size < player.getInventory().getContainerSize()) {
            int slot = slotId - size;
            ItemStack stack = player.getInventory().getItem(slot);
            for (int i = 0; i < size && !stack.isEmpty(); i++) {
                if (container.getItem(i).isEmpty()) {
                    ItemStack moved = player.getInventory().removeItem(slot, stack.getCount());
                    container.setItem(i, moved);
                    Host.log("item", "-" + moved.getCount() + " " + moved.getItem() + " <- " + player.getName().getString() + " (into the menu)");
                    return;
                }
            }
        }
        container.setChanged();
    }

    /** Sends the whole menu to the client again. */
    public void sendAllDataToRemote() {
        Host.log("menu", "resync " + getClass().getSimpleName() + " #" + containerId);
    }

    public boolean stillValid(Player player) { return true; }

    /** Called when the menu closes. */
    public void removed(Player player) {}
}
