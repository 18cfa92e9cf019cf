// Stand-in for Minecraft 1.21.1 (host): a potion kind and its effects.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    public Potion(String name, MobEffectInstance... effects) {
    }
}
