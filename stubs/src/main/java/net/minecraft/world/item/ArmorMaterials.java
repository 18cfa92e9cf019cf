// Stand-in for Minecraft 1.21.1 (host): the vanilla armour materials.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Holder;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = of(1, 2, 3, 1, 15, 0, 0, 5);
    public static final Holder<ArmorMaterial> CHAIN = of(1, 4, 5, 2, 12, 0, 0, 15);
    public static final Holder<ArmorMaterial> IRON = of(2, 5, 6, 2, 9, 0, 0, 15);
    public static final Holder<ArmorMaterial> GOLD = of(1, 3, 5, 2, 25, 0, 0, 7);
    public static final Holder<ArmorMaterial> DIAMOND = of(3, 6, 8, 3, 10, 2, 0, 33);
    public static final Holder<ArmorMaterial> NETHERITE = of(3, 6, 8, 3, 15, 3, 0.1F, 37);

    private ArmorMaterials() {}

    private static Holder<ArmorMaterial> of(int boots, int legs, int chest, int helmet, int enchantment, float toughness, float knockback, int durability) {
        // No BODY entry here; Minecraft's materials give the body slot a defence value too.
        return Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, legs, ArmorItem.Type.CHESTPLATE, chest,
                ArmorItem.Type.HELMET, helmet), enchantment, toughness, knockback, durability));
    }
}
