/*
 * Registers a batch of basic-tier chaos events through the V18 builders: timed events with apply,
 * tick, remove and end hooks, flag events, one attribute event and one instant action. Changes
 * that must be undone keep their state in NBT, either in the instance data or in the per-player
 * compound from Basic18Effects.data, which is written on apply and read back on removal or end.
 * Attribute changes go through modifier and removeModifier, which both build the key "event/" plus
 * an id, so removing with the same id undoes exactly what was added. Tick hooks throttle
 * themselves by testing age against a period.
 */
package net.telrelin.event.impl.v18;

import java.util.List;
import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.AttributeEvent;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Basic-tier chaos events. */
final class Basic18Chaos {
    /**
     * Marker written onto chaos_hand items so they can be found and cleared later, and so that a
     * marked item in the hand is never stashed as the player's real item.
     */
    private static final String CHAOS_ITEM = "telrelin_chaos_hand";

    /**
     * Pool for chaos_hand; an index is drawn uniformly, so each of the 15 items has a one in 15
     * chance.
     */
    private static final List<Item> CHAOS_ITEMS = List.of(
            Items.STICK, Items.FISHING_ROD, Items.DIAMOND_SWORD, Items.FEATHER, Items.CAKE,
            Items.TORCH, Items.GOLDEN_SHOVEL, Items.BONE, Items.SNOWBALL, Items.EGG,
            Items.WOODEN_HOE, Items.TRIDENT, Items.SHEARS, Items.FLINT_AND_STEEL, Items.LEAD);

    private Basic18Chaos() {
    }

