/*
 * Builds the rare quest set and registers it with EventRegistry when register() is called.
 * Item-collection quests are InventoryGainQuest instances. Each Target pairs an item id string
 * with a predicate and an amount. Stat quests are TrackingQuest instances given two lambdas. One
 * lambda writes a baseline into the player's data tag at the start, and the other returns current
 * progress from that tag. The private helpers below supply those predicates and measurements:
 * brewed-potion detection, a lazily built food list summed over use statistics, nearby owned pets,
 * and the current biome id.
 */
package net.telrelin.quest.impl;

import java.util.List;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/** Rare tasks, including the simpler, parameterised ones. */
public final class RareQuests {
    /**
     * Private so the class is used only through its static register method.
     */
    private RareQuests() {
    }

    public static void register() {
        // ── delivery / collection / maintenance ──
        EventRegistry.register(new HunterQuest("hunter"));
        // For each target the predicate, not the id string, decides what counts. Here any item in
        // the logs tag counts toward 32, not only the item the id names.
        EventRegistry.register(new InventoryGainQuest("collector", Tier.RARE, 180, List.of(
                new InventoryGainQuest.Target("minecraft:oak_log", s -> s.is(ItemTags.LOGS), 32),
                new InventoryGainQuest.Target("minecraft:coal", s -> s.is(Items.COAL), 16),
                new InventoryGainQuest.Target("minecraft:iron_ingot", s -> s.is(Items.IRON_INGOT), 8),
                new InventoryGainQuest.Target("minecraft:cobblestone", s -> s.is(Items.COBBLESTONE), 64),
                new InventoryGainQuest.Target("minecraft:wheat", s -> s.is(Items.WHEAT), 16))));
        EventRegistry.register(new NoDamageQuest("no_damage"));
        // All four fish kinds count toward the same total of 3, so 2 cod and 1 salmon meet it.
        EventRegistry.register(new InventoryGainQuest("fishing_quest", Tier.RARE, 240, List.of(
                new InventoryGainQuest.Target("minecraft:cod", s -> s.is(Items.COD) || s.is(Items.SALMON)
                        || s.is(Items.TROPICAL_FISH) || s.is(Items.PUFFERFISH), 3))));
        EventRegistry.register(new InventoryGainQuest("crafting_quest", Tier.RARE, 180, List.of(
                new InventoryGainQuest.Target("minecraft:torch", s -> s.is(Items.TORCH), 16),
                new InventoryGainQuest.Target("minecraft:chest", s -> s.is(Items.CHEST), 2),
                new InventoryGainQuest.Target("minecraft:bread", s -> s.is(Items.BREAD), 5),
                new InventoryGainQuest.Target("minecraft:furnace", s -> s.is(Items.FURNACE), 1),
                new InventoryGainQuest.Target("minecraft:lantern", s -> s.is(Items.LANTERN), 4))));
        // Any item in the wool tag counts, whatever its colour.
        EventRegistry.register(new InventoryGainQuest("shearing_quest", Tier.RARE, 180,
                List.of(new InventoryGainQuest.Target("minecraft:white_wool",
                        s -> s.is(ItemTags.WOOL), 10))));
        // One potion that isBrewedPotion accepts meets the target; water bottles and the base
        // brews it rejects do not.
        EventRegistry.register(new InventoryGainQuest("brewer", Tier.RARE, 300, List.of(
                new InventoryGainQuest.Target("minecraft:potion", RareQuests::isBrewedPotion, 1))));
        EventRegistry.register(new MiningQuest("mining_quest"));
        EventRegistry.register(new SpecificHuntQuest("specific_hunt"));

        // ── stat tracking ──
        EventRegistry.register(new TrackingQuest("glutton", 180, 5,
                (p, d) -> d.putInt("eaten", foodEaten(p)),
                (p, d) -> foodEaten(p) - Nbt.getInt(d, "eaten", 0)));
        // Progress is the owned tamable animals within 48 blocks now, minus those counted at the
        // start. Pets tamed before the quest, or standing farther away, do not count.
        EventRegistry.register(new TrackingQuest("tamer", 240, 1,
                (p, d) -> d.putInt("pets", pets(p)),
                (p, d) -> pets(p) - Nbt.getInt(d, "pets", 0)));
        // Progress is blocks climbed above the starting Y. The fallback to the current Y makes a
        // missing baseline read as 0, and going down gives a negative value.
        EventRegistry.register(new TrackingQuest("tower_quest", 120, 20,
                (p, d) -> d.putInt("start_y", p.getBlockY()),
                (p, d) -> p.getBlockY() - Nbt.getInt(d, "start_y", p.getBlockY())));
        // Horizontal distance is summed from successive samples of X and Z rather than measured
        // from the start point, so walking in circles still counts.
        EventRegistry.register(new TrackingQuest("marathon", 120, 300, (p, d) -> {
            d.putDouble("x", p.getX());
            d.putDouble("z", p.getZ());
        }, (p, d) -> {
            double dx = p.getX() - Nbt.getDouble(d, "x", p.getX());
            double dz = p.getZ() - Nbt.getDouble(d, "z", p.getZ());
            double step = Math.sqrt(dx * dx + dz * dz);
            // A jump of 40 or more blocks between two samples is not added. A step of dx 3 and dz
            // 4 adds 5.
            if (step < 40) d.putDouble("distance", Nbt.getDouble(d, "distance", 0) + step);
            // The current position becomes the reference for the next sample, whether or not the
            // step was counted.
            d.putDouble("x", p.getX());
            d.putDouble("z", p.getZ());
            // The cast truncates the total, so 299.9 blocks reads as 299, still short of the 300
            // goal.
            return (int) Nbt.getDouble(d, "distance", 0);
        }));
        // Reads 1 as soon as the biome differs from the one recorded at the start. TrackingQuest
        // only raises progress, so returning to the start biome later does not undo it.
        EventRegistry.register(new TrackingQuest("explorer", 180, 1,
                (p, d) -> d.putString("biome", biome(p)),
                (p, d) -> biome(p).equals(Nbt.getString(d, "biome", "")) ? 0 : 1));

        // ── scripted quests ──
        EventRegistry.register(new RedLightQuest("red_light"));
        EventRegistry.register(new NightSurvivalQuest("night_survival"));
        EventRegistry.register(new DeliveryQuest("delivery"));

        // ── custom quests ──
        EventRegistry.register(new BombDefuseQuest("bomb_defuse"));
        EventRegistry.register(new RaceQuest("photo_finish"));
        EventRegistry.register(new KingOfHillQuest("king_of_hill"));
        EventRegistry.register(new EscortQuest("escort"));
        EventRegistry.register(new TriviaQuest("trivia"));
        EventRegistry.register(new MathQuizQuest("math_quiz"));
        EventRegistry.register(new ParkourQuest("parkour"));
    }

