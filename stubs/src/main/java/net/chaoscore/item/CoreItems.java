// Stand-in for the chaoscore library: its items (chips and the free spin ticket).
package net.chaoscore.item;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CoreItems {
    public static Item CHIP_1, CHIP_10, CHIP_100, FREE_SPIN_TICKET;

    private CoreItems() {}

    /** Runs in the library's ITEM registration pass. */
    public static void register() {
        CHIP_1 = register("chip_1");
        CHIP_10 = register("chip_10");
        CHIP_100 = register("chip_100");
        FREE_SPIN_TICKET = register("free_spin_ticket");
    }

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("chaoscore", name),
                new Item(new Item.Properties()));
    }

    public static Collection<ItemStack> creativeItems() {
        return List.of(new ItemStack(CHIP_1), new ItemStack(CHIP_10), new ItemStack(CHIP_100), new ItemStack(FREE_SPIN_TICKET));
    }
}
