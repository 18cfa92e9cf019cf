/*
 * Registers a second batch of basic-tier events: attribute tweaks, falling mob and item rain,
 * per-tick particle and sound shows, one-shot actions on the player or on nearby mobs, a hot
 * potato that explodes if still carried at the end, and an inventory swap between two players.
 * register is the single entry point; it builds each event once and hands it to EventRegistry, and
 * the lambdas it passes run later whenever the event fires. spawnFalling and COLORS are shared
 * helpers used by several of those lambdas.
 */
package net.telrelin.event.impl.basic;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.Set;

import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * More basic-tier entries — scale chaos, gravity, reach, funny looks, particle effects and
 * a few gimmicks.
 */
final class BasicChaosEvents {
    private BasicChaosEvents() {}

    /**
     * Marker key that must match between PlayerUtil.mark on apply and PlayerUtil.removeMarked on
     * remove, or the potato would never be found again.
     */
    private static final String HOT_POTATO = "telrelin_hot_potato";

    /**
     * Every attribute event in this file shares the same 45 to 75 second duration range.
     */
    private static void attribute(String path, Polarity polarity, Set<String> tags, AttributeEvent.Change... changes) {
        EventRegistry.register(new AttributeEvent(path, polarity, 45, 75, tags, changes));
    }

    static void register() {
        // --- Scale chaos -----------------------------------------------------

        attribute("shrink", Polarity.MIXED, Set.of("scale"),
                AttributeEvent.add(Attributes.SCALE, -0.5));
        // Scale goes from 1 to 2, and the extra step height lets the larger body climb taller
        // ledges.
        attribute("giant", Polarity.MIXED, Set.of("scale"),
                AttributeEvent.add(Attributes.SCALE, 1.0),
                AttributeEvent.add(Attributes.STEP_HEIGHT, 0.5));

        // --- Gravity & movement ----------------------------------------------

        attribute("moon_gravity", Polarity.MIXED, Set.of("gravity"),
                AttributeEvent.multiply(Attributes.GRAVITY, -0.8),
                AttributeEvent.add(Attributes.SAFE_FALL_DISTANCE, 10));
        // A multiplier of 1.0 adds the base value again, doubling gravity.
        attribute("heavy_gravity", Polarity.NEGATIVE, Set.of("gravity"),
                AttributeEvent.multiply(Attributes.GRAVITY, 1.0));

        attribute("long_arms", Polarity.POSITIVE, Set.of("reach"),
                AttributeEvent.add(Attributes.BLOCK_INTERACTION_RANGE, 4),
                AttributeEvent.add(Attributes.ENTITY_INTERACTION_RANGE, 3));
        attribute("short_arms", Polarity.NEGATIVE, Set.of("reach"),
                AttributeEvent.add(Attributes.BLOCK_INTERACTION_RANGE, -2),
                AttributeEvent.add(Attributes.ENTITY_INTERACTION_RANGE, -1.5));

        attribute("mountain_goat", Polarity.POSITIVE, Set.of("step"),
                AttributeEvent.add(Attributes.STEP_HEIGHT, 0.6));
        attribute("rubber_legs", Polarity.POSITIVE, Set.of("fall"),
                AttributeEvent.add(Attributes.SAFE_FALL_DISTANCE, 10));

        attribute("unmovable", Polarity.POSITIVE, Set.of("knockback"),
                AttributeEvent.add(Attributes.KNOCKBACK_RESISTANCE, 1.0));

        // Doubles the base block break speed.
        attribute("efficient_miner", Polarity.POSITIVE, Set.of("mining"),
                AttributeEvent.multiply(Attributes.BLOCK_BREAK_SPEED, 1.0));

        // Eight health points equal four extra hearts; fragile_body below takes the same amount
        // away.
        attribute("vigor", Polarity.POSITIVE, Set.of("health"),
                AttributeEvent.add(Attributes.MAX_HEALTH, 8));
        attribute("fragile_body", Polarity.NEGATIVE, Set.of("health"),
                AttributeEvent.add(Attributes.MAX_HEALTH, -8));

        attribute("bouncy", Polarity.MIXED, Set.of("jump"),
                AttributeEvent.add(Attributes.JUMP_STRENGTH, 0.5),
                AttributeEvent.add(Attributes.SAFE_FALL_DISTANCE, 6));

        // Removes half of the base attack speed.
        attribute("tired_arms", Polarity.NEGATIVE, Set.of("attack"),
                AttributeEvent.multiply(Attributes.ATTACK_SPEED, -0.5));

        // --- Rain gimmicks ---------------------------------------------------

        EventRegistry.register(new RainEvent("chicken_rain", Polarity.MIXED, 15, 6,
                (level, pos) -> spawnFalling(level, EntityType.CHICKEN, pos)));
        EventRegistry.register(new RainEvent("pig_rain", Polarity.MIXED, 12, 10,
                (level, pos) -> spawnFalling(level, EntityType.PIG, pos)));
        EventRegistry.register(new RainEvent("fish_rain", Polarity.MIXED, 15, 4, (level, pos) -> {
            // Picks one of the four fish with equal odds.
            var fish = switch (level.getRandom().nextInt(4)) {
                case 0 -> Items.COD;
                case 1 -> Items.SALMON;
                case 2 -> Items.TROPICAL_FISH;
                default -> Items.PUFFERFISH;
            };
            // Fish arrive as item entities, not live mobs.
            level.addFreshEntity(new ItemEntity(level, pos.x, pos.y, pos.z, new ItemStack(fish)));
        }));

        // --- Particle shows --------------------------------------------------

        EventRegistry.register(new TimedPlayerEvent("disco", Tier.BASIC, Polarity.MIXED,
                20, 20, Set.of("sound"))
                .onTick((inst, player, ticks) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // Every third tick a burst of 12 dust particles in a random palette colour is
                    // spread around the player's torso.
                    if (ticks % 3 == 0) {
                        int color = COLORS[level.getRandom().nextInt(COLORS.length)];
                        level.sendParticles(
                                new DustParticleOptions(Vec3.fromRGB24(color).toVector3f(), 1.5f),
                                player.getX(), player.getY() + 1, player.getZ(),
                                12, 2.5, 1.5, 2.5, 0);
                    }
                    // Every fifth tick a note plays at a random pitch between 0.5 and 2.0.
                    if (ticks % 5 == 0) {
                        WorldUtil.playSoundTo(player, SoundEvents.NOTE_BLOCK_BIT, Vec3.ZERO,
                                0.8f, 0.5f + level.getRandom().nextFloat() * 1.5f);
                    }
                }));

