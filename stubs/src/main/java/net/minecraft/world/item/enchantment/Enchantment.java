// Stand-in for Minecraft 1.21.1 (host): an enchantment (name, top level, the items it fits).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, int maxLevel, Predicate<ItemStack> supported, boolean curse) {
    public boolean canEnchant(ItemStack stack) { return supported.test(stack); }
}