    /**
     * Accepts drinkable, splash and lingering potions only when they carry potion contents that
     * are not water, awkward, mundane or thick.
     */
    private static boolean isBrewedPotion(net.minecraft.world.item.ItemStack s) {
        if (!s.is(Items.POTION) && !s.is(Items.SPLASH_POTION) && !s.is(Items.LINGERING_POTION)) return false;
        PotionContents c = s.get(DataComponents.POTION_CONTENTS);
        return c != null && !c.is(Potions.WATER) && !c.is(Potions.AWKWARD)
                && !c.is(Potions.MUNDANE) && !c.is(Potions.THICK);
    }

    /**
     * Filled on first use by foodEaten with every registered item whose components include food.
     */
    private static java.util.List<Item> foods;

    /**
     * Sums the ITEM_USED statistic over every food item, giving the player's lifetime count of
     * foods consumed. The glutton lambdas subtract the baseline from this total.
     */
    private static int foodEaten(ServerPlayer player) {
        if (foods == null) {
            foods = net.minecraft.core.registries.BuiltInRegistries.ITEM.stream()
                    .filter(i -> i.components().has(DataComponents.FOOD)).toList();
        }
        int total = 0;
        for (Item item : foods) total += player.getStats().getValue(Stats.ITEM_USED.get(item));
        return total;
    }

    /**
     * Counts TamableAnimal entities within 48 blocks of the player whose owner is this player.
     */
    private static int pets(ServerPlayer player) {
        return (int) WorldUtil.nearby(PlayerUtil.level(player), player.position(), 48,
                net.minecraft.world.entity.TamableAnimal.class).stream()
                .filter(a -> a.isOwnedBy(player)).count();
    }

    /**
     * Returns the biome's registry id as a string, or an empty string when the biome holder has no
     * key.
     */
    private static String biome(ServerPlayer player) {
        return PlayerUtil.level(player).getBiome(player.blockPosition()).unwrapKey()
                .map(k -> k.location().toString()).orElse("");
    }
}
