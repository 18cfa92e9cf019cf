// Stand-in for Minecraft 1.21.1 (host): item tags, with members that fit their names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * Reuses the block log ids; Minecraft loads item tags separately from data packs.
     */
    public static final TagKey<Item> LOGS = tag("logs").add(BlockTags.LOG_IDS);
    public static final TagKey<Item> SMALL_FLOWERS = tag("small_flowers").add(BlockTags.SMALL_FLOWER_IDS);
    public static final TagKey<Item> WOOL = tag("wool").add("white_wool", "orange_wool", "magenta_wool", "light_blue_wool", "yellow_wool",
            "lime_wool", "pink_wool", "gray_wool", "light_gray_wool", "cyan_wool", "purple_wool", "blue_wool", "brown_wool", "green_wool",
            "red_wool", "black_wool");

    private ItemTags() {}

    private static TagKey<Item> tag(String name) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
    }
}
