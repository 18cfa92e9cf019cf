// Stand-in for Minecraft 1.21.1 (host): enchanting helpers.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** Changes the enchantments of the stack in place. */
    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> change) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getEnchantments());
        change.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(DataComponents.ENCHANTMENTS, result);
        return result;
    }

    /**
     * Enchants like an enchanting table at the given level: one to three enchantments that fit
     * the item (curses left out), each at a level that grows with the enchanting level.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registries, Optional<HolderSet<Enchantment>> options) {
        List<Holder<Enchantment>> fitting = new ArrayList<>();
        registries.<Enchantment>registryOrThrow(Registries.ENCHANTMENT).holders().forEach(h -> {
            if (!h.value().curse() && h.value().canEnchant(stack)) fitting.add(h);
        });
        ItemStack result = stack.copy();
        if (fitting.isEmpty()) return result;
        int count = 1 + Math.min(2, random.nextInt(1 + level / 10));
        for (int i = 0; i < count && !fitting.isEmpty(); i++) {
            Holder<Enchantment> pick = fitting.remove(random.nextInt(fitting.size()));
            result.enchant(pick, Math.max(1, Math.min(pick.value().maxLevel(), 1 + level * pick.value().maxLevel() / 30)));
        }
        return result;
    }
}
