/*
 * Registers the basic-tier events of this set, grouped as chip rewards, pranks and helpers,
 * through two helpers that wrap EventRegistry.register with Tier.BASIC and an empty set. Instant
 * events run one BiConsumer on the player, while timed events attach onApply, onTick, onRemove or
 * onEnd hooks to a TimedPlayerEvent. Several timed events keep state in instance.data():
 * stuck_in_mud stores block snapshots there and restores them at the end. ButterflyEvent tracks
 * the entity it spawns under a key so the end hook can discard it. register must run for any of
 * these events to exist, since each helper method only registers.
 */
package net.telrelin.event.impl.v12;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import net.chaoscore.economy.Chips;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.mob.PizzaCourierEntity;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.PlayerActionEvent;
import net.telrelin.event.impl.basic.RainEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The v12 basic content: small events covering chips, light pranks, and pint-sized helpers. */
public final class Basic12Events {
    /** Number of fortune translation keys the cookie picks from. */
    static final int FORTUNES = 12;

    /**
     * Private so the class is used only through its static register method.
     */
    private Basic12Events() {
    }

    /**
     * Every instant event in this class goes through here, so each one gets Tier.BASIC and an
     * empty set.
     */
    private static void action(String path, Polarity polarity, BiConsumer<ServerPlayer, EventContext> action) {
        EventRegistry.register(new PlayerActionEvent(path, Tier.BASIC, polarity, Set.of(), action));
    }

    /**
     * The same seconds value is passed for both duration arguments. The registered event is
     * returned so callers can chain onTick, onApply or onEnd on it.
     */
    private static TimedPlayerEvent timed(String path, Polarity polarity, int seconds) {
        return EventRegistry.register(new TimedPlayerEvent(path, Tier.BASIC, polarity, seconds, seconds, Set.of()));
    }

    /**
     * Each group method only registers events, so calling register twice would attempt a second
     * registration of every path.
     */
    public static void register() {
        chips();
        pranks();
        helpers();
    }

