// Stand-in for the chaoscore library: the chip wallet, chips being items with face values.
package net.chaoscore.economy;

import net.chaoscore.item.CoreItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Chips {
    private Chips() {}

    public static Item item(long value) {
        if (value == 100) return CoreItems.CHIP_100;
        if (value == 10) return CoreItems.CHIP_10;
        if (value == 1) return CoreItems.CHIP_1;
        throw new IllegalArgumentException("no chip of value " + value);
    }

    /** Face value of a chip stack's item, 0 for anything else. */
    public static long faceValue(ItemStack stack) {
        for (long value : ChipMath.VALUES) if (stack.is(item(value))) return value;
        return 0;
    }

    /** The sum of all chips in the player's inventory. */
    public static long value(Player player) {
        Inventory inventory = player.getInventory();
        long total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            total += faceValue(stack) * stack.getCount();
        }
        return total;
    }

    /** Adds the amount as the fewest chip items; what does not fit is dropped at the player. */
    public static void give(ServerPlayer player, long amount) {
        int[] counts = ChipMath.breakdown(amount);
        for (int i = 0; i < counts.length; i++) {
            for (int left = counts[i]; left > 0; left -= 64) {
                ItemStack stack = new ItemStack(item(ChipMath.VALUES[i]), Math.min(64, left));
                if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
            }
        }
    }

    /**
     * Takes the amount, making change from larger chips. With too few chips it returns false and
     * leaves the inventory as it was.
     */
    public static boolean take(ServerPlayer player, long amount) {
        long total = value(player);
        if (amount < 0 || total < amount) return false;
        removeAll(player);
        give(player, total - amount);
        return true;
    }

    /** Turns every ten chips of a value into one of the next value. */
    public static void compact(ServerPlayer player) {
        give(player, removeAll(player));
    }

    private static long removeAll(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        long total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            long face = faceValue(stack);
            if (face > 0) {
                total += face * stack.getCount();
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        return total;
    }
}
