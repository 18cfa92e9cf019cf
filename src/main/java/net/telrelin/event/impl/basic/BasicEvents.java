/*
 * Builds the whole basic-tier event set and registers it with EventRegistry: mob ambushes,
 * negative and positive status effects, instant heals and food, loot packages and an experience
 * shower. After its own entries, register calls the register methods of the four sibling classes,
 * so this one call is enough to load every basic event in the package. The negative and positive
 * helpers only differ in the polarity they pass to EffectEvent, letting each effect entry read as
 * a single line of name, seconds range, max amplifier and effects.
 */
package net.telrelin.event.impl.basic;

import java.util.List;

import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;

/**
 * Registers the basic-tier event library across categories, plus a couple of helper
 * factories for the common effect shapes.
 */
public final class BasicEvents {
    private BasicEvents() {}

    public static void register() {
        // ---- Hostile mob ambushes ------------------------------------------------

        EventRegistry.register(new SpawnMobsEvent("zombie_ambush",
                SpawnMobsEvent.mobs(EntityType.ZOMBIE), 2, 5));
        EventRegistry.register(new SpawnMobsEvent("skeleton_squad",
                SpawnMobsEvent.mobs(EntityType.SKELETON), 1, 4));
        EventRegistry.register(new SpawnMobsEvent("spider_swarm",
                SpawnMobsEvent.mobs(EntityType.SPIDER, EntityType.CAVE_SPIDER), 2, 5));
        EventRegistry.register(new SpawnMobsEvent("creeper_surprise",
                SpawnMobsEvent.mobs(EntityType.CREEPER), 1, 3));
        EventRegistry.register(new SpawnMobsEvent("mixed_horde",
                SpawnMobsEvent.mobs(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
                        EntityType.CREEPER, EntityType.WITCH), 3, 5));
        EventRegistry.register(new SpawnMobsEvent("witch_coven",
                SpawnMobsEvent.mobs(EntityType.WITCH), 1, 2));
        EventRegistry.register(new SpawnMobsEvent("pillager_patrol",
                SpawnMobsEvent.mobs(EntityType.PILLAGER), 1, 4));

        // ---- Negative status effects ---------------------------------------------

        negative("slowness", 30, 90, 1, MobEffects.MOVEMENT_SLOWDOWN);
        negative("mining_fatigue", 30, 90, 1, MobEffects.DIG_SLOWDOWN);
        negative("weakness", 30, 90, 1, MobEffects.WEAKNESS);
        negative("hunger", 30, 90, 1, MobEffects.HUNGER);
        negative("blindness", 10, 20, 0, MobEffects.BLINDNESS);
        negative("nausea", 15, 30, 0, MobEffects.CONFUSION);
        negative("poison", 15, 30, 0, MobEffects.POISON);
        negative("darkness", 30, 60, 0, MobEffects.DARKNESS);
        negative("levitation", 4, 8, 0, MobEffects.LEVITATION);
        negative("glowing", 30, 90, 0, MobEffects.GLOWING);
        negative("bad_luck", 30, 90, 1, MobEffects.UNLUCK);
        // Multi-effect entries share one duration range and one max amplifier for all their
        // effects.
        negative("sluggish", 30, 90, 0, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN);

        // ---- Positive status effects ---------------------------------------------

        positive("speed", 30, 90, 1, MobEffects.MOVEMENT_SPEED);
        positive("haste", 30, 90, 1, MobEffects.DIG_SPEED);
        positive("strength", 30, 90, 1, MobEffects.DAMAGE_BOOST);
        positive("regeneration", 30, 60, 0, MobEffects.REGENERATION);
        positive("resistance", 30, 90, 1, MobEffects.DAMAGE_RESISTANCE);
        positive("jump_boost", 30, 90, 1, MobEffects.JUMP);
        positive("night_vision", 60, 90, 0, MobEffects.NIGHT_VISION);
        positive("fire_resistance", 30, 90, 0, MobEffects.FIRE_RESISTANCE);
        positive("water_breathing", 30, 90, 0, MobEffects.WATER_BREATHING);
        positive("absorption", 30, 90, 1, MobEffects.ABSORPTION);
        positive("good_luck", 30, 90, 1, MobEffects.LUCK);
        positive("dolphins_grace", 30, 90, 0, MobEffects.DOLPHINS_GRACE);
        positive("slow_falling", 30, 90, 0, MobEffects.SLOW_FALLING);
        positive("berserker", 30, 60, 0, MobEffects.DAMAGE_BOOST, MobEffects.MOVEMENT_SPEED);
        positive("miner", 30, 90, 0, MobEffects.DIG_SPEED, MobEffects.NIGHT_VISION);

        // ---- Instant positives ---------------------------------------------------

        EventRegistry.register(new PlayerActionEvent("feast", Polarity.POSITIVE, player -> {
            player.getFoodData().setFoodLevel(20);
            player.getFoodData().setSaturation(20.0f);
        }));
        EventRegistry.register(new PlayerActionEvent("full_heal", Polarity.POSITIVE,
                player -> player.setHealth(player.getMaxHealth())));

        // ---- Loot ----------------------------------------------------------------

        EventRegistry.register(new LootEvent("food_package", Tier.BASIC));
        EventRegistry.register(new LootEvent("ore_pouch", Tier.BASIC));
        EventRegistry.register(new LootEvent("iron_tool", Tier.BASIC));
        EventRegistry.register(new LootEvent("archer_kit", Tier.BASIC));
        EventRegistry.register(new LootEvent("builder_crate", Tier.BASIC));

        // ---- Environment & gimmicks ----------------------------------------------

        EventRegistry.register(new XpShowerEvent("xp_shower"));

        // The sibling registrations run after every entry above, completing the basic tier from
        // this one method.
        BasicMobEvents.register();
        BasicNegativeEvents.register();
        BasicPositiveEvents.register();
        BasicChaosEvents.register();
    }

    /**
     * SafeVarargs silences the generic array warning for Holder<MobEffect> varargs; it is allowed
     * because the method is private and static.
     */
    @SafeVarargs
    private static void negative(String path, int minSeconds, int maxSeconds, int maxAmplifier,
                                 Holder<MobEffect>... effects) {
        EventRegistry.register(
                new EffectEvent(path, Polarity.NEGATIVE, List.of(effects), minSeconds, maxSeconds, maxAmplifier));
    }

    @SafeVarargs
    private static void positive(String path, int minSeconds, int maxSeconds, int maxAmplifier,
                                 Holder<MobEffect>... effects) {
        EventRegistry.register(
                new EffectEvent(path, Polarity.POSITIVE, List.of(effects), minSeconds, maxSeconds, maxAmplifier));
    }
}
