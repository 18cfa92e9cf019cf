/*
 * Registers a set of hostile-mob events: timed ones built with V18.timed and given apply, tick and
 * end or remove callbacks, one-shot spawns through SpawnMobsEvent with optional per-mob
 * customizers, and one instant V18.action. Timed events that spawn mobs record them with
 * V18.track, read them back with V18.tracked in their tick callbacks, and most pass them to
 * V18.removeSpawned when they end. Some state lives on entities and players instead of fields:
 * numbered entity tags count the silent creeper's fuse, a tag marks twins, and the TWINS player
 * flag lets onDeath split a mob killed by that player.
 */
package net.telrelin.event.impl.v18;

import java.util.Random;

import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.SpawnMobsEvent;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Mob events — aggressive animals and unusual reinforcements.
 */
final class Basic18Mobs {

    private Basic18Mobs() {}

    /**
     * Tag that the plague zombie customizer adds to each zombie it spawns.
     */
    static final String PLAGUE_TAG = "telrelin_plague";
    /**
     * Player flag key that the mob twins event sets and refreshes, and that onDeath checks before
     * splitting a mob.
     */
    static final String TWINS = "mob_twins";

    static void register() {
        V18.timed("fox_thieves", Tier.BASIC, Polarity.NEGATIVE, 120).onApply((instance, player) -> {
            for (int i = 0; i < 3; i++) {
                // V18.spawn may return null, and the next line skips that fox, so fewer than three
                // can appear.
                Mob fox = V18.spawn(player, EntityType.FOX, 6, 12, new Random());
                if (fox == null) continue;
                fox.setPersistenceRequired();
                // A drop chance above 1 makes the stolen main-hand item drop every time the fox
                // dies.
                fox.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
                V18.track(instance, fox);
            }
        }).onTick((instance, player, age) -> {
            // Foxes are steered only on every fifth tick.
            if (age % 5 != 0) return;
            for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                // Tracked entities that are not mobs or are in another dimension are left alone.
                if (!(entity instanceof Mob fox) || fox.level() != player.level()) continue;
                if (fox.getMainHandItem().isEmpty()) {
                    fox.getNavigation().moveTo(player, 1.4);
                    ItemStack held = player.getMainHandItem();
                    // A squared distance below 4 means within 2 blocks; the stack is copied before
                    // the hand is emptied, so the stolen items move to the fox.
                    if (fox.distanceToSqr(player) < 4.0 && !held.isEmpty()) {
                        fox.setItemSlot(EquipmentSlot.MAINHAND, held.copy());
                        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        V18.sound(player, SoundEvents.FOX_BITE, 1.0F, 1.2F);
                        V18.actionBar(player, "telrelin.fox_thieves.stolen", ChatFormatting.GOLD);
                    }
                } else {
                    // Flee target is 10 blocks past the fox along the line from the player; a fox
                    // offset (3, 0, 4) from the player gives direction (0.6, 0, 0.8) and a target
                    // of (9, 0, 12) relative to the player.
                    Vec3 away = fox.position().subtract(player.position()).normalize().scale(10
                    ).add(fox.position());
                    fox.getNavigation().moveTo(away.x, away.y, away.z, 1.6);
                }
            }
        }).onEnd((instance, server) -> {
            for (Entity entity : V18.tracked(instance, server)) {
                // Held items drop here before removeSpawned runs, so stolen items reach the
                // ground.
                if (entity instanceof Mob fox && !fox.getMainHandItem().isEmpty()) {
                    fox.level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(fox.level(),
                            fox.getX(), fox.getY() + 0.5, fox.getZ(), fox.getMainHandItem().copy()));
                }
            }
            V18.removeSpawned(instance, server);
        });

        V18.timed("goat_charge", Tier.BASIC, Polarity.NEGATIVE, 60).onApply((instance, player) -> {
            for (int i = 0; i < 3; i++) {
                V18.track(instance, V18.spawn(player, EntityType.GOAT, 6, 10, new Random()));
            }
        }).onTick((instance, player, age) -> {
            // Goats act on every fourth tick and ignore a player more than 12 blocks away (144
            // squared).
            if (age % 4 != 0) return;
            for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                if (!(entity instanceof Mob goat) || goat.level() != player.level()
                        || goat.distanceToSqr(player) > 144.0) continue;
                Vec3 to = player.position().subtract(goat.position());
                // A squared length below 2.5 is roughly 1.58 blocks, close enough to count as a
                // ram.
                if (to.lengthSqr() < 2.5) {
                    player.hurt(PlayerUtil.level(player).damageSources().mobAttack(goat), 2.0F);
                    Vec3 push = to.normalize().scale(1.4);
                    player.setDeltaMovement(player.getDeltaMovement().add(push.x, 0.5, push.z));
                    // Setting hurtMarked makes the server send the new velocity to the player's
                    // client, so the knockback shows.
                    player.hurtMarked = true;
                    V18.sound(player, SoundEvents.GOAT_RAM_IMPACT, 1.0F, 1.0F);
                    // the goat bounces back after the hit
                    Vec3 back = to.normalize().scale(-0.8);
                    goat.setDeltaMovement(back.x, 0.3, back.z);
                } else if (goat.onGround() && goat.getRandom().nextInt(6) == 0) {
                    Vec3 dash = to.normalize().scale(0.9);
                    goat.setDeltaMovement(dash.x, 0.1, dash.z);
                    goat.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, player.position());
                }
            }
        }).onEnd(V18::removeSpawned);

        EventRegistry.register(new SpawnMobsEvent("vindicator_duo",
                SpawnMobsEvent.mobs(EntityType.VINDICATOR), 2, 2).localized(false));

        EventRegistry.register(new SpawnMobsEvent("plague_zombies",
                SpawnMobsEvent.mobs(EntityType.ZOMBIE), 3, 4).localized(false)
                .customize((mob, random) -> {
                    mob.addTag(PLAGUE_TAG);
                    // Glowing lasts 20 * 60 = 1200 ticks, one minute, at the lowest level.
                    mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20 * 60, 0));
                }));

        V18.timed("creaking_stalkers", Tier.BASIC, Polarity.NEGATIVE, 120).onApply((instance, player) -> {
            for (int i = 0; i < 2; i++) {
                V18.track(instance, V18.hostile(player, EntityType.ENDERMAN, 10, 16, new Random()));
            }
        }).onEnd(V18::removeSpawned);

        EventRegistry.register(new SpawnMobsEvent("zombie_cavalry",
                SpawnMobsEvent.mobs(EntityType.ZOMBIE_HORSE), 2, 2).localized(false)
                .customize((mount, random) -> {
                    // The rider can be null, and then the horse has no armed rider.
                    net.minecraft.world.entity.Mob rider = net.telrelin.util.SpawnUtil.rider(
                            mount, EntityType.ZOMBIE, false);
                    if (rider != null) {
                        rider.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
                    }
                }));

        EventRegistry.register(new SpawnMobsEvent("wither_skeleton_trio",
                SpawnMobsEvent.mobs(EntityType.WITHER_SKELETON), 3, 3).localized(false));

        EventRegistry.register(new SpawnMobsEvent("hoglin_herd",
                SpawnMobsEvent.mobs(EntityType.HOGLIN), 2, 2).localized(false)
                .customize((mob, random) -> {
                    if (mob instanceof net.minecraft.world.entity.monster.hoglin.Hoglin hoglin) {
                        // Without this a hoglin brought into the Overworld turns into a zoglin.
                        hoglin.setImmuneToZombification(true);
                    }
                }));

        EventRegistry.register(new SpawnMobsEvent("big_slime",
                SpawnMobsEvent.mobs(EntityType.SLIME), 1, 1).localized(false)
                .customize((mob, random) -> resize(mob, 4)));

        EventRegistry.register(new SpawnMobsEvent("giant_spider",
                SpawnMobsEvent.mobs(EntityType.SPIDER), 1, 1).localized(false)
                .customize((mob, random) -> {
                    // Max health is raised before setHealth, because health is clamped to the
                    // current maximum.
                    setBase(mob, Attributes.SCALE, 2.0);
                    setBase(mob, Attributes.MAX_HEALTH, 40.0);
                    mob.setHealth(40.0F);
                }));

        V18.timed("mob_twins", Tier.BASIC, Polarity.NEGATIVE, 90)
                .onApply((instance, player) -> net.telrelin.util.PlayerFlags.set(player, TWINS, 40))
                .onTick((instance, player, age) -> net.telrelin.util.PlayerFlags.set(player,
                        TWINS, 40))
                .onRemove((instance, player) -> net.telrelin.util.PlayerFlags.clear(player, TWINS));

        EventRegistry.register(new SpawnMobsEvent("guardian_ambush",
                SpawnMobsEvent.mobs(EntityType.GUARDIAN), 2, 3).localized(false)
                .customize((mob, random) -> mob.addEffect(
                        new MobEffectInstance(MobEffects.WATER_BREATHING, 20 * 60, 0))));

        V18.timed("enderman_thieves", Tier.BASIC, Polarity.NEGATIVE, 90).onApply((instance, player) -> {
            for (int i = 0; i < 2; i++) {
                V18.track(instance, V18.spawn(player, EntityType.ENDERMAN, 6, 12, new Random()));
            }
        }).onTick((instance, player, age) -> {
            // Theft is tried once every 60 ticks, at ages 30, 90, 150 and so on.
            if (age % 60 != 30) return;
            for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                if (!(entity instanceof EnderMan enderman) || enderman.level() != player.level()) continue;
                ItemStack held = player.getMainHandItem();
                // Only a held block item can be taken, and an enderman already carrying a block is
                // skipped.
                if (!(held.getItem() instanceof BlockItem block) || enderman.getCarriedBlock() != null) continue;
                Vec3 behind = player.position().add(WorldUtil.behind(player, 1.5));
                // The enderman appears 1.5 blocks behind the player at the player's height before
                // taking the block.
                enderman.teleportTo(behind.x, player.getY(), behind.z);
                enderman.setCarriedBlock(block.getBlock().defaultBlockState());
                // Only one item is taken from the held stack.
                held.shrink(1);
                V18.sound(player, SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);
                V18.actionBar(player, "telrelin.enderman_thieves.stolen",
                        ChatFormatting.DARK_PURPLE);
                // nextInt(17) - 8 gives offsets from -8 to 8, so the thief lands within 8 blocks
                // on each horizontal axis.
                enderman.randomTeleport(enderman.getX() + (enderman.getRandom().nextInt(17) - 8),
                        enderman.getY(), enderman.getZ() + (enderman.getRandom().nextInt(17) - 8), true);
            }
        }).onEnd(V18::removeSpawned);

        V18.timed("silent_creeper", Tier.BASIC, Polarity.NEGATIVE, 90).onApply((instance, player) -> {
            Mob creeper = V18.hostile(player, EntityType.CREEPER, 8, 12, new Random());
            // A null creeper is still passed to track.
            if (creeper != null) creeper.setSilent(true);
            V18.track(instance, creeper);
        }).onTick((instance, player, age) -> {
            for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                // Only entities within 3 blocks (9 squared) of the player advance their fuse; an
                // entity that leaves range keeps its count.
                if (!(entity.level() instanceof net.minecraft.server.level.ServerLevel level)
                        || entity.level() != player.level()
                        || entity.distanceToSqr(player) > 9.0) continue;
                // counts ticks spent in range through a numbered fuse tag
                int fuse = entity.getTags().stream().filter(t -> t.startsWith("telrelin_fuse_"))
                        .map(t -> Integer.parseInt(t.substring("telrelin_fuse_".length())))
                        .findFirst().orElse(0);
                // All old fuse tags are removed before the new one is added, so an entity carries
                // at most one.
                entity.getTags().removeIf(t -> t.startsWith("telrelin_fuse_"));
                // With no tag the count starts at 0; tags 1 through 20 are added on the first
                // twenty ticks in range, and the twenty-first explodes.
                if (fuse >= 20) {
                    // ExplosionInteraction.NONE gives a power 3 blast that damages entities but
                    // breaks no blocks.
                    level.explode(entity, entity.getX(), entity.getY(), entity.getZ(), 3.0F,
                            net.minecraft.world.level.Level.ExplosionInteraction.NONE);
                    entity.discard();
                } else {
                    entity.addTag("telrelin_fuse_" + (fuse + 1));
                }
            }
        }).onEnd(V18::removeSpawned);

        V18.action("mob_adrenaline", Tier.BASIC, Polarity.NEGATIVE, (player, ctx) -> {
            // Every mob within 32 blocks that implements Enemy is affected; passive mobs are
            // skipped.
            for (Mob mob : WorldUtil.nearby(PlayerUtil.level(player), player.position(), 32, Mob.class)) {
                if (!(mob instanceof Enemy)) continue;
                // Amplifier 1 is Speed II, lasting 1200 ticks (one minute).
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 60, 1));
                PlayerUtil.level(player).sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        mob.getX(), mob.getEyeY() + 0.3, mob.getZ(), 2, 0.2, 0.2, 0.2, 0);
            }
        });

        EventRegistry.register(new SpawnMobsEvent("armored_skeletons",
                SpawnMobsEvent.mobs(EntityType.SKELETON), 3, 3).localized(false)
                .customize((mob, random) -> {
                    mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                    mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
                    mob.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
                    mob.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
                    for (EquipmentSlot s : java.util.List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                            EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
                        mob.setDropChance(s, 0.05F);
                    }
                }));

        V18.timed("witch_doctor", Tier.BASIC, Polarity.NEGATIVE, 120).onApply((instance, player) -> {
            V18.track(instance, V18.hostile(player, EntityType.WITCH, 8, 12, new Random()));
            // The two zombies are not tracked, so the tick handler never treats them as witches.
            for (int i = 0; i < 2; i++) V18.hostile(player, EntityType.ZOMBIE, 6, 12, new Random());
        }).onTick((instance, player, age) -> {
            // Every 60 ticks each tracked witch buffs hostile mobs within 8 blocks.
            if (age % 60 != 0) return;
            for (Entity witch : V18.tracked(instance, player.level().getServer())) {
                if (!(witch.level() instanceof net.minecraft.server.level.ServerLevel level)) continue;
                for (Mob mob : WorldUtil.nearby(level, witch.position(), 8, Mob.class)) {
                    // The witch itself is excluded, so it never heals or buffs itself.
                    if (mob == witch || !(mob instanceof Enemy)) continue;
                    mob.heal(4.0F);
                    mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 100, 0));
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, mob.getX(), mob.getEyeY(), mob.getZ(),
                            5, 0.3, 0.3, 0.3, 0);
                }
            }
        }).onEnd(V18::removeSpawned);

        EventRegistry.register(new SpawnMobsEvent("llama_spit",
                SpawnMobsEvent.mobs(EntityType.LLAMA), 3, 3).localized(false));

        EventRegistry.register(new SpawnMobsEvent("panda_rage",
                SpawnMobsEvent.mobs(EntityType.PANDA), 1, 1).localized(false)
                .customize((mob, random) -> {
                    // Attack damage is set to 6 on the adult panda only.
                    setBase(mob, Attributes.ATTACK_DAMAGE, 6.0);
                    if (mob.level() instanceof net.minecraft.server.level.ServerLevel level) {
                        // a baby panda spawns alongside
                        Mob cub = EntityType.PANDA.create(level);
                        if (cub != null) {
                            // The cub is placed at the adult's position before it is added to the
                            // world.
                            cub.moveTo(mob.getX(), mob.getY(), mob.getZ(), 0.0F, 0.0F);
                            if (cub instanceof net.minecraft.world.entity.AgeableMob ageable) {
                                ageable.setBaby(true);
                            }
                            level.addFreshEntity(cub);
                        }
                    }
                }));
    }

    // --- shared helpers ---

    static void setBase(Mob mob, Holder<Attribute> attribute, double value) {
        // A mob without this attribute has a null instance and is left unchanged.
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    static void resize(Mob mob, int size) {
        // Only slimes are resized; other mob types pass through untouched.
        if (mob.getType() == EntityType.SLIME) {
            net.minecraft.world.entity.monster.Slime slime = EntityType.SLIME.tryCast(mob);
            if (slime != null) {
                // Passing true to setSize resets the slime's health to the new maximum.
                slime.setSize(size, true);
            }
        }
    }

    /** Splits a mob killed under mob twins into two smaller copies that target the killer. */
    static void onDeath(Mob mob, ServerPlayer killer) {
        // Nothing splits unless the killer currently has the TWINS flag.
        if (!net.telrelin.util.PlayerFlags.has(killer, TWINS)) return;
        // Copies carry telrelin_twin, so killing a twin never splits it again.
        if (mob.getTags().contains("telrelin_twin")) return;
        // Copies are created only in a server level.
        if (!(mob.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        for (int i = 0; i < 2; i++) {
            net.minecraft.world.entity.Entity copy = mob.getType().create(level);
            if (!(copy instanceof Mob twin)) continue;
            // The two copies sit at x offsets -0.5 and +0.5 from the dead mob, with its yaw.
            twin.moveTo(mob.getX() + (i - 0.5), mob.getY(), mob.getZ(), mob.getYRot(), 0.0F);
            twin.addTag("telrelin_twin");
            setBase(twin, Attributes.SCALE, 0.6);
            // Half the dead mob's max health with a floor of 2: a 20-health zombie gives 10 per
            // twin, and a 3-health mob gives 2.
            setBase(twin, Attributes.MAX_HEALTH, Math.max(2, mob.getMaxHealth() / 2));
            // Health is set after the new maximum so each twin starts full.
            twin.setHealth(twin.getMaxHealth());
            // Each twin targets the killer when it is created.
            twin.setTarget(killer);
            level.addFreshEntity(twin);
        }
        level.sendParticles(ParticleTypes.POOF, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                15, 0.4, 0.4, 0.4, 0.05);
    }

    /** True during the daytime part of the day cycle. */
    static boolean isDay(net.minecraft.world.level.Level level) {
        // Day time is wrapped to one 24000-tick cycle; 13000 counts as night, while 6000 and 23600
        // count as day.
        long time = level.getDayTime() % 24000L;
        return time < 12500 || time > 23500;
    }

    /** The block position at the player's feet. */
    static BlockPos feet(ServerPlayer player) {
        return player.blockPosition();
    }
}
