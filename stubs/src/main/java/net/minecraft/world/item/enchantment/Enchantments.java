// Stand-in for Minecraft 1.21.1 (host): the vanilla enchantment keys; loading this class registers the enchantments.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class Enchantments {
    private static final Predicate<ItemStack> WEAPON = s -> s.getItem() instanceof SwordItem, DIGGER = s -> s.getItem() instanceof DiggerItem,
            BOW = s -> s.getItem() instanceof BowItem, ARMOR = s -> s.getItem() instanceof ArmorItem, DURABLE = ItemStack::isDamageableItem,
            FEET = armor(EquipmentSlot.FEET), HEAD = armor(EquipmentSlot.HEAD);
    public static final ResourceKey<Enchantment> PROTECTION = register("protection", 4, ARMOR, false);
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection", 4, ARMOR, false);
    public static final ResourceKey<Enchantment> FEATHER_FALLING = register("feather_falling", 4, FEET, false);
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection", 4, ARMOR, false);
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection", 4, ARMOR, false);
    public static final ResourceKey<Enchantment> RESPIRATION = register("respiration", 3, HEAD, false);
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = register("aqua_affinity", 1, HEAD, false);
    public static final ResourceKey<Enchantment> THORNS = register("thorns", 3, ARMOR, false);
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = register("depth_strider", 3, FEET, false);
    public static final ResourceKey<Enchantment> BINDING_CURSE = register("binding_curse", 1, ARMOR, true);
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", 5, WEAPON, false);
    public static final ResourceKey<Enchantment> SMITE = register("smite", 5, WEAPON, false);
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", 2, WEAPON, false);
    public static final ResourceKey<Enchantment> FIRE_ASPECT = register("fire_aspect", 2, WEAPON, false);
    public static final ResourceKey<Enchantment> LOOTING = register("looting", 3, WEAPON, false);
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", 5, DIGGER, false);
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", 1, DIGGER, false);
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune", 3, DIGGER, false);
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", 3, DURABLE, false);
    public static final ResourceKey<Enchantment> POWER = register("power", 5, BOW, false);
    public static final ResourceKey<Enchantment> PUNCH = register("punch", 2, BOW, false);
    public static final ResourceKey<Enchantment> FLAME = register("flame", 1, BOW, false);
    public static final ResourceKey<Enchantment> INFINITY = register("infinity", 1, BOW, false);
    public static final ResourceKey<Enchantment> MENDING = register("mending", 1, DURABLE, false);
    public static final ResourceKey<Enchantment> VANISHING_CURSE = register("vanishing_curse", 1, DURABLE, true);

    private Enchantments() {}

    private static Predicate<ItemStack> armor(EquipmentSlot slot) {
        return s -> s.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == slot;
    }

    private static ResourceKey<Enchantment> register(String name, int maxLevel, Predicate<ItemStack> supported, boolean curse) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        Registry.register(RegistryAccess.HOST.registryOrThrow(Registries.ENCHANTMENT), key,
                new Enchantment(Component.translatable("enchantment.minecraft." + name), maxLevel, supported, curse));
        return key;
    }
}
