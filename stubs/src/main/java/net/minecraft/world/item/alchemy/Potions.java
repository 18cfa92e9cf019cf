// Stand-in for Minecraft 1.21.1 (host): the vanilla potions, registered as minecraft:<name>.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    /**
     * Only these fourteen vanilla potions exist in this stub; Minecraft also registers others,
     * such as slowness and poison.
     */
    public static final Holder<Potion> WATER = register("water", null, 0, 0);
    public static final Holder<Potion> MUNDANE = register("mundane", null, 0, 0);
    public static final Holder<Potion> THICK = register("thick", null, 0, 0);
    public static final Holder<Potion> AWKWARD = register("awkward", null, 0, 0);
    public static final Holder<Potion> NIGHT_VISION = register("night_vision", MobEffects.NIGHT_VISION, 3600, 0);
    public static final Holder<Potion> LEAPING = register("leaping", MobEffects.JUMP, 3600, 0);
    public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance", MobEffects.FIRE_RESISTANCE, 3600, 0);
    public static final Holder<Potion> SWIFTNESS = register("swiftness", MobEffects.MOVEMENT_SPEED, 3600, 0);
    public static final Holder<Potion> LONG_SWIFTNESS = register("long_swiftness", MobEffects.MOVEMENT_SPEED, 9600, 0);
    public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness", MobEffects.MOVEMENT_SPEED, 1800, 1);
    public static final Holder<Potion> WATER_BREATHING = register("water_breathing", MobEffects.WATER_BREATHING, 3600, 0);
    public static final Holder<Potion> HEALING = register("healing", MobEffects.HEAL, 1, 0);
    public static final Holder<Potion> REGENERATION = register("regeneration", MobEffects.REGENERATION, 900, 0);
    public static final Holder<Potion> STRENGTH = register("strength", MobEffects.DAMAGE_BOOST, 3600, 0);

    private Potions() {}

    private static Holder<Potion> register(String name, Holder<MobEffect> effect, int duration, int amplifier) {
        Potion potion = effect == null ? new Potion(name) : new Potion(name, new MobEffectInstance(effect, duration, amplifier));
        return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion);
    }
}
