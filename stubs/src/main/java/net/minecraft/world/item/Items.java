// Stand-in for Minecraft 1.21.1 (host): the vanilla items, registered as minecraft:<name>; every vanilla block without an item of its own gets a block item, and items the data files name exist as plain items.
package net.minecraft.world.item;

import host.Resources;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.block.Block;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ARROW = item("arrow");
    /**
     * In Minecraft, banners stack to 16 and cake and bundles stack to 1, and a bundle also holds
     * contents. These entries take the default of 64 here, and bundles have no contents.
     */
    public static final Item BLACK_BANNER = item("black_banner");
    public static final Item BLUE_DYE = item("blue_dye");
    public static final Item BONE = item("bone");
    public static final Item BONE_MEAL = item("bone_meal");
    public static final Item BOWL = item("bowl");
    public static final Item BUNDLE = item("bundle");
    public static final Item CAKE = item("cake");
    public static final Item CARVED_PUMPKIN = item("carved_pumpkin");
    public static final Item CHEST = item("chest");
    public static final Item COAL = item("coal");
    public static final Item COBBLESTONE = item("cobblestone");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item FEATHER = item("feather");
    public static final Item FLINT = item("flint");
    public static final Item FURNACE = item("furnace");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GOLD_ORE = item("gold_ore");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item LANTERN = item("lantern");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item LEAD = item("lead");
    public static final Item LEATHER = item("leather");
    public static final Item LIME_DYE = item("lime_dye");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NETHERITE_SCRAP = item("netherite_scrap");
    public static final Item OAK_LOG = item("oak_log");
    public static final Item PAPER = item("paper");
    public static final Item PLAYER_HEAD = item("player_head");
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PUMPKIN = item("pumpkin");
    public static final Item PURPLE_DYE = item("purple_dye");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item REDSTONE = item("redstone");
    public static final Item RED_DYE = item("red_dye");
    public static final Item SHULKER_SHELL = item("shulker_shell");
    public static final Item SNOW_BLOCK = item("snow_block");
    public static final Item STICK = item("stick");
    public static final Item STRING = item("string");
    public static final Item SUGAR = item("sugar");
    public static final Item SUGAR_CANE = item("sugar_cane");
    public static final Item TNT = item("tnt");
    public static final Item TORCH = item("torch");
    public static final Item WHEAT = item("wheat");
    public static final Item WHITE_WOOL = item("white_wool");
    public static final Item YELLOW_DYE = item("yellow_dye");
    /**
     * Eggs, ender pearls and snowballs keep Minecraft's stack size of 16, but they are plain items
     * here, so using one throws nothing.
     */
    public static final Item EGG = item("egg", new Item.Properties().stacksTo(16));
    public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item SNOWBALL = item("snowball", new Item.Properties().stacksTo(16));
    public static final Item SADDLE = item("saddle", new Item.Properties().stacksTo(1));
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().stacksTo(1));
    /**
     * food sets only nutrition and saturation. So here, nothing can be eaten on a full hunger bar,
     * and no food gives an effect. Minecraft has such effects: hunger from rotten flesh or raw
     * chicken, poison from pufferfish, and regeneration and absorption from golden apples, which
     * can always be eaten.
     */
    public static final Item APPLE = item("apple", food(4, 0.3F));
    public static final Item BAKED_POTATO = item("baked_potato", food(5, 0.6F));
    public static final Item BEEF = item("beef", food(3, 0.3F));
    public static final Item BREAD = item("bread", food(5, 0.6F));
    public static final Item CARROT = item("carrot", food(3, 0.6F));
    public static final Item CHICKEN = item("chicken", food(2, 0.3F));
    public static final Item COD = item("cod", food(2, 0.1F));
    public static final Item COOKED_BEEF = item("cooked_beef", food(8, 0.8F));
    public static final Item COOKED_CHICKEN = item("cooked_chicken", food(6, 0.6F));
    public static final Item COOKED_COD = item("cooked_cod", food(5, 0.6F));
    public static final Item COOKED_MUTTON = item("cooked_mutton", food(6, 0.8F));
    public static final Item COOKED_PORKCHOP = item("cooked_porkchop", food(8, 0.8F));
    public static final Item COOKED_RABBIT = item("cooked_rabbit", food(5, 0.6F));
    public static final Item COOKED_SALMON = item("cooked_salmon", food(6, 0.8F));
    public static final Item COOKIE = item("cookie", food(2, 0.1F));
    public static final Item DRIED_KELP = item("dried_kelp", food(1, 0.3F));
    public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple", food(4, 1.2F));
    public static final Item GOLDEN_APPLE = item("golden_apple", food(4, 1.2F));
    public static final Item HONEY_BOTTLE = item("honey_bottle", food(6, 0.1F).stacksTo(16));
    public static final Item MUSHROOM_STEW = item("mushroom_stew", food(6, 0.6F).stacksTo(1));
    public static final Item MUTTON = item("mutton", food(2, 0.3F));
    public static final Item PORKCHOP = item("porkchop", food(3, 0.3F));
    public static final Item PUFFERFISH = item("pufferfish", food(1, 0.1F));
    public static final Item PUMPKIN_PIE = item("pumpkin_pie", food(8, 0.3F));
    public static final Item RABBIT = item("rabbit", food(3, 0.3F));
    public static final Item ROTTEN_FLESH = item("rotten_flesh", food(4, 0.1F));
    public static final Item SALMON = item("salmon", food(2, 0.1F));
    public static final Item SWEET_BERRIES = item("sweet_berries", food(2, 0.1F));
    public static final Item TROPICAL_FISH = item("tropical_fish", food(1, 0.1F));
    public static final Item ELYTRA = item("elytra", new Item.Properties().durability(432));
    /**
     * These tools are plain items with only durability set here. Right-clicking does nothing, and,
     * unlike Minecraft's shovel, hoe, shears and trident, they carry no mining rules or attack
     * attributes.
     */
    public static final Item FISHING_ROD = item("fishing_rod", new Item.Properties().durability(64));
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", new Item.Properties().durability(64));
    public static final Item GOLDEN_SHOVEL = item("golden_shovel", new Item.Properties().durability(32));
    public static final Item SHEARS = item("shears", new Item.Properties().durability(238));
    public static final Item SHIELD = item("shield", new Item.Properties().durability(336));
    public static final Item TRIDENT = item("trident", new Item.Properties().durability(250));
    public static final Item WOODEN_HOE = item("wooden_hoe", new Item.Properties().durability(59));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item LEATHER_HELMET = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET);
    public static final Item LEATHER_BOOTS = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE);
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS);
    public static final Item CHAINMAIL_BOOTS = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE);
    public static final Item GOLDEN_LEGGINGS = armor("golden_leggings", ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS);
    public static final Item GOLDEN_BOOTS = armor("golden_boots", ArmorMaterials.GOLD, ArmorItem.Type.BOOTS);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS);
    /**
     * Potions are plain items here that carry empty potion contents, so using one does nothing,
     * unlike Minecraft, where potions are drunk or thrown.
     */
    public static final Item POTION = item("potion", new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    public static final Item SPLASH_POTION = item("splash_potion", new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    public static final Item LINGERING_POTION = item("lingering_potion", new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY));
    /**
     * The default flight duration matches Minecraft's, but this is a plain item, so using it
     * launches nothing.
     */
    public static final Item FIREWORK_ROCKET = item("firework_rocket", new Item.Properties().component(DataComponents.FIREWORKS, new Fireworks(1, List.of())));

    static {
        // Every minecraft block without an item gets one here. Minecraft registers block items one
        // by one, so blocks such as fire or wall torches have no item there.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id.getNamespace().equals("minecraft") && !BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
        // Vanilla items that only the mods' loot tables and advancements name exist as plain items.
        Pattern named = Pattern.compile("\"(?:name|id)\"\\s*:\\s*\"minecraft:([a-z0-9_]+)\"");
        for (String path : Resources.find("data/[^/]+/(loot_table|advancement)/.*\\.json")) {
            Matcher m = named.matcher(Resources.read(path));
            while (m.find()) {
                ResourceLocation id = ResourceLocation.withDefaultNamespace(m.group(1));
                if (!BuiltInRegistries.ITEM.containsKey(id)) register(m.group(1), new Item(new Item.Properties()));
            }
        }
    }

    private Items() {}

    private static Item.Properties food(int nutrition, float saturation) {
        return new Item.Properties().food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build());
    }

    private static Item item(String name) { return item(name, new Item.Properties()); }

    /** A block item when a block has the same id, else a plain item. */
    private static Item item(String name, Item.Properties properties) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return register(name, BuiltInRegistries.BLOCK.containsKey(id) ? new BlockItem(BuiltInRegistries.BLOCK.get(id), properties) : new Item(properties));
    }

    private static Item armor(String name, net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type) {
        return register(name, new ArmorItem(material, type, new Item.Properties().durability(type.getDurability(material.value().durabilityMultiplier()))));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
