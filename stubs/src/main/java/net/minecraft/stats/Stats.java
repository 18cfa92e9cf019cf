// Stand-in for Minecraft 1.21.1 (host): the statistic types and the custom statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final ResourceLocation ANIMALS_BRED = custom("animals_bred");
    public static final ResourceLocation FISH_CAUGHT = custom("fish_caught");
    public static final ResourceLocation ENCHANT_ITEM = custom("enchant_item");
    public static final ResourceLocation TRADED_WITH_VILLAGER = custom("traded_with_villager");

    private Stats() {}

    /**
     * Minecraft also registers each custom stat under its id; this only builds the id.
     */
    private static ResourceLocation custom(String name) { return ResourceLocation.withDefaultNamespace(name); }
}