    /**
     * Because addOrUpdateTransientModifier replaces a modifier that has the same key, calling this
     * again with the same id swaps the value rather than stacking it. Entities without the
     * attribute are skipped quietly.
     */
    static void modifier(LivingEntity entity, Holder<Attribute> attribute, String id,
                                  double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.addOrUpdateTransientModifier(
                    new AttributeModifier(TelreLin.id("event/" + id), amount, operation));
        }
    }

    /**
     * Must be given the same id string that was passed to modifier, since the key is rebuilt the
     * same way.
     */
    static void removeModifier(LivingEntity entity, Holder<Attribute> attribute, String id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(TelreLin.id("event/" + id));
        }
    }

    /** Randomizes one modifier to a new value every period ticks. */
    private static void roulette(String id, int seconds, int period, Holder<Attribute> attribute,
                                 double min, double max, AttributeModifier.Operation op) {
        // On each tick whose age is a multiple of period, a value is drawn uniformly from min up
        // to max and replaces the last one. For speed_roulette with a draw of 0.4, the value is
        // -0.5 + 0.4 × 1.5 = 0.1, which is +10% speed under ADD_MULTIPLIED_TOTAL.
        V18.timed(id, Tier.BASIC, Polarity.MIXED, seconds)
                .onTick((i, p, age) -> {
                    if (age % period != 0) {
                        return;
                    }
                    double value = min + p.getRandom().nextDouble() * (max - min);
                    modifier(p, attribute, id, value, op);
                    if (attribute == Attributes.GRAVITY) {
                        // Extra fall safety while gravity is altered.
                        modifier(p, Attributes.SAFE_FALL_DISTANCE, id + "_fall", 10.0,
                                AttributeModifier.Operation.ADD_VALUE);
                    }
                    // Pitch rises in step with the value: 0.6 at min and nearly 1.6 at max. The
                    // 0.1 speed example gives (0.1 + 0.5) / 1.5 = 0.4, so the pitch is 1.0.
                    V18.sound(p, SoundEvents.CHICKEN_EGG, 0.6f, 0.6f + (float) ((value - min) / (max - min)));
                })
                .onRemove((i, p) -> {
                    // Both removals run for every roulette; the non-gravity roulettes never add
                    // the "_fall" modifier, so that second removal finds nothing to remove for
                    // them.
                    removeModifier(p, attribute, id);
                    removeModifier(p, Attributes.SAFE_FALL_DISTANCE, id + "_fall");
                });
    }

    static void register() {
        // Flag event lasting 90 seconds that sets the named "glass_cannon" flag.
        V18.flag("glass_cannon", Tier.BASIC, Polarity.MIXED, 90, "glass_cannon");

        V18.timed("tiny_mobs", Tier.BASIC, Polarity.MIXED, 120)
                .onApply((i, p) -> {
                    // The UUIDs of shrunk mobs are kept in the instance data because onEnd gets
                    // only the server, not the player. The mobs are then found again by UUID.
                    ListTag list = Nbt.list(i.data(), "tiny");
                    for (Mob mob : WorldUtil.nearby(PlayerUtil.level(p), p.position(), 24, Mob.class)) {
                        // A -0.5 ADD_MULTIPLIED_TOTAL modifier halves each mob's scale.
                        modifier(mob, Attributes.SCALE, "tiny_mobs", -0.5,
                                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                        list.add(StringTag.valueOf(mob.getUUID().toString()));
                    }
                    i.data().put("tiny", list);
                })
                .onEnd((i, server) -> {
                    ListTag list = Nbt.list(i.data(), "tiny");
                    for (int k = 0; k < list.size(); k++) {
                        java.util.UUID id;
                        try {
                            // Entries that do not parse as a UUID are skipped rather than aborting
                            // the whole cleanup.
                            id = java.util.UUID.fromString(Nbt.getString(list, k, ""));
                        } catch (IllegalArgumentException ignored) {
                            continue;
                        }

                        // Every level is searched, because a mob may have changed dimension since
                        // it was shrunk.
                        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                            if (level.getEntity(id) instanceof LivingEntity living) {
                                removeModifier(living, Attributes.SCALE, "tiny_mobs");
                            }
                        }
                    }
                });

        V18.timed("personal_cloud", Tier.BASIC, Polarity.MIXED, 120)
                .onTick((i, p, age) -> {
                    var level = PlayerUtil.level(p);
                    // Particles spawn every other tick about three blocks above the player. Fire
                    // is cleared on every tick, so burning stops while the cloud lasts.
                    if (age % 2 == 0) {
                        level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 3.2, p.getZ(), 4, 0.8, 0.1, 0.8, 0);
                        level.sendParticles(ParticleTypes.FALLING_WATER, p.getX(), p.getY() + 3.0, p.getZ(), 6, 0.6, 0.1, 0.6, 0);
                    }
                    p.clearFire();
                    if (age % 40 == 0) {
                        // Every 40 ticks the player gets 45 ticks of slowness, 5 more than the
                        // gap, so the effect never lapses between refreshes.
                        net.telrelin.util.PlayerUtil.effect(p, net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 45, 0);
                        // Scans a 7×3×7 box around the player. Each crop in it has a one in three
                        // chance of a bone-meal growth step. immutable() copies the position
                        // because betweenClosed hands back one mutable position that it reuses.
                        for (var pos : net.minecraft.core.BlockPos.betweenClosed(p.blockPosition().offset(-3, -1, -3), p.blockPosition().offset(3, 1, 3))) {
                            if (level.getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.CropBlock
                                    && p.getRandom().nextInt(3) == 0) {
                                net.minecraft.world.item.BoneMealItem.growCrop(
                                        new ItemStack(Items.BONE_MEAL), level, pos.immutable());
                            }
                        }
                    }
                });

        V18.timed("vampire", Tier.BASIC, Polarity.MIXED, 180)
                .onTick((i, p, age) -> {
                    if (age % 20 != 0) {
                        return;
                    }
                    var level = PlayerUtil.level(p);
                    // Sunlight needs daytime, open sky above the player's head and no rain. Checks
                    // run every 20 ticks and the effects last 30 ticks, so they overlap and stay
                    // active.
                    boolean sun = Basic18Mobs.isDay(level)
                            && level.canSeeSky(p.blockPosition().above()) && !level.isRaining();
                    if (sun) {
                        net.telrelin.util.PlayerUtil.effect(p, net.minecraft.world.effect.MobEffects.WEAKNESS, 30, 0);
                        if (age % 100 == 0) {
                            // Fire damage lands only on every fifth check, that is every 100
                            // ticks, one point at a time.
                            p.hurt(level.damageSources().inFire(), 1.0f);
                        }
                    } else {
                        net.telrelin.util.PlayerUtil.effect(p, net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 30, 0);
                        net.telrelin.util.PlayerUtil.effect(p, net.minecraft.world.effect.MobEffects.REGENERATION, 30, 0);
                    }
                });

        V18.timed("bouncy_mobs", Tier.BASIC, Polarity.MIXED, 60)
                .onTick((i, p, age) -> {
                    if (age % 10 != 0) {
                        return;
                    }
                    for (var mob : WorldUtil.nearby(PlayerUtil.level(p), p.position(), 16, Mob.class)) {
                        if (mob.onGround()) {
                            // Every 10 ticks, grounded mobs within 16 blocks get an upward push of
                            // 0.7.
                            mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.7, 0));

                            // Clears the fall distance built up before the launch.
                            mob.resetFallDistance();
                        }
                    }
                });

        V18.timed("role_reversal", Tier.BASIC, Polarity.MIXED, 60)
                .onTick((i, p, age) -> {
                    if (age % 10 != 0) {
                        return;
                    }
                    var level = PlayerUtil.level(p);
                    for (Mob mob : WorldUtil.nearby(level, p.position(), 16, Mob.class)) {
                        // Mobs marked Enemy lose the player as their target. Other animals walk
                        // toward the player at speed 1.4.
                        if (mob instanceof net.minecraft.world.entity.monster.Enemy) {
                            // Hostile mobs drop the player as their target.
                            if (mob.getTarget() == p) {
                                mob.setTarget(null);
                            }
                        } else if (mob instanceof Animal animal) {
                            animal.getNavigation().moveTo(p, 1.4);
                            // Squared distance 2.5 is about 1.58 blocks. The age % 20 test sits
                            // inside the every-10-ticks branch, so a nearby animal strikes on only
                            // half of those checks.
                            if (animal.distanceToSqr(p) < 2.5 && age % 20 == 0) {
                                p.hurt(level.damageSources().mobAttack(animal), 1.0f); // animals got angry
                                level.sendParticles(ParticleTypes.ANGRY_VILLAGER, animal.getX(), animal.getEyeY() + 0.3, animal.getZ(), 1, 0, 0, 0, 0);
                            }
                        }
                    }
                });

        V18.timed("ghost_walk", Tier.BASIC, Polarity.MIXED, 30)
                .onApply((i, p) -> {
                    CompoundTag data = Basic18Effects.data(i, p);
                    // The guard keeps a second apply from overwriting the saved mode with
                    // SPECTATOR, which would leave the player stuck in spectator after removal.
                    if (data.contains("mode")) {
                        return;
                    }
                    data.putString("mode", p.gameMode.getGameModeForPlayer().getName());
                    data.putDouble("x", p.getX());
                    data.putDouble("y", p.getY());
                    data.putDouble("z", p.getZ());
                    data.putString("dim", p.level().dimension().location().toString());
                    p.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
                })
                .onRemove((i, p) -> {
                    CompoundTag data = Basic18Effects.data(i, p);
                    if (!data.contains("mode")) {
                        return;
                    }
                    var server = p.level().getServer();
                    // The dimension is read back from its saved id. If no such level exists, the
                    // player's current level is used.
                    var level = server.getLevel(net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.DIMENSION,
                            net.minecraft.resources.ResourceLocation.parse(Nbt.getString(data, "dim", "minecraft:overworld"))));
                    if (level == null) {
                        level = PlayerUtil.level(p);
                    }
                    p.teleportTo(level, Nbt.getDouble(data, "x", p.getX()),
                            Nbt.getDouble(data, "y", p.getY()), Nbt.getDouble(data, "z", p.getZ()),
                            p.getYRot(), p.getXRot());
                    // The saved mode name is parsed with SURVIVAL as the fallback. Removing "mode"
                    // afterwards makes any later remove call a no-op through the guard above.
                    p.setGameMode(net.minecraft.world.level.GameType.byName(
                            Nbt.getString(data, "mode", "survival"), net.minecraft.world.level.GameType.SURVIVAL));
                    data.remove("mode");
                });

        // Size is added directly to scale every 300 ticks. Speed is multiplied every 200 ticks.
        // Gravity is multiplied by a factor from -0.7 to +1.5 every 300 ticks and also adds ten
        // blocks of safe fall distance.
        roulette("size_roulette", 120, 300, Attributes.SCALE, -0.5, 1.0,
                AttributeModifier.Operation.ADD_VALUE);
        roulette("speed_roulette", 120, 200, Attributes.MOVEMENT_SPEED, -0.5, 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        roulette("gravity_roulette", 120, 300, Attributes.GRAVITY, -0.7, 1.5,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        V18.timed("effect_roulette", Tier.BASIC, Polarity.MIXED, 120)
                .onTick((i, p, age) -> {
                    // Every 400 ticks a new effect is drawn from the whole effect registry, minus
                    // the five excluded ones. The list is rebuilt on each draw, and the chosen
                    // effect lasts 300 ticks at level 0.
                    if (age % 400 != 0) {
                        return;
                    }
                    // Skip instant damage, wither and the omen effects.
                    List<Holder<MobEffect>> effects = BuiltInRegistries.MOB_EFFECT.holders()
                            .map(h -> (Holder<MobEffect>) h)
                            .filter(h -> !h.is(MobEffects.HARM) && !h.is(MobEffects.WITHER)
                                    && !h.is(MobEffects.BAD_OMEN) && !h.is(MobEffects.RAID_OMEN)
                                    && !h.is(MobEffects.TRIAL_OMEN))
                            .toList();
                    net.telrelin.util.PlayerUtil.effect(p, effects.get(p.getRandom().nextInt(effects.size())), 300, 0);
                });

        V18.timed("chaos_hand", Tier.BASIC, Polarity.MIXED, 90)
                .onApply((i, p) -> {
                    CompoundTag data = Basic18Effects.data(i, p);
                    ItemStack main = p.getMainHandItem();
                    // A non-empty hand item is saved to NBT and the hand is emptied, so chaos
                    // items can take its place. An item that already carries the marker is left as
                    // it is, so it is never stored as the real one.
                    if (!main.isEmpty() && !PlayerUtil.isMarked(main, CHAOS_ITEM)) {
                        data.put("held", PlayerUtil.saveStack(p.level().getServer(), main.copy()));
                        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    }
                })
                .onTick((i, p, age) -> {
                    if (age % 600 != 0) {
                        return;
                    }
                    // The old chaos item is cleared before a new one is handed out every 600
                    // ticks, so at most one marked item comes from each draw.
                    PlayerUtil.removeMarked(p, CHAOS_ITEM);
                    ItemStack chaos = PlayerUtil.mark(
                            new ItemStack(CHAOS_ITEMS.get(p.getRandom().nextInt(CHAOS_ITEMS.size()))), CHAOS_ITEM);
                    if (p.getMainHandItem().isEmpty()) {
                        p.setItemInHand(InteractionHand.MAIN_HAND, chaos);
                    } else {
                        PlayerUtil.giveOrDrop(p, chaos); // never destroy what is in the hand
                    }
                    V18.sound(p, SoundEvents.ILLUSIONER_MIRROR_MOVE, 0.8f, 1.4f);
                })
                .onRemove((i, p) -> {
                    // Marked items are cleared first, so the main hand is usually empty again when
                    // the saved item is restored. If the hand is still occupied, the saved item
                    // goes to the inventory or the ground.
                    PlayerUtil.removeMarked(p, CHAOS_ITEM);
                    CompoundTag data = Basic18Effects.data(i, p);
                    if (data.contains("held")) {
                        ItemStack held = PlayerUtil.loadStack(p.level().getServer(), data.get("held"));
                        data.remove("held");
                        if (p.getMainHandItem().isEmpty()) {
                            p.setItemInHand(InteractionHand.MAIN_HAND, held);
                        } else {
                            PlayerUtil.giveOrDrop(p, held);
                        }
                    }
                });

        V18.flag("teleport_punch", Tier.BASIC, Polarity.MIXED, 90, "teleport_punch");
        // Attribute event that adds 3.0 attack knockback.
        EventRegistry.register(new AttributeEvent("home_run", Polarity.MIXED, 90, 90,
                Set.of("knockback"), AttributeEvent.add(Attributes.ATTACK_KNOCKBACK, 3.0)));
        V18.flag("explosive_arrows", Tier.BASIC, Polarity.MIXED, 120, "explosive_arrows");

        V18.action("health_swap", Tier.BASIC, Polarity.MIXED, (p, c) -> {
            float health = p.getHealth();
            int hunger = p.getFoodData().getFoodLevel();
            // Health and food level trade places, each clamped. With health 7.6, food 18 and max
            // health 20, health becomes 18 and food becomes round(7.6) = 8. The floor of 1 keeps a
            // player with zero food from dropping to zero health.
            p.setHealth(Math.max(1, Math.min(p.getMaxHealth(), hunger)));
            p.getFoodData().setFoodLevel(Math.max(0, Math.min(20, Math.round(health))));
            V18.sound(p, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.5f);
        });

        V18.timed("floaty_mobs", Tier.BASIC, Polarity.MIXED, 30)
                .onTick((i, p, age) -> {
                    if (age % 40 != 0) {
                        return;
                    }
                    for (Mob mob : WorldUtil.nearby(PlayerUtil.level(p), p.position(), 16, Mob.class)) {
                        // Levitation lasts 50 ticks and is renewed every 40, so mobs within 16
                        // blocks stay aloft for the whole event.
                        mob.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 50, 0));
                    }
                });

        V18.flag("topsy_turvy", Tier.BASIC, Polarity.MIXED, 30, "topsy")
                .onRemove((inst, p) -> {
                    // When the event ends the TOPSY flag is cleared and 100 ticks of nausea
                    // follow.
                    PlayerFlags.clear(p, V18Hooks.TOPSY);
                    PlayerUtil.effect(p, MobEffects.CONFUSION, 100, 0);
                });

        // Nearby animals copy the player's jumps.
        V18.timed("copycat_animals", Tier.BASIC, Polarity.MIXED, 60)
                .onTick((i, p, age) -> {
                    CompoundTag data = Basic18Effects.data(i, p);
                    // The previous tick's ground state is stored so that only the first airborne
                    // tick of a jump triggers, which is leaving the ground with upward speed above
                    // 0.2. It defaults to true so the very first tick can count.
                    boolean grounded = Nbt.getBoolean(data, "ground", true);
                    data.putBoolean("ground", p.onGround());
                    if (!grounded || p.onGround() || p.getDeltaMovement().y <= 0.2) {
                        return;
                    }

                    for (Animal animal : WorldUtil.nearby(PlayerUtil.level(p), p.position(), 12, Animal.class)) {
                        if (animal.onGround()) {
                            // Only animals on the ground get the 0.5 upward push, but every animal
                            // within 12 blocks turns to look at the player.
                            animal.setDeltaMovement(animal.getDeltaMovement().add(0, 0.5, 0));
                        }
                        animal.getLookControl().setLookAt(p);
                    }
                });

        // Keeps the pacifist flag set and makes nearby mobs drop the player as target.
        V18.flag("pacifist", Tier.BASIC, Polarity.MIXED, 60, "pacifist")
                .onTick((i, p, age) -> {
                    // The flag is refreshed with 40 on every tick, so it stays set throughout the
                    // event, even between the target sweeps that run every 10 ticks.
                    PlayerFlags.set(p, V18Hooks.PACIFIST, 40);
                    if (age % 10 != 0) {
                        return;
                    }

                    for (Mob mob : WorldUtil.nearby(PlayerUtil.level(p), p.position(), 24, Mob.class)) {
                        if (mob.getTarget() == p) {
                            mob.setTarget(null);
                        }
                    }
                });

        V18.timed("raccoon_raid", Tier.BASIC, Polarity.NEGATIVE, 120)
                .onApply((i, p) -> {
                    for (int k = 0; k < 3; k++) {
                        // Three raccoons are attempted. Each one that spawns is made persistent so
                        // it will not despawn before the event ends.
                        Mob mob = V18.spawn(p, ChaosEntities.RACCOON, 6, 12, new java.util.Random());
                        if (mob != null) {
                            mob.setPersistenceRequired();
                        }
                        V18.track(i, mob);
                    }
                })
                .onEnd((i, server) -> {
                    for (Entity entity : V18.tracked(i, server)) {
                        // Each tracked mob's main-hand item is dropped as a copy half a block
                        // above it before removeSpawned runs, so whatever the raccoons picked up
                        // is not lost along with them.
                        if (entity instanceof Mob mob && !mob.getMainHandItem().isEmpty()) {
                            mob.level().addFreshEntity(new ItemEntity(mob.level(),
                                    mob.getX(), mob.getY() + 0.5, mob.getZ(), mob.getMainHandItem().copy()));
                        }
                    }
                    V18.removeSpawned(i, server);
                });
    }
}
