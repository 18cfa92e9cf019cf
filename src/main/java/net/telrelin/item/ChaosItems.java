/*
 * Creates and registers the mod's items, a creative tab that lists them, and one spawn egg for
 * each entity name. register() must run first, because it fills the public static item fields that
 * the tab, legendaries(), mythics() and the random pickers read later. Item properties come from
 * two builders, and mythic() builds on top of legendary(). Every item goes through the private
 * register helper, which names it and adds it to the item registry, while registerSpawnEggs()
 * appends each egg it creates to SPAWN_EGGS.
 */
package net.telrelin.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import net.chaoscore.item.CoreItems;
import net.telrelin.TelreLin;
import net.telrelin.block.ChaosBlocks;
import net.telrelin.entity.ChaosEntities;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

public final class ChaosItems {
    /**
     * These stay null until register() runs, which assigns each one once; after that they are only
     * read.
     */
    public static Item THUNDER_BLADE, EXCAVATOR, BLAST_BOW, CLOUD_BOOTS;
    public static Item CHAOS_BLADE, CHAOS_STAFF, ETERNITY_WINGS, VOID_PICKAXE;
    public static Item KNIFE, RAW_DUCK, COOKED_DUCK;
    /**
     * registerSpawnEggs fills this in the order of ChaosEntities.ALL_NAMES, and the creative tab
     * shows the eggs in that same order.
     */
    public static final List<Item> SPAWN_EGGS = new ArrayList<>();

    private ChaosItems() {}

    public static void register() {
        // Each item's registry name matches the name passed to legendary() or mythic(), so its
        // lore key follows the item id. The two numbers given to createAttributes are the extra
        // attack damage and the attack speed modifier.
        THUNDER_BLADE = register("thunder_blade", p -> new SwordItem(Tiers.NETHERITE, p), legendary("thunder_blade").attributes(SwordItem.createAttributes(Tiers.NETHERITE, 4, -2.4F)));
        EXCAVATOR = register("excavator", p -> new PickaxeItem(Tiers.NETHERITE, p), legendary("excavator").attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F)));
        BLAST_BOW = register("blast_bow", BlastBowItem::new, legendary("blast_bow").durability(800));
        // Boot durability is the armor type's base scaled by 37; for boots, the base of 13 times
        // 37 gives 481.
        CLOUD_BOOTS = register("cloud_boots", p -> new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, p), legendary("cloud_boots").durability(ArmorItem.Type.BOOTS.getDurability(37)));
        CHAOS_BLADE = register("chaos_blade", p -> new SwordItem(Tiers.NETHERITE, p), mythic("chaos_blade").attributes(SwordItem.createAttributes(Tiers.NETHERITE, 16, -2.2F)));
        CHAOS_STAFF = register("chaos_staff", ChaosStaffItem::new, mythic("chaos_staff").stacksTo(1));
        ETERNITY_WINGS = register("eternity_wings", p -> new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, p), mythic("eternity_wings").durability(ArmorItem.Type.CHESTPLATE.getDurability(37)));
        VOID_PICKAXE = register("void_pickaxe", p -> new PickaxeItem(Tiers.NETHERITE, p), mythic("void_pickaxe").attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F)));
        KNIFE = register("knife", p -> new SwordItem(Tiers.IRON, p), new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 1, -1.0F)));
        RAW_DUCK = register("raw_duck", Item::new, new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F).build()));
        COOKED_DUCK = register("cooked_duck", Item::new, new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6F).build()));
    }

    public static void registerTab() {
        // The icon supplier and the display lambda are deferred, so the item fields only need to
        // be set by the time the tab's contents are built, not when the tab is registered. Entries
        // appear in the order they are accepted below.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TelreLin.id("items"), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.telrelin"))
                .icon(() -> new ItemStack(THUNDER_BLADE))
                .displayItems((params, output) -> {
                    // legendaries() and mythics() use List.of, which throws NullPointerException
                    // if any field is still null, so register() must have run before this point.
                    legendaries().forEach(output::accept);
                    mythics().forEach(output::accept);
                    output.accept(KNIFE);
                    output.acceptAll(CoreItems.creativeItems());
                    output.accept(RAW_DUCK);
                    output.accept(COOKED_DUCK);
                    SPAWN_EGGS.forEach(output::accept);
                    output.accept(ChaosBlocks.CHIP_EXCHANGE);
                    output.accept(ChaosBlocks.CHAOS_BOX);
                    output.accept(ChaosBlocks.CHIP_ORE);
                    output.accept(ChaosBlocks.DEEPSLATE_CHIP_ORE);
                }).build());
    }

    public static List<Item> legendaries() {
        return List.of(THUNDER_BLADE, EXCAVATOR, BLAST_BOW, CLOUD_BOOTS);
    }

    public static List<Item> mythics() {
        return List.of(CHAOS_BLADE, CHAOS_STAFF, ETERNITY_WINGS, VOID_PICKAXE);
    }

    /**
     * Picks uniformly among the four mythic items and builds a new one-item stack each call. For
     * example, nextInt(4) returns 0 to 3, and a 2 picks ETERNITY_WINGS.
     */
    public static ItemStack randomMythic(Random random) {
        List<Item> items = mythics();
        return new ItemStack(items.get(random.nextInt(items.size())));
    }

    public static ItemStack randomLegendary(Random random) {
        List<Item> items = legendaries();
        return new ItemStack(items.get(random.nextInt(items.size())));
    }

    public static void registerSpawnEggs() {
        for (String name : ChaosEntities.ALL_NAMES) {
            ResourceLocation id = TelreLin.id(name);
            // The entity type is looked up by id only when the supplier is called, so the egg can
            // be registered before the entity types it refers to.
            SPAWN_EGGS.add(register(name + "_spawn_egg",
                    p -> new DeferredSpawnEggItem(() -> (EntityType) BuiltInRegistries.ENTITY_TYPE.get(id), 0xFFFFFF, 0xFFFFFF, p),
                    new Item.Properties()));
        }
    }

    /**
     * Epic rarity, fire resistant, plus one lore line keyed by name. For example, "excavator"
     * gives "item.telrelin.excavator.ability".
     */
    private static net.minecraft.world.item.Item.Properties legendary(String name) {
        return new Item.Properties().rarity(Rarity.EPIC).fireResistant()
                .component(DataComponents.LORE, new ItemLore(List.of(Component.translatable("item.telrelin." + name + ".ability"))));
    }

    /**
     * On top of everything legendary() sets, the item never loses durability and always shows the
     * enchantment glint.
     */
    private static net.minecraft.world.item.Item.Properties mythic(String name) {
        return legendary(name).component(DataComponents.UNBREAKABLE, new Unbreakable(true))
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
    }

    /**
     * The id comes from TelreLin.id(name). The properties are passed to the factory, and the
     * registered item is returned.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, TelreLin.id(name));
        // Registry.register returns the same item it was given, which callers store in the static
        // fields.
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties));
    }
}
