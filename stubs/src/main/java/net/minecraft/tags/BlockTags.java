// Stand-in for Minecraft 1.21.1 (host): block tags, with members that fit their names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Members are fixed here, while Minecraft fills each tag from data packs, and there the logs
     * tag also holds more woods, stripped logs and the nether stems.
     */
    static final String[] LOG_IDS = {"oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log",
            "oak_wood", "spruce_wood", "birch_wood", "dark_oak_wood", "cherry_wood", "stripped_oak_log", "stripped_spruce_log"};
    static final String[] SMALL_FLOWER_IDS = {"dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower"};
    public static final TagKey<Block> LOGS = tag("logs").add(LOG_IDS);
    public static final TagKey<Block> LEAVES = tag("leaves").add("oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
            "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> FLOWERS = tag("flowers").add(SMALL_FLOWER_IDS).add("sunflower", "lilac", "rose_bush", "peony", "pink_petals",
            "flowering_azalea", "flowering_azalea_leaves", "chorus_flower");
    public static final TagKey<Block> DIRT = tag("dirt").add("dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud");
    public static final TagKey<Block> SAND = tag("sand").add("sand", "red_sand", "suspicious_sand");
    public static final TagKey<Block> CROPS = tag("crops").add("wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem");
    public static final TagKey<Block> COAL_ORES = tag("coal_ores").add("coal_ore", "deepslate_coal_ore");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = tag("stone_ore_replaceables").add("stone", "granite", "diorite", "andesite");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = tag("deepslate_ore_replaceables").add("deepslate", "tuff");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld").add("stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> BASE_STONE_NETHER = tag("base_stone_nether").add("netherrack", "basalt", "blackstone");
    public static final TagKey<Block> ANIMALS_SPAWNABLE_ON = tag("animals_spawnable_on").add("grass_block");

    private BlockTags() {}

    private static TagKey<Block> tag(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
