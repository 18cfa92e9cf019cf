// Stand-in for Minecraft 1.21.1 (host): whether an effect is good, bad or neither.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