    private static void chips() {
        // nextInt(5) yields 0 to 4, so the amount passed to V12.chips ranges from 1 to 5.
        action("chip_find", Polarity.POSITIVE, (player, ctx) ->
                V12.chips(player, 1 + ctx.random().nextInt(5)));

        // Unlike the lambda events, this event is a class of its own and is registered directly.
        EventRegistry.register(new CoinFlipQuest("coin_flip"));

        // Luck lasts 2400 ticks at amplifier 0, on top of a fixed 3 chips.
        action("lucky_penny", Polarity.POSITIVE, (player, ctx) -> {
            PlayerUtil.effect(player, MobEffects.LUCK, 2400, 0);
            V12.chips(player, 3);
        });

        // The refund is a twentieth of Chips.value, with a floor of 3 and the result cast to int.
        // For example, a value of 200 gives 10, and any value under 60 gives 3.
        action("tax_refund", Polarity.POSITIVE, (player, ctx) ->
                V12.chips(player, (int) Math.max(3, Chips.value(player) / 20)));

        /** Give the player a random item from the chip shop's cheap tier. */
        action("free_sample", Polarity.POSITIVE, (player, ctx) -> {
            // Only offers priced at 120 or less are eligible. The filtered list is rebuilt on each
            // run, so edits to EconomyConfig are picked up without reloading this class.
            List<EconomyConfig.Offer> offers =
                    EconomyConfig.get().buy.stream().filter(o -> o.price <= 120).toList();
            // If no offer qualifies, nothing is given.
            if (offers.isEmpty()) {
                return;
            }
            EconomyConfig.Offer offer = offers.get(ctx.random().nextInt(offers.size()));
            // tryParse returns null for a malformed id, which makes the event skip silently
            // instead of throwing.
            ResourceLocation id = ResourceLocation.tryParse(offer.item);
            if (id == null) {
                return;
            }
            // Offers flagged as loot name a loot table rather than an item, and the count is
            // ignored for them.
            if (offer.loot) {
                PlayerUtil.giveLoot(player, ResourceKey.create(Registries.LOOT_TABLE, id));
                return;
            }
            // The item registry falls back to air for unknown ids, so air here means the id did
            // not resolve. A count of zero or less is raised to 1.
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != Items.AIR) {
                PlayerUtil.giveOrDrop(player, new ItemStack(item, Math.max(1, offer.count)));
            }
        });
    }

    private static void pranks() {
        /** Big sneeze: gesundheit particles and a push forward. */
        action("sneeze", Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            Vec3 look = player.getLookAngle();
            // The particles appear one block ahead along the horizontal look vector, at eye
            // height.
            level.sendParticles(ParticleTypes.SNEEZE, player.getX() + look.x,
                    player.getEyeY(), player.getZ() + look.z, 30, 0.2, 0.2, 0.2, 0.1);
            V12.sound(player, SoundEvents.PANDA_SNEEZE, 1.5F, 1.2F);
            // The push adds 0.9 times the look direction horizontally plus a fixed 0.25 upward,
            // keeping the existing velocity.
            player.setDeltaMovement(player.getDeltaMovement().add(look.x * 0.9, 0.25, look.z * 0.9));
            // Player velocity changed on the server reaches the client only when hurtMarked is
            // set, so without this line the push would not be felt.
            player.hurtMarked = true;
        });

        /** Periodic little hops with a belch for company. */
        timed("hiccups", Polarity.NEGATIVE, 20).onTick((instance, player, age) -> {
            // The check runs on ages that are multiples of 20 and passes about one time in three.
            // The hop is also skipped while airborne, so hops cannot stack mid-jump.
            if (age % 20 == 0 && player.getRandom().nextInt(3) == 0 && player.onGround()) {
                player.setDeltaMovement(player.getDeltaMovement().add(0, 0.45, 0));
                player.hurtMarked = true;
                V12.sound(player, SoundEvents.PLAYER_BURP, 1.0F, 1.8F);
            }
        });

        /** Squeaky steps: footfalls ring when you move. */
        timed("squeaky_shoes", Polarity.NEGATIVE, 30).onTick((instance, player, age) -> {
            // The sound plays on every sixth age, only on the ground and only while the squared
            // horizontal speed is at least 0.003. Standing still stays silent.
            if (age % 6 == 0 && player.onGround()
                    && !(player.getDeltaMovement().horizontalDistanceSqr() < 0.003)) {
                // Pitch varies from 1.6 to 2.0 so that repeated steps do not sound identical.
                V12.sound(player, SoundEvents.NOTE_BLOCK_BIT.value(), 0.8F,
                        1.6F + player.getRandom().nextFloat() * 0.4F);
            }
        });

        /** Instant confetti celebration and a little XP tip. */
        action("confetti", Polarity.POSITIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 2.5,
                    player.getZ(), 120, 1.2, 0.6, 1.2, 0.4);
            level.sendParticles(ParticleTypes.FIREWORK, player.getX(), player.getY() + 3.0,
                    player.getZ(), 60, 0.8, 0.8, 0.8, 0.15);
            V12.sound(player, SoundEvents.FIREWORK_ROCKET_TWINKLE, 1.5F, 1.0F);
            // This is the only lasting reward in confetti; the rest is particles and sound.
            player.giveExperiencePoints(25);
        });

        /** Clown nose: you glow and every hurt makes a honk. */
        EventRegistry.register(new TimedPlayerEvent("clown_nose", Tier.BASIC, Polarity.NEGATIVE,
                30, 30, Set.of()) {
            // The honk fires on every damage callback, whatever the source or amount.
            @Override
            public void onPlayerDamaged(EventInstance instance, ServerPlayer player,
                                        DamageSource source, float amount) {
                V12.sound(player, SoundEvents.NOTE_BLOCK_DIDGERIDOO.value(), 1.5F, 1.4F);
            }
        }.onApply((instance, player) ->
                PlayerUtil.effect(player, MobEffects.GLOWING, 600, 0))
         .onRemove((instance, player) -> player.removeEffect(MobEffects.GLOWING)));

        /** Bird poop: a chicken above, sticky blindness below. */
        action("bird_poop", Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            Entity chicken = EntityType.CHICKEN.create(level);
            // The chicken spawns 5 blocks above the player only when that block is air, so it is
            // never placed inside terrain. The particles and effects apply either way.
            if (chicken != null && level.getBlockState(player.blockPosition().above(5)).isAir()) {
                chicken.moveTo(player.getX(), player.getY() + 5, player.getZ(), 0, 0);
                level.addFreshEntity(chicken);
            }
            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            ParticleTypes.BLOCK, Blocks.WHITE_CONCRETE_POWDER.defaultBlockState()),
                    player.getX(), player.getEyeY() + 0.3, player.getZ(), 30, 0.2, 0.1, 0.2, 0.1);
            V12.sound(player, SoundEvents.SLIME_SQUISH_SMALL, 1.5F, 1.2F);
            // Blindness lasts 40 ticks and slowness 80 ticks, so the player stays slowed after
            // sight returns.
            PlayerUtil.effect(player, MobEffects.BLINDNESS, 40, 0);
            PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 80, 0);
        });

        /** Stuck in mud: the ground under your feet oozes for ten seconds. */
        timed("stuck_in_mud", Polarity.NEGATIVE, 10).onApply((instance, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            BlockPos below = player.blockPosition().below();
            // The loop covers the 3 by 3 square under the player, and only blocks that
            // V12.swappable accepts are changed.
            for (BlockPos pos : BlockPos.betweenClosed(below.offset(-1, 0, -1), below.offset(1, 0, 1))) {
                if (V12.swappable(level, pos)) {
                    // betweenClosed reuses one mutable position across iterations, so immutable()
                    // is needed before the position is stored. instance.data() is the same
                    // compound that onEnd passes to BlockSnapshot.restoreAll.
                    V12.swap(level, pos.immutable(), Blocks.MUD.defaultBlockState(),
                            instance.data());
                }
            }
            // Slowness amplifier 2 for 200 ticks matches the 10-second duration.
            PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 200, 2);
        }).onEnd((instance, server) -> BlockSnapshot.restoreAll(instance.data(), server));

        /** Frog shower: a short-lived drizzle of slow-falling frogs. */
        EventRegistry.register(new RainEvent("frog_rain", Polarity.NEGATIVE, 20, 8, (level, pos) -> {
            // create can return null, in which case this drop is skipped and the rain continues.
            Mob frog = EntityType.FROG.create(level);
            if (frog == null) {
                return;
            }
            // Each frog gets a random yaw. Slow falling lasts 400 ticks, so the frogs survive the
            // landing.
            frog.moveTo(pos.x, pos.y, pos.z, level.getRandom().nextFloat() * 360.0F, 0);
            frog.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0));
            level.addFreshEntity(frog);
        }));

        /** Pocket sand: blinds you and churns up a dust cloud. */
        action("pocket_sand", Polarity.NEGATIVE, (player, ctx) -> {
            PlayerUtil.level(player).sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            ParticleTypes.FALLING_DUST, Blocks.SAND.defaultBlockState()),
                    player.getX(), player.getEyeY(), player.getZ(), 60, 0.4, 0.3, 0.4, 0.05);
            V12.sound(player, SoundEvents.SAND_BREAK, 1.5F, 1.0F);
            PlayerUtil.effect(player, MobEffects.BLINDNESS, 60, 0);
        });

        /** Speed bumps: occasionally oops-footed while sprinting. */
        timed("speed_bump", Polarity.NEGATIVE, 20).onTick((instance, player, age) -> {
            // While sprinting, there is a 1 in 40 chance per tick callback of tripping.
            if (player.isSprinting() && player.getRandom().nextInt(40) == 0) {
                player.setSprinting(false);
                // Horizontal velocity drops to 10 percent while vertical velocity is kept.
                // Slowness amplifier 3 for 20 ticks briefly stops acceleration.
                player.setDeltaMovement(player.getDeltaMovement().multiply(0.1, 1.0, 0.1));
                player.hurtMarked = true;
                PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 20, 3);
                V12.sound(player, SoundEvents.ARMOR_EQUIP_LEATHER.value(), 1.0F, 0.6F);
                V12.actionBar(player, "telrelin.speed_bump.trip", ChatFormatting.YELLOW);
            }
        });

        /** Wet dog treatment: instant shake-off. */
        action("wet_dog", Polarity.NEGATIVE, (player, ctx) -> {
            // Despite its negative polarity, this event puts out any fire on the player.
            player.clearFire();
            PlayerUtil.level(player).sendParticles(ParticleTypes.SPLASH,
                    player.getX(), player.getY() + 1.0, player.getZ(), 80, 0.5, 0.6, 0.5, 0.2);
            V12.sound(player, SoundEvents.WOLF_SHAKE, 1.5F, 1.0F);
        });
    }

    private static void helpers() {
        action("pizza_delivery", Polarity.POSITIVE, (player, ctx) -> {
            // 8 and 14 are passed to V12.spawnNear. When spawning fails, the result is null and no
            // customer is set.
            PizzaCourierEntity courier = V12.spawnNear(player, ChaosEntities.PIZZA_COURIER,
                    8, 14, ctx.random());
            if (courier != null) {
                courier.setCustomer(player.getUUID());
            }
        });

        action("turtle_friend", Polarity.POSITIVE, (player, ctx) -> {
            // Two baby turtles are spawned, with persistence required. Their name keys take
            // suffixes 0 and 1, giving name0 and name1.
            for (int i = 0; i < 2; i++) {
                Mob turtle = net.telrelin.util.WorldUtil.spawnFriendly(player, EntityType.TURTLE,
                        t -> {
                            t.setBaby(true);
                            t.setPersistenceRequired();
                        });
                // A failed spawn skips only the naming of that turtle; the loop still tries the
                // second one.
                if (turtle != null) {
                    turtle.setCustomName(net.telrelin.util.ChaosText.tr(
                            "telrelin.turtle_friend.name" + i));
                }
            }
        });

        EventRegistry.register(new ButterflyEvent("butterfly"));

        /** Fortune cookie: a named treat plus a random fortune. */
        action("fortune_cookie", Polarity.POSITIVE, (player, ctx) -> {
            ItemStack cookie = new ItemStack(Items.COOKIE);
            cookie.set(DataComponents.CUSTOM_NAME,
                    net.telrelin.util.ChaosText.tr("telrelin.fortune_cookie.item"));
            PlayerUtil.giveOrDrop(player, cookie);
            // nextInt(FORTUNES) yields 0 to 11, so translation keys fortune.0 through fortune.11
            // must exist. Raising FORTUNES requires adding keys.
            V12.say(player, "telrelin.fortune." + ctx.random().nextInt(FORTUNES),
                    ChatFormatting.LIGHT_PURPLE);
            PlayerUtil.effect(player, MobEffects.LUCK, 1200, 0);
        });
    }

    /** Pet butterflies that follow their owner for a while and are removed when the event ends. */
    static class ButterflyEvent extends TimedPlayerEvent {
        ButterflyEvent(String path) {
            // The duration is 120 seconds for both duration arguments.
            super(path, Tier.BASIC, Polarity.POSITIVE, 120, 120, Set.of());
            onApply((instance, player) -> {
                // This uses a fresh java.util.Random rather than the event context's random, and
                // exactly one butterfly is spawned per apply.
                net.telrelin.entity.mob.ButterflyEntity butterfly =
                        V12.spawnNear(player, net.telrelin.entity.ChaosEntities.BUTTERFLY,
                                1, 3, new java.util.Random());
                if (butterfly == null) {
                    return;
                }
                // The position from spawnNear is overwritten, placing the butterfly 2 blocks above
                // the player.
                butterfly.setPos(player.getX(), player.getY() + 2, player.getZ());
                butterfly.setOwner(player.getUUID());
                // Tracking under "butterflies" is what lets the onEnd hook find and discard the
                // butterfly later.
                EpicEvent.track(instance, "butterflies", butterfly);
            });
            onEnd((instance, server) ->
                    EpicEvent.forEachTracked(instance, "butterflies", server, V12::discard));
        }
    }
}
