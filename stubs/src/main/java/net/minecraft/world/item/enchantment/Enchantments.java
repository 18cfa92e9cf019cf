// Stand-in for Minecraft 1.21.1 (host): the vanilla enchantment keys; loading this class registers the enchantments.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;

public final class Enchantments {
    private static final Predicate<ItemStack> BOW = s -> s.getItem() instanceof BowItem, ARMOR = s -> s.getItem() instanceof ArmorItem,
            DURABLE = ItemStack::isDamageableItem;
    /**
     * Only three vanilla enchantments exist here, and Minecraft takes their item tests from tags,
     * so its binding curse also fits elytra and carved pumpkins.
     */
    public static final ResourceKey<Enchantment> BINDING_CURSE = register("binding_curse", 1, ARMOR, true);
    public static final ResourceKey<Enchantment> POWER = register("power", 5, BOW, false);
    public static final ResourceKey<Enchantment> VANISHING_CURSE = register("vanishing_curse", 1, DURABLE, true);

    private Enchantments() {}

    private static ResourceKey<Enchantment> register(String name, int maxLevel, Predicate<ItemStack> supported, boolean curse) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        Registry.register(RegistryAccess.HOST.registryOrThrow(Registries.ENCHANTMENT), key,
                new Enchantment(Component.translatable("enchantment.minecraft." + name), maxLevel, supported, curse));
        return key;
    }
}