        EventRegistry.register(new TimedPlayerEvent("particle_trail", Tier.BASIC, Polarity.MIXED,
                60, 60, Set.of())
                .onTick((inst, player, ticks) -> {
                    // Runs on even ticks only, dropping two particles at the player's feet.
                    if (ticks % 2 != 0) return;
                    ServerLevel level = PlayerUtil.level(player);
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            player.getX(), player.getY() + 0.1, player.getZ(),
                            2, 0.2, 0, 0.2, 0);
                }));

        // --- One-shot fun ----------------------------------------------------

        EventRegistry.register(new PlayerActionEvent("fireworks_party", Tier.BASIC, Polarity.MIXED,
                Set.of(), (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            // Six rockets, each with a random shape and two colours picked from COLORS (which may
            // be the same), no fade colours, and both trail and twinkle enabled.
            for (int i = 0; i < 6; i++) {
                ItemStack firework = new ItemStack(Items.FIREWORK_ROCKET);
                FireworkExplosion explosion = new FireworkExplosion(
                        FireworkExplosion.Shape.values()[ctx.random().nextInt(FireworkExplosion.Shape.values().length)],
                        IntList.of(COLORS[ctx.random().nextInt(COLORS.length)],
                                COLORS[ctx.random().nextInt(COLORS.length)]),
                        IntList.of(), true, true);
                firework.set(DataComponents.FIREWORKS,
                        new Fireworks(1 + ctx.random().nextInt(2), List.of(explosion)));
                level.addFreshEntity(new FireworkRocketEntity(level,
                        player.getX() + ctx.random().nextGaussian() * 4,
                        player.getY(),
                        player.getZ() + ctx.random().nextGaussian() * 4, firework));
            }
        }));

        // Classic name-tag prank: Dinnerbone renders mobs upside down.
        EventRegistry.register(new PlayerActionEvent("dinnerbone", Tier.BASIC, Polarity.MIXED,
                Set.of(), (player, ctx) -> {
            for (LivingEntity entity : WorldUtil.nearby(PlayerUtil.level(player), player.position(),
                    16, LivingEntity.class)) {
                // Players are left alone; every other living entity within 16 blocks has its
                // custom name overwritten, replacing any name it already had.
                if (entity instanceof ServerPlayer) continue;
                entity.setCustomName(Component.literal("Dinnerbone"));
            }
        }));

        EventRegistry.register(new PlayerActionEvent("mob_hats", Tier.BASIC, Polarity.MIXED,
                Set.of(), (player, ctx) -> {
            for (Mob mob : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 16, Mob.class)) {
                // Only mobs with an empty head slot get a pumpkin, so existing helmets are kept.
                if (mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                    mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
                }
            }
        }));

        // --- Items -----------------------------------------------------------

        // Hot potato: you carry a baked potato; if you're still holding it when the timer ends,
        // it blows up. Drop it to get rid of it.
        EventRegistry.register(new TimedPlayerEvent("hot_potato", Tier.BASIC, Polarity.MIXED,
                30, 30, Set.of("potato"))
                .onApply((inst, player) -> {
                    ItemStack potato = PlayerUtil.mark(new ItemStack(Items.BAKED_POTATO), HOT_POTATO);
                    potato.set(DataComponents.CUSTOM_NAME,
                            ChaosText.tr("item.telrelin.hot_potato").withStyle(ChatFormatting.RED));
                    PlayerUtil.giveOrDrop(player, potato);
                })
                .onRemove((inst, player) -> {
                    // removeMarked returns how many marked potatoes were taken from the player;
                    // zero means it was dropped in time.
                    int held = PlayerUtil.removeMarked(player, HOT_POTATO);
                    if (held > 0) {
                        ServerLevel level = PlayerUtil.level(player);
                        // Small explosion that does not break blocks.
                        level.explode(null, player.getX(), player.getY(), player.getZ(),
                                1.5f, Level.ExplosionInteraction.NONE);
                        player.sendSystemMessage(ChaosText.tr("telrelin.hot_potato.boom").withStyle(ChatFormatting.RED));
                    } else {
                        player.sendSystemMessage(ChaosText.tr("telrelin.hot_potato.safe").withStyle(ChatFormatting.GREEN));
                    }
                }));

        // --- Multiplayer gimmicks --------------------------------------------

        // Snowball fight: spawns a few snow golems.
        EventRegistry.register(new SpawnMobsEvent("snowball_fight",
                SpawnMobsEvent.mobs(EntityType.SNOW_GOLEM), 2, 3).localized(false));

        // Swap: pick two random living targets and swap their inventories slot by slot.
        EventRegistry.register(new GlobalActionEvent("swap_inventory_mp", Tier.BASIC, Polarity.MIXED,
                Set.of(), ctx -> {
            // Stream.toList returns an unmodifiable list, so it is copied into an ArrayList that
            // Collections.shuffle can reorder.
            List<ServerPlayer> alive = new java.util.ArrayList<>(ctx.targets().stream()
                    .filter(LivingEntity::isAlive).toList());
            // With fewer than two living targets there is nothing to swap, so the action ends
            // here.
            if (alive.size() < 2) return;
            // Shuffling and taking the first two gives a uniformly random pair.
            java.util.Collections.shuffle(alive, ctx.random());
            Inventory a = alive.get(0).getInventory();
            Inventory b = alive.get(1).getInventory();
            // Only slots present in both inventories are swapped, up to the smaller size.
            for (int i = 0; i < Math.min(a.getContainerSize(), b.getContainerSize()); i++) {
                // The copy of a's stack is taken before a's slot is overwritten, and both sides
                // receive copies so no stack object is shared between players.
                ItemStack temp = a.getItem(i).copy();
                a.setItem(i, b.getItem(i).copy());
                b.setItem(i, temp);
            }
        }).requires(ctx -> ctx.targets().stream().filter(LivingEntity::isAlive).count() >= 2));
    }

    private static void spawnFalling(ServerLevel level, EntityType<? extends Mob> type, Vec3 pos) {
        // create can return null, in which case nothing is spawned.
        Mob mob = type.create(level);
        if (mob == null) return;
        // Placed at the rain position with a random yaw from 0 to 360 degrees and level pitch.
        mob.moveTo(pos.x, pos.y, pos.z, level.getRandom().nextFloat() * 360, 0);
        level.addFreshEntity(mob);
    }

    /**
     * Seven 24-bit RGB colours shared by the disco dust and the firework explosions.
     */
    private static final int[] COLORS = {
            0xFF3B3B, 0xFFB13B, 0xFFF33B, 0x4BFF3B, 0x3BC8FF, 0x6A3BFF, 0xFF3BE1
    };
}
