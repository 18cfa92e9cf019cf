// Stand-in for Minecraft 1.21.1 (host): the menu of a chest.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    /**
     * Rows and inventory are ignored here, unlike Minecraft.
     */
    public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        super(containerId, container);
    }

    public static ChestMenu threeRows(int id, Inventory inventory, Container container) { return new ChestMenu(id, inventory, container, 3); }
}
