// Stand-in for Minecraft 1.21.1 (host): an armour material (defence per piece, toughness, durability factor).
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness, float knockbackResistance, int durabilityMultiplier) {
}
