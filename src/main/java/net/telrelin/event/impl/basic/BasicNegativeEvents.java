/*
 * Registers the basic-tier negative and prank events: register() runs effects(), player() and
 * pranks() in turn, and each hands event objects to EventRegistry, mostly through the effect() and
 * action() helpers. Instant events are lambdas that act on one ServerPlayer using the shared
 * EventContext random. Timed events chain onApply, onTick, onBreak, onRemove and onEnd hooks. They
 * keep anything they must undo, such as replaced blocks, saved helmets or spawned TNT ids, in the
 * instance's data tag so a later hook can reach it. The static LIGHTS set and MELODY array are
 * read-only tables used by lights_out and rickroll.
 */
package net.telrelin.event.impl.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Basic negative (and a few mixed prank) events. */
final class BasicNegativeEvents {

    /**
     * Marker passed to PlayerUtil.mark, isMarked and removeMarked so pumpkin_head can find the
     * pumpkin it placed and tell it apart from any other head item.
     */
    private static final String PUMPKIN = "telrelin_pumpkin_head";
    /**
     * Blocks that lights_out destroys; matching is by Block, so every state of these blocks counts
     * and nothing else does.
     */
    private static final Set<Block> LIGHTS = Set.of(Blocks.TORCH, Blocks.WALL_TORCH,
            Blocks.SOUL_TORCH, Blocks.SOUL_WALL_TORCH, Blocks.LANTERN, Blocks.SOUL_LANTERN,
            Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH);
    /**
     * Pitch arguments for the harp notes rickroll plays, indexed by tick step modulo the array
     * length.
     */
    private static final float[] MELODY = {1.06f, 1.19f, 1.41f, 1.19f, 1.78f, 1.78f, 1.59f,
            1.06f, 1.19f, 1.41f, 1.19f, 1.59f, 1.59f, 1.41f};

    private BasicNegativeEvents() {}

    /**
     * Registers a timed EffectEvent fixed to the BASIC tier and NEGATIVE polarity; the varargs are
     * wrapped with List.of, so all listed effects share one rolled duration and amplifier.
     */
    @SafeVarargs
    private static void effect(String path, int minSeconds, int maxSeconds,
                               int minAmplifier, int maxAmplifier, Holder<MobEffect>... effects) {
        EventRegistry.register(new EffectEvent(path, Tier.BASIC, Polarity.NEGATIVE,
                List.of(effects), minSeconds, maxSeconds, minAmplifier, maxAmplifier));
    }

    /**
     * Registers an instant PlayerActionEvent in the BASIC tier with no tags; the lambda gets each
     * target player together with the shared context.
     */
    private static void action(String path, Polarity polarity,
                               BiConsumer<ServerPlayer, EventContext> action) {
        EventRegistry.register(new PlayerActionEvent(path, Tier.BASIC, polarity, Set.of(), action));
    }

    static void register() {
        effects();
        player();
        pranks();
    }

    private static void effects() {
        // Duration bounds are seconds and amplifier bounds are zero-based, as EffectEvent reads
        // them; sticky_feet's fixed amplifier 3 is Slowness IV.
        effect("wither_touch", 8, 12, 0, 0, MobEffects.WITHER);
        effect("sticky_feet", 8, 12, 3, 3, MobEffects.MOVEMENT_SLOWDOWN);
        effect("confusion", 8, 12, 0, 0, MobEffects.CONFUSION, MobEffects.BLINDNESS);
        effect("frail", 30, 60, 0, 1, MobEffects.WEAKNESS, MobEffects.DIG_SLOWDOWN);
        effect("starving", 15, 25, 2, 2, MobEffects.HUNGER);
        effect("infested", 60, 90, 0, 0, MobEffects.INFESTED);
        effect("oozing", 60, 90, 0, 0, MobEffects.OOZING);
        effect("weaving", 60, 90, 0, 0, MobEffects.WEAVING);
        effect("wind_charged", 60, 90, 0, 0, MobEffects.WIND_CHARGED);
        effect("bad_omen", 300, 600, 0, 0, MobEffects.BAD_OMEN);
        effect("hunted", 30, 60, 0, 0, MobEffects.GLOWING, MobEffects.DARKNESS);
        effect("long_poison", 40, 50, 0, 0, MobEffects.POISON);
        effect("heavy_armor", 30, 60, 0, 1, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.WEAKNESS);

        action("papercut", Polarity.NEGATIVE, (player, ctx) -> {
            // Damage is capped at health minus one: at 3 health it is 2, at 10 it is 4, and at 1
            // or less the result is not positive and the hit is skipped.
            float damage = Math.min(4f, player.getHealth() - 1f);
            if (damage > 0f) {
                player.hurt(player.damageSources().magic(), damage);
            }
        });
    }

    private static void player() {
        action("butterfingers", Polarity.NEGATIVE, (player, ctx) -> {
            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) {
                return;
            }
            // A copy is dropped before the slot is cleared, since held is the very stack that
            // setItemInHand is about to replace.
            player.drop(held.copy(), true);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        });

        // Slots 0 to 8 are the hotbar; shuffle copies them, permutes the copies and writes them
        // back.
        action("hotbar_shuffle", Polarity.NEGATIVE,
                (player, ctx) -> shuffle(player.getInventory(), 0, 9, ctx.random()));

        action("swap_hands", Polarity.NEGATIVE, (player, ctx) -> {
            // The main-hand stack is copied before the main hand is overwritten; otherwise it
            // would be gone by the time the off hand is set.
            ItemStack main = player.getMainHandItem().copy();
            player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem().copy());
            player.setItemInHand(InteractionHand.OFF_HAND, main);
        });

        action("armor_off", Polarity.NEGATIVE, (player, ctx) -> {
            // Each non-empty armor slot is emptied first, and a copy of its stack goes to
            // PlayerUtil.giveOrDrop.
            for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
                ItemStack armor = player.getItemBySlot(slot);
                if (!armor.isEmpty()) {
                    player.setItemSlot(slot, ItemStack.EMPTY);
                    PlayerUtil.giveOrDrop(player, armor.copy());
                }
            }
        });

        action("xp_drain", Polarity.NEGATIVE,
                (player, ctx) -> player.giveExperienceLevels(-(1 + ctx.random().nextInt(3))));

        action("hunger_drain", Polarity.NEGATIVE, (player, ctx) -> player.getFoodData()
                .setFoodLevel(Math.max(0, player.getFoodData().getFoodLevel() - 6)));
        action("on_fire", Polarity.NEGATIVE, (player, ctx) -> player.igniteForSeconds(4f));
        action("frostbite", Polarity.NEGATIVE,
                (player, ctx) -> player.setTicksFrozen(player.getTicksRequiredToFreeze() + 160));

        action("knockup", Polarity.NEGATIVE, (player, ctx) -> {
            // Upward speed is fixed at 1.2, with a small Gaussian sideways push of standard
            // deviation 0.2 on each horizontal axis.
            player.setDeltaMovement(ctx.random().nextGaussian() * 0.2, 1.2,
                    ctx.random().nextGaussian() * 0.2);
            // Flags the velocity change so the server sends it to the client; setting motion on
            // the server alone would not move the player.
            player.hurtMarked = true;
        });

        // Teleports in place with yaw turned by 90 plus 0 to 179 degrees, so the view swings
        // between 90 and 269 degrees while pitch is kept.
        action("spin", Polarity.NEGATIVE, (player, ctx) -> player.teleportTo(
                PlayerUtil.level(player), player.getX(), player.getY(), player.getZ(),
                player.getYRot() + 90 + ctx.random().nextInt(180), player.getXRot()));

        EventRegistry.register(new FloorReplaceEvent("slippery_floor", Tier.BASIC,
                Polarity.NEGATIVE, Blocks.PACKED_ICE, 15, 25));

        EventRegistry.register(new TimedPlayerEvent("cobweb_trap", Tier.BASIC, Polarity.NEGATIVE,
                12, 18, Set.of())
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // Only the feet and head positions are filled, and only when they are air, so
                    // no existing block is overwritten.
                    for (BlockPos pos : List.of(player.blockPosition(),
                            player.blockPosition().above())) {
                        if (!level.getBlockState(pos).isAir()) {
                            continue;
                        }
                        // The snapshot is taken before the cobweb is placed, and the onEnd hook
                        // passes the same data to BlockSnapshot.restoreAll.
                        BlockSnapshot.save(instance.data(), level, pos);
                        level.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
                    }
                })
                .onEnd((instance, server) -> BlockSnapshot.restoreAll(instance.data(), server)));

        action("gravel_drop", Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            for (int i = 0; i < 3; i++) {
                // Checks 3, 4 and 5 blocks above the player's block and spawns falling gravel in
                // each one that is air.
                BlockPos pos = player.blockPosition().above(3 + i);
                if (level.getBlockState(pos).isAir()) {
                    FallingBlockEntity.fall(level, pos, Blocks.GRAVEL.defaultBlockState());
                }
            }
        });

        action("lights_out", Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            // Walks the area given by the 12 and 6 extents around the player and destroys each
            // matching light with drops enabled.
            WorldUtil.forEachBlock(level, player.blockPosition(), 12, 6, (pos, state) -> {
                if (LIGHTS.contains(state.getBlock())) {
                    level.destroyBlock(pos, true);
                }
                return false;
            });
        });

        action("wear_and_tear", Polarity.NEGATIVE, (player, ctx) -> {
            ItemStack held = player.getMainHandItem();
            if (held.isDamageableItem()) {
                // Adds a fifth of max durability as damage but caps it at max minus one, so this
                // step alone never breaks the item: with max 250 and damage 220 the result is 249,
                // not 270.
                held.setDamageValue(Math.min(held.getMaxDamage() - 1,
                        held.getDamageValue() + held.getMaxDamage() / 5));
            }
        });

        action("short_hop", Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            // If randomSurface finds no spot, the Optional is empty and the player stays put;
            // otherwise the player lands centred on the found block.
            LocationUtil.randomSurface(level, player.blockPosition(), 10, 30, ctx.random())
                    .ifPresent(pos -> player.teleportTo(level, pos.getX() + 0.5, pos.getY(),
                            pos.getZ() + 0.5, player.getYRot(), player.getXRot()));
        });

        EventRegistry.register(new GlobalActionEvent("position_swap", Tier.BASIC,
                Polarity.NEGATIVE, Set.of("teleport"), ctx -> {
            // Dead targets are filtered out first; the ArrayList copy is needed because
            // Collections.shuffle cannot reorder the list that toList returns.
            List<ServerPlayer> alive = new ArrayList<>(ctx.targets().stream()
                    .filter(LivingEntity::isAlive).toList());
            if (alive.size() < 2) {
                return;
            }
            java.util.Collections.shuffle(alive, ctx.random());
            ServerPlayer a = alive.get(0);
            ServerPlayer b = alive.get(1);
            // A's level and position are saved before A moves, because B must be sent to where A
            // stood, which may be in another dimension.
            ServerLevel levelA = PlayerUtil.level(a);
            Vec3 posA = a.position();
            a.teleportTo(PlayerUtil.level(b), b.getX(), b.getY(), b.getZ(),
                    a.getYRot(), a.getXRot());
            b.teleportTo(levelA, posA.x, posA.y, posA.z, b.getYRot(), b.getXRot());
        }).requires(ctx -> ctx.targets().stream().filter(LivingEntity::isAlive).count() >= 2));

        EventRegistry.register(new GlobalActionEvent("night_falls", Tier.BASIC, Polarity.NEGATIVE,
                Set.of("time"), ctx -> {
            net.minecraft.server.level.ServerLevel overworld = ctx.server().overworld();
            // Day time modulo 24000 below 12000 is the first half of the cycle and switches to
            // night; anything later jumps to morning. For example, day time 30000 gives 6000 and
            // turns to night.
            if (overworld.getDayTime() % 24000 < 12000) {
                WorldUtil.setNight(overworld);
            } else {
                WorldUtil.setMorning(overworld);
            }
        }));

        EventRegistry.register(new GlobalActionEvent("storm_starts", Tier.BASIC, Polarity.NEGATIVE,
                Set.of("weather"), ctx -> ctx.server().overworld()
                .setWeatherParameters(0, 6000, true, true)));

        EventRegistry.register(new TimedPlayerEvent("clumsy_miner", Tier.BASIC, Polarity.NEGATIVE,
                60, 60, Set.of())
                .onBreak((instance, player, pos, state) -> {
                    // Each broken block has a 15 percent chance: a roll of 0.15 or more, or an
                    // empty hand, leaves the item where it is.
                    if (player.getRandom().nextFloat() >= 0.15f || player.getMainHandItem().isEmpty()) {
                        return;
                    }
                    player.drop(player.getMainHandItem().copy(), true);
                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                }));

        EventRegistry.register(new TimedPlayerEvent("pumpkin_head", Tier.BASIC, Polarity.NEGATIVE,
                30, 30, Set.of("head"))
                .onApply((instance, player) -> {
                    ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
                    // The old helmet is saved under a key that includes the player's UUID, so one
                    // instance's data holds a separate helmet for each affected player.
                    instance.data().put("helmet_" + player.getUUID(),
                            PlayerUtil.saveStack(player.level().getServer(), helmet));
                    ItemStack pumpkin = PlayerUtil.mark(new ItemStack(Items.CARVED_PUMPKIN), PUMPKIN);
                    // Curse of binding stops the player from taking the pumpkin off by hand while
                    // it is worn.
                    pumpkin.enchant(WorldUtil.enchantment(player.level().getServer(),
                            Enchantments.BINDING_CURSE), 1);
                    player.setItemSlot(EquipmentSlot.HEAD, pumpkin);
                })
                .onRemove((instance, player) -> {
                    String key = "helmet_" + player.getUUID();
                    // A missing key means the helmet was already handled or never saved, so a
                    // repeated remove does nothing.
                    if (!instance.data().contains(key)) {
                        return;
                    }
                    ItemStack helmet = PlayerUtil.loadStack(player.level().getServer(),
                            instance.data().get(key));
                    // The key is dropped before the head slot is touched, so a later onRemove for
                    // this player finds nothing to restore.
                    instance.data().remove(key);
                    // Anything else worn on the head by now stays there; the
                    // saved helmet is then handed back instead of equipped.
                    PlayerUtil.removeMarked(player, PUMPKIN);
                    if (PlayerUtil.isMarked(player.getItemBySlot(EquipmentSlot.HEAD), PUMPKIN)
                            || player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                        player.setItemSlot(EquipmentSlot.HEAD, helmet);
                    } else {
                        PlayerUtil.giveOrDrop(player, helmet);
                    }
                }));

        // Removes up to three blocks below the player, stopping at unbreakable
        // blocks, block entities and fluids.
        action("sinking_feeling", Polarity.NEGATIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            for (int d = 1; d <= 3; d++) {
                BlockPos pos = player.blockPosition().below(d);
                BlockState state = level.getBlockState(pos);
                // A negative destroy speed marks unbreakable blocks such as bedrock; these, block
                // entities and blocks holding fluid end the loop, so nothing below them is removed
                // either.
                if (state.getDestroySpeed(level, pos) < 0f || level.getBlockEntity(pos) != null
                        || !state.getFluidState().isEmpty()) {
                    break;
                }
                // removeBlock gives no drops, unlike destroyBlock in lights_out.
                level.removeBlock(pos, false);
            }
        });

        EventRegistry.register(new AttributeEvent("anchor", Polarity.NEGATIVE, 15, 25,
                Set.of("gravity"),
                AttributeEvent.multiply(Attributes.GRAVITY, 1.0),
                AttributeEvent.multiply(Attributes.MOVEMENT_SPEED, -0.3)));

        action("item_scatter", Polarity.NEGATIVE, (player, ctx) -> {
            Inventory inventory = player.getInventory();
            List<Integer> filled = new ArrayList<>();
            // Indices 0 to 35 cover the main inventory including the hotbar; armor and off-hand
            // slots are not included.
            for (int i = 0; i < 36; i++) {
                if (!inventory.getItem(i).isEmpty()) {
                    filled.add(i);
                }
            }
            java.util.Collections.shuffle(filled, ctx.random());
            // Up to three random filled slots are dropped; with fewer than three filled, all of
            // them go, and with none the loop body never runs.
            for (int slot : filled.subList(0, Math.min(3, filled.size()))) {
                player.drop(inventory.getItem(slot).copy(), true);
                inventory.setItem(slot, ItemStack.EMPTY);
            }
        });

        action("tool_swap", Polarity.NEGATIVE, (player, ctx) -> {
            Inventory inventory = player.getInventory();
            int selected = inventory.selected;
            // nextInt(27) yields 9 to 35, a storage slot outside the hotbar, so the selected item
            // can be swapped with an empty slot too.
            int other = 9 + ctx.random().nextInt(27);
            // Both stacks are copied before either slot is written, so the swap loses neither.
            ItemStack held = inventory.getItem(selected).copy();
            inventory.setItem(selected, inventory.getItem(other).copy());
            inventory.setItem(other, held);
        });
    }

    private static void pranks() {
        // The primed-creeper sound is played only to this player, 1.5 blocks behind, at pitch 0.5;
        // no creeper is spawned.
        action("fake_creeper", Polarity.MIXED, (player, ctx) -> WorldUtil.playSoundTo(player,
                SoundEvents.CREEPER_PRIMED, WorldUtil.behind(player, 1.5), 1f, 0.5f));

        EventRegistry.register(new TimedPlayerEvent("ghost_whispers", Tier.BASIC, Polarity.MIXED,
                20, 20, Set.of("sound"))
                .onTick((instance, player, age) -> {
                    // A cave sound plays once every 50 ticks of age, at a Gaussian horizontal
                    // offset with spread 4 and a pitch between 0.8 and 1.2.
                    if (age % 50 != 0) {
                        return;
                    }
                    Vec3 offset = new Vec3(player.getRandom().nextGaussian() * 4, 0,
                            player.getRandom().nextGaussian() * 4);
                    WorldUtil.playSoundTo(player, SoundEvents.AMBIENT_CAVE, offset, 1f,
                            0.8f + player.getRandom().nextFloat() * 0.4f);
                }));

        action("fake_explosion", Polarity.MIXED, (player, ctx) -> {
            Vec3 offset = WorldUtil.behind(player, 4);
            WorldUtil.playSoundTo(player, SoundEvents.GENERIC_EXPLODE, offset, 1f, 1f);
            // The particles go to the same spot the sound came from, the player's position plus
            // the behind offset, and are sent through the level rather than to this player alone.
            Vec3 pos = player.position().add(offset);
            PlayerUtil.level(player).sendParticles(net.minecraft.core.particles.ParticleTypes
                    .EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        });

        // Broadcasts the vanilla fall-death message naming this player to everyone, while the
        // player is not harmed.
        action("fake_death", Polarity.MIXED, (player, ctx) -> ctx.server().getPlayerList()
                .broadcastSystemMessage(Component.translatable("death.fell.accident.generic",
                        player.getDisplayName()), false));

        action("fake_diamond", Polarity.MIXED, (player, ctx) -> {
            ItemStack fake = new ItemStack(Items.PRISMARINE_CRYSTALS);
            // Prismarine crystals whose item name component is set to the diamond translation key,
            // so the stack shows as Diamond but stays prismarine crystals.
            fake.set(DataComponents.ITEM_NAME, Component.translatable("item.minecraft.diamond"));
            PlayerUtil.giveOrDrop(player, fake);
        });

        EventRegistry.register(new TimedPlayerEvent("fake_tnt", Tier.BASIC, Polarity.MIXED, 3, 3,
                Set.of())
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    Vec3 pos = player.position().add(WorldUtil.behind(player, 2));
                    // A 200-tick fuse is set; the UUID list stored below lets onEnd find this
                    // entity and discard it if it still exists when the event ends.
                    PrimedTnt tnt = new PrimedTnt(level, pos.x, pos.y, pos.z, null);
                    tnt.setFuse(200);
                    level.addFreshEntity(tnt);
                    // Nbt.list reads any existing list under tnt, the new UUID is appended, and
                    // the list is written back under the same key.
                    net.minecraft.nbt.ListTag list = Nbt.list(instance.data(), "tnt");
                    list.add(StringTag.valueOf(tnt.getUUID().toString()));
                    instance.data().put("tnt", list);
                })
                .onEnd((instance, server) -> {
                    net.minecraft.nbt.ListTag list = Nbt.list(instance.data(), "tnt");
                    for (int i = 0; i < list.size(); i++) {
                        UUID uuid = UUID.fromString(Nbt.getString(list, i, ""));
                        // Each stored UUID is searched in every level, since the entity may no
                        // longer be in the player's level; any match gets a puff of particles and
                        // is discarded.
                        for (ServerLevel level : server.getAllLevels()) {
                            Entity tnt = level.getEntity(uuid);
                            if (tnt != null) {
                                level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                                        tnt.getX(), tnt.getY() + 0.5, tnt.getZ(), 15,
                                        0.3, 0.3, 0.3, 0.02);
                                tnt.discard();
                            }
                        }
                    }
                }));

        action("jumpscare", Polarity.MIXED, (player, ctx) -> {
            // The elder guardian game event makes the client show the elder guardian overlay, and
            // the curse sound plays at offset zero, on the player.
            player.connection.send(new ClientboundGameEventPacket(
                    ClientboundGameEventPacket.GUARDIAN_ELDER_EFFECT, 1f));
            WorldUtil.playSoundTo(player, SoundEvents.ELDER_GUARDIAN_CURSE, Vec3.ZERO, 1f, 1f);
        });

        EventRegistry.register(new TimedPlayerEvent("rickroll", Tier.BASIC, Polarity.MIXED, 8, 8,
                Set.of("sound"))
                .onTick((instance, player, age) -> {
                    // One note plays every 4 ticks for 28 steps, running through MELODY twice: age
                    // 60 is step 15 and plays MELODY[1], and from age 112 on nothing plays.
                    if (age % 4 != 0 || age / 4 >= MELODY.length * 2) {
                        return;
                    }
                    WorldUtil.playSoundTo(player, SoundEvents.NOTE_BLOCK_HARP, Vec3.ZERO, 1f,
                            MELODY[(age / 4) % MELODY.length]);
                }));
    }

    /**
     * Copies the stacks in slots from (inclusive) to to (exclusive), shuffles the copies with the
     * given Random and writes them back in order, so the range keeps the same stacks; an empty
     * range leaves the inventory untouched.
     */
    private static void shuffle(Inventory inventory, int from, int to, java.util.Random random) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = from; i < to; i++) {
            stacks.add(inventory.getItem(i).copy());
        }
        java.util.Collections.shuffle(stacks, random);
        for (int i = from; i < to; i++) {
            inventory.setItem(i, stacks.get(i - from));
        }
    }
}
