/*
 * Registers the rare negative events: timed events built with V18.timed and given onApply, onTick,
 * onEnd and onRemove hooks, plus a few SpawnMobsEvent, RainEvent and V18.action registrations. The
 * hooks share state through the instance data compound and the per-player compound from
 * Basic18Effects.data, usually writing origins or targets in onApply and reading them each tick.
 * Entities passed to V18.track are read back with V18.tracked each tick and passed to
 * V18.removeSpawned at the end. Blocks placed with V18.put go into the instance data and are
 * handed to BlockSnapshot.restoreAll in restore, which is why the block-building events end with
 * restore.
 */
package net.telrelin.event.impl.v18;

import java.util.Random;

import net.chaoscore.util.Nbt;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.SpawnMobsEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Static holder with a private constructor; all behaviour is reached through register and the
 * static helpers below it.
 */
final class Rare18Negative {
    private Rare18Negative() {
    }

    /**
     * Each call below adds one event, so running this more than once repeats every registration.
     */
    static void register() {
        V18.timed("sandstorm", Tier.RARE, Polarity.NEGATIVE, 90)
                .onApply((instance, player) -> {
                    // Three husks are requested, each with a new Random, using the distance pair 8
                    // and 14.
                    for (int i = 0; i < 3; i++) {
                        V18.hostile(player, EntityType.HUSK, 8, 14, new Random());
                    }
                })
                .onTick((instance, player, age) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // The tick hook uses age modulo checks to spread its effects: dust on even
                    // ages, slowness every 40, sand sounds every 60.
                    if (age % 2 == 0) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.SAND.defaultBlockState()),
                                player.getX(), player.getY() + 1.5, player.getZ(), 40, 6.0, 2.0, 6.0, 0.1);
                    }
                    if (age % 40 == 0) {
                        PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 45, 0);
                    }
                    // Blindness fires only at ages 100, 300, 500 and so on, because the remainder
                    // must be exactly 100.
                    if (age % 200 == 100) {
                        PlayerUtil.effect(player, MobEffects.BLINDNESS, 30, 0);
                    }
                    if (age % 60 == 0) {
                        V18.sound(player, SoundEvents.SAND_BREAK, 0.6F, 0.6F);
                    }
                });

        V18.timed("tidal_wave", Tier.RARE, Polarity.NEGATIVE, 12)
                .onApply((instance, player) -> {
                    // A random heading in radians picks the direction the wave travels; dx and dz
                    // are its unit components.
                    double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
                    CompoundTag data = Basic18Effects.data(instance, player);
                    data.putDouble("dx", Math.cos(angle));
                    data.putDouble("dz", Math.sin(angle));
                    // The wave starts 20 blocks behind the player on that heading, so it moves
                    // toward and then past the player's starting spot.
                    data.putDouble("ox", player.getX() - Math.cos(angle) * 20.0);
                    data.putDouble("oz", player.getZ() - Math.sin(angle) * 20.0);
                    // Height is captured once, so the wave stays at the starting level even if the
                    // player climbs or falls.
                    data.putDouble("oy", player.getY());
                    V18.sound(player, SoundEvents.AMBIENT_UNDERWATER_ENTER, 1.5F, 0.5F);
                })
                .onTick((instance, player, age) -> {
                    CompoundTag data = Basic18Effects.data(instance, player);
                    // The defaults apply only when the compound lacks the keys, giving an eastward
                    // wave centred on the player's current position.
                    double dx = Nbt.getDouble(data, "dx", 1.0);
                    double dz = Nbt.getDouble(data, "dz", 0.0);
                    // The front moves 0.35 per age, so it crosses the player's starting point near
                    // age 57 (57 × 0.35 ≈ 20).
                    double progress = age * 0.35;
                    double cx = Nbt.getDouble(data, "ox", player.getX()) + dx * progress;
                    double cz = Nbt.getDouble(data, "oz", player.getZ()) + dz * progress;
                    double cy = Nbt.getDouble(data, "oy", player.getY());
                    ServerLevel level = PlayerUtil.level(player);
                    // Wave front runs perpendicular to the travel direction
                    for (int side = -8; side <= 8; side += 2) {
                        // Offsetting by (-dz, dx) times side gives points along the front; with dx
                        // = 1 and dz = 0 the nine points share cx and run from cz - 8 to cz + 8.
                        double x = cx - dz * side;
                        double z = cz + dx * side;
                        level.sendParticles(ParticleTypes.SPLASH, x, cy + 1.5, z, 6, 0.4, 1.5, 0.4, 0.2);
                        level.sendParticles(ParticleTypes.BUBBLE, x, cy + 1.0, z, 3, 0.4, 1.0, 0.4, 0.05);
                    }
                    if (age % 10 == 0) {
                        level.playSound(null, cx, cy, cz, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT,
                                SoundSource.WEATHER, 2.0F, 0.6F);
                    }
                    // Only entities within 9 of the front centre are checked, and of those only
                    // the ones close to the front plane are pushed.
                    for (var living : WorldUtil.nearby(level, new Vec3(cx, cy, cz), 9.0,
                            LivingEntity.class)) {
                        // The dot product with the heading gives signed distance ahead of or
                        // behind the front; an entity 1 block ahead has along = 1 and is pushed,
                        // one 2 blocks away is skipped.
                        double along = (living.getX() - cx) * dx + (living.getZ() - cz) * dz;
                        if (Math.abs(along) > 1.5) {
                            continue;
                        }
                        living.setDeltaMovement(living.getDeltaMovement().add(dx * 0.6, 0.15, dz * 0.6));
                        // Setting hurtMarked makes the server send the changed velocity to
                        // clients, which players need for the push to take effect.
                        living.hurtMarked = true;
                        // Putting out fire is part of the wave's effect on anything it hits.
                        living.clearFire();
                    }
                });

        V18.timed("stampede", Tier.RARE, Polarity.NEGATIVE, 20)
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // The herd runs from 20 blocks on one side of the player toward a target 25
                    // blocks on the other side, so its path crosses the player.
                    double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
                    CompoundTag data = Basic18Effects.data(instance, player);
                    data.putDouble("tx", player.getX() + Math.cos(angle) * 25.0);
                    data.putDouble("tz", player.getZ() + Math.sin(angle) * 25.0);
                    // Nine animals: indices 0 to 5 are cows and 6 to 8 are horses.
                    for (int i = 0; i < 9; i++) {
                        EntityType<? extends net.minecraft.world.entity.Mob> type =
                                i < 6 ? EntityType.COW : EntityType.HORSE;
                        net.minecraft.world.entity.Mob animal = type.create(level);
                        if (animal == null) {
                            continue;
                        }
                        // Side offsets run from -6 to 6 in 1.5 steps, lining the herd across the
                        // direction of travel; (-sin, cos) is perpendicular to (cos, sin).
                        double side = (i - 4) * 1.5;
                        double x = player.getX() - Math.cos(angle) * 20.0 - Math.sin(angle) * side;
                        double z = player.getZ() - Math.sin(angle) * 20.0 + Math.cos(angle) * side;
                        // Animals with no ground found by V18.ground are skipped, so the herd can
                        // be smaller than nine.
                        BlockPos ground = V18.ground(level, (int) Math.floor(x), player.getBlockY(),
                                (int) Math.floor(z));
                        if (ground == null) {
                            continue;
                        }
                        animal.moveTo(x, ground.getY(), z, 0.0F, 0.0F);
                        // The same tag string is set by other spawns in this file.
                        animal.addTag("telrelin_event_mob");
                        // Movement speed is set to 0.4 through Basic18Mobs.setBase.
                        Basic18Mobs.setBase(animal, net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.4);
                        level.addFreshEntity(animal);
                        V18.track(instance, animal);
                    }
                    V18.sound(player, SoundEvents.RAVAGER_ROAR, 1.0F, 1.4F);
                })
                .onTick((instance, player, age) -> {
                    // Steering and contact checks run only every fifth age.
                    if (age % 5 != 0) {
                        return;
                    }
                    CompoundTag data = Basic18Effects.data(instance, player);
                    double tx = Nbt.getDouble(data, "tx", player.getX());
                    double tz = Nbt.getDouble(data, "tz", player.getZ());
                    ServerLevel level = PlayerUtil.level(player);
                    // Tracked entities that are not mobs or are in another level are skipped,
                    // since pathing toward coordinates from another dimension makes no sense.
                    for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                        if (!(entity instanceof net.minecraft.world.entity.Mob animal)
                                || animal.level() != level) {
                            continue;
                        }
                        // Y is the animal's own height, so only the horizontal target is steered
                        // toward, at speed modifier 2.2.
                        animal.getNavigation().moveTo(tx, animal.getY(), tz, 2.2);
                        // Squared distance below 2.5 means about 1.58 blocks; a hit deals 3 damage
                        // and knocks the player away from the animal.
                        if (animal.distanceToSqr(player) < 2.5) {
                            player.hurt(level.damageSources().mobAttack(animal), 3.0F);
                            Vec3 push = player.position().subtract(animal.position()).normalize();
                            // The knockback overwrites the player's velocity rather than adding to
                            // it, with a fixed upward 0.5.
                            player.setDeltaMovement(push.x, 0.5, push.z);
                            player.hurtMarked = true;
                        }
                    }
                })
                .onEnd(V18::removeSpawned);

        // An illusioner spawn event passing the counts 1 and 1, with localized set to false.
        EventRegistry.register(new SpawnMobsEvent("illusioner", Tier.RARE,
                SpawnMobsEvent.mobs(EntityType.ILLUSIONER), 1, 1).localized(false));

        V18.timed("hail_storm", Tier.RARE, Polarity.NEGATIVE, 60)
                .onTick((instance, player, age) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    if (age % 2 == 0) {
                        // Snowball item particles are spawned 6 blocks above the player on even
                        // ages to show the hail.
                        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                                        new ItemStack(Items.SNOWBALL)), player.getX(), player.getY() + 6.0,
                                player.getZ(), 12, 5.0, 0.5, 5.0, 0.05);
                    }
                    // Damage rolls happen every 20 ages and only when the block above the player's
                    // head can see the sky, so a roof gives shelter.
                    if (age % 20 != 0 || !level.canSeeSky(player.blockPosition().above())) {
                        return;
                    }
                    // Any helmet protects from the hail
                    if (!player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                        return;
                    }
                    // A 1 in 2 roll, so an exposed player without a helmet takes 1 freeze damage
                    // on about half of the checks.
                    if (player.getRandom().nextInt(2) == 0) {
                        player.hurt(level.damageSources().freeze(), 1.0F);
                        V18.sound(player, SoundEvents.GLASS_HIT, 1.0F, 1.6F);
                    }
                });

        V18.timed("fire_imps", Tier.RARE, Polarity.NEGATIVE, 120)
                .onApply((instance, player) -> {
                    for (int i = 0; i < 4; i++) {
                        // Four fire imps are spawned and tracked so onEnd can remove them.
                        V18.track(instance, V18.hostile(player, ChaosEntities.FIRE_IMP,
                                6, 12, new Random()));
                    }
                })
                .onEnd(V18::removeSpawned);

        // An enderman spawn event passing the counts 6 and 6, with localized set to false.
        EventRegistry.register(new SpawnMobsEvent("ender_invasion", Tier.RARE,
                SpawnMobsEvent.mobs(EntityType.ENDERMAN), 6, 6).localized(false));

        V18.timed("creaking_forest", Tier.RARE, Polarity.NEGATIVE, 180)
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // One Random is shared by tree placement, tree heights and the enderman
                    // spawns.
                    Random random = new Random();
                    for (int i = 0; i < 7; i++) {
                        double angle = random.nextDouble() * Math.PI * 2.0;
                        // Trees go 4 to 11 blocks away in a random direction, with the offset
                        // truncated toward zero.
                        int distance = 4 + random.nextInt(8);
                        BlockPos ground = V18.ground(level,
                                player.getBlockX() + (int) (Math.cos(angle) * distance), player.getBlockY(),
                                player.getBlockZ() + (int) (Math.sin(angle) * distance));
                        if (ground != null) {
                            // Blocks are written through tree with the instance data as the
                            // snapshot, so onEnd can restore them.
                            tree(level, ground, Blocks.DARK_OAK_LOG.defaultBlockState(),
                                    net.minecraft.world.level.block.Blocks.DARK_OAK_LEAVES.defaultBlockState(),
                                    5 + random.nextInt(2), instance.data());
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        // Three endermen are tracked here so onEnd's removeSpawned can clear them.
                        V18.track(instance, V18.hostile(player, EntityType.ENDERMAN, 6, 12, random));
                    }
                    PlayerUtil.effect(player, MobEffects.DARKNESS, 100, 0);
                })
                .onEnd((instance, server) -> {
                    // Spawned mobs are removed before blocks are restored.
                    V18.removeSpawned(instance, server);
                    Rare18Negative.restore(instance, server);
                });

        V18.timed("lightning_chase", Tier.RARE, Polarity.NEGATIVE, 60)
                .onTick((instance, player, age) -> {
                    CompoundTag data = Basic18Effects.data(instance, player);
                    // A pulse every 40 ages; the strike at the old position comes before the new
                    // one is stored, so it lands where the player stood one pulse earlier.
                    if (age % 40 == 0) {
                        // Strike where the player stood on the previous pulse
                        if (data.contains("x")) {
                            strike(player, new Vec3(
                                    Nbt.getDouble(data, "x", 0.0), Nbt.getDouble(data, "y", 0.0),
                                    Nbt.getDouble(data, "z", 0.0)));
                        }
                        data.putDouble("x", player.getX());
                        data.putDouble("y", player.getY());
                        data.putDouble("z", player.getZ());
                        // Sparks at the feet mark where the next strike will land.
                        PlayerUtil.level(player).sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(),
                                player.getY() + 0.1, player.getZ(), 20, 0.5, 0.0, 0.5, 0.1);
                    }
                });

        V18.timed("bat_plague", Tier.RARE, Polarity.NEGATIVE, 60)
                .onApply((instance, player) -> {
                    for (int i = 0; i < 8; i++) {
                        // Eight bats are spawned with the distance pair 3 and 8; bats come from
                        // V18.spawn rather than hostile.
                        V18.track(instance, V18.spawn(player, EntityType.BAT, 3, 8, new Random()));
                    }
                })
                .onTick((instance, player, age) -> {
                    if (age % 5 != 0) {
                        return;
                    }
                    for (Entity bat : V18.tracked(instance, player.level().getServer())) {
                        // Bats in another dimension are skipped because the vector to the player
                        // would be meaningless.
                        if (bat.level() != player.level()) {
                            continue;
                        }
                        Vec3 to = player.getEyePosition().subtract(bat.position());
                        // Within 2 blocks (squared length 4) a bat applies nausea instead of
                        // moving; farther bats gain 0.15 of velocity toward the player's eyes each
                        // fifth age.
                        if (to.lengthSqr() < 4.0) {
                            PlayerUtil.effect(player, MobEffects.CONFUSION, 120, 0);
                        } else {
                            bat.setDeltaMovement(bat.getDeltaMovement().add(to.normalize().scale(0.15)));
                        }
                    }
                })
                .onEnd(V18::removeSpawned);

        V18.timed("toxic_water", Tier.RARE, Polarity.NEGATIVE, 180)
                .onTick((instance, player, age) -> {
                    // Poison is applied every 20 ages while the player is in water.
                    if (age % 20 == 0 && player.isInWater()) {
                        PlayerUtil.effect(player, MobEffects.POISON, 50, 0);
                    }
                });

        V18.timed("infection", Tier.RARE, Polarity.NEGATIVE, 300)
                .onApply((instance, player) -> {
                    // The flag is given the value 40 on infection; the tick hook sets it again
                    // each age, so it stays set only while the event keeps ticking for this
                    // player.
                    PlayerFlags.set(player, INFECTED, 40);
                    V18.say(player, "telrelin.infection.sick", ChatFormatting.DARK_GREEN);
                })
                .onTick((instance, player, age) -> {
                    // Players who are not infected, or were cured earlier, do nothing on their
                    // ticks.
                    if (!PlayerFlags.has(player, INFECTED)) {
                        return;
                    }
                    // Absorption cures the infection
                    if (player.hasEffect(MobEffects.ABSORPTION)) {
                        PlayerFlags.clear(player, INFECTED);
                        V18.say(player, "telrelin.infection.cured", ChatFormatting.GREEN);
                        return;
                    }
                    // The flag is renewed before the 40-age gate so it does not lapse between
                    // symptom pulses.
                    PlayerFlags.set(player, INFECTED, 40);
                    if (age % 40 != 0) {
                        return;
                    }
                    PlayerUtil.effect(player, MobEffects.WEAKNESS, 60, 0);
                    PlayerUtil.effect(player, MobEffects.CONFUSION, 60, 0);
                    // Spread is checked only on symptom pulses: other players within 3 blocks
                    // (squared 9) who are participants of this instance and not yet infected catch
                    // it.
                    for (ServerPlayer other : PlayerUtil.level(player).players()) {
                        if (other != player && other.distanceToSqr(player) < 9.0
                                && !PlayerFlags.has(other, INFECTED)
                                && instance.participants().contains(other.getUUID())) {
                            PlayerFlags.set(other, INFECTED, 40);
                            V18.say(other, "telrelin.infection.sick", ChatFormatting.DARK_GREEN);
                        }
                    }
                })
                .onRemove((instance, player) -> PlayerFlags.clear(player, INFECTED));

        V18.timed("tnt_express", Tier.RARE, Polarity.NEGATIVE, 15)
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    for (int i = 0; i < 3; i++) {
                        // Three TNT minecarts are attempted; any with no ground found at 16 blocks
                        // in their random direction is not added or tracked.
                        Entity cart = EntityType.TNT_MINECART.create(level);
                        if (cart == null) {
                            continue;
                        }
                        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
                        BlockPos ground = V18.ground(level,
                                player.getBlockX() + (int) (Math.cos(angle) * 16.0), player.getBlockY(),
                                player.getBlockZ() + (int) (Math.sin(angle) * 16.0));
                        if (ground != null) {
                            // Carts are centred on the ground block's x and z.
                            cart.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0.0F, 0.0F);
                            level.addFreshEntity(cart);
                            V18.track(instance, cart);
                        }
                    }
                })
                .onTick((instance, player, age) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    for (Entity cart : V18.tracked(instance, player.level().getServer())) {
                        if (cart.level() != level) {
                            continue;
                        }
                        Vec3 to = player.position().subtract(cart.position());
                        // A cart explodes when within 2 blocks (squared 4) of the player or,
                        // regardless of distance, once age reaches 260.
                        if (to.lengthSqr() < 4.0 || age >= 260) {
                            // ExplosionInteraction.NONE means the power 3 blast does not break
                            // blocks, but it still damages entities.
                            level.explode(cart, cart.getX(), cart.getY(), cart.getZ(), 3.0F,
                                    Level.ExplosionInteraction.NONE);
                            // Discarding right after the blast removes the cart, so it cannot
                            // explode again on later ticks.
                            cart.discard();
                        } else {
                            // Horizontal speed is set to 0.35 toward the player while vertical
                            // velocity is kept, so gravity and rails still act on y.
                            Vec3 push = to.normalize().scale(0.35);
                            cart.setDeltaMovement(push.x, cart.getDeltaMovement().y, push.z);
                            if (age % 10 == 0) {
                                level.sendParticles(ParticleTypes.SMOKE, cart.getX(), cart.getY() + 1.0,
                                        cart.getZ(), 5, 0.2, 0.2, 0.2, 0.02);
                            }
                        }
                    }
                })
                .onEnd(V18::removeSpawned);

        V18.timed("pillager_outpost", Tier.RARE, Polarity.NEGATIVE, 300)
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // With no spawn position found in the 12 to 18 range the event places nothing
                    // and spawns no mobs.
                    var found = SpawnUtil.findSpawnPos(level, player.blockPosition(), 12, 18, new Random());
                    if (found.isEmpty()) {
                        return;
                    }
                    // StructureSpacing.place is given the found position, the value 3 and the
                    // event length plus 20, and its returned position is used as the tower base.
                    BlockPos base = StructureSpacing.place(level, found.get(), 3, instance.totalTicks() + 20);
                    watchtower(level, base, instance.data());
                    for (int i = 0; i < 2; i++) {
                        net.minecraft.world.entity.monster.Pillager pillager =
                                EntityType.PILLAGER.create(level);
                        if (pillager == null) {
                            continue;
                        }
                        // Pillagers stand at base y + 8, on the platform at y + 7, side by side at
                        // x offsets 0 and +1.
                        pillager.moveTo(base.getX() + 0.5 + i - 0.5, base.getY() + 8, base.getZ() + 0.5,
                                0.0F, 0.0F);
                        // finalizeSpawn with EVENT spawn type gives the pillagers their normal
                        // spawn equipment.
                        pillager.finalizeSpawn(level, level.getCurrentDifficultyAt(base),
                                net.minecraft.world.entity.MobSpawnType.EVENT, null);
                        pillager.setTarget(player);
                        level.addFreshEntity(pillager);
                        V18.track(instance, pillager);
                    }
                    for (int i = 0; i < 2; i++) {
                        // Two vindicators are added on the ground with the distance pair 10 and
                        // 14.
                        V18.track(instance, V18.hostile(player, EntityType.VINDICATOR, 10, 14, new Random()));
                    }
                })
                .onEnd((instance, server) -> {
                    V18.removeSpawned(instance, server);
                    Rare18Negative.restore(instance, server);
                });

        V18.timed("shrinking_zone", Tier.RARE, Polarity.NEGATIVE, 60)
                .onApply((instance, player) -> {
                    CompoundTag data = Basic18Effects.data(instance, player);
                    // The zone centre is fixed where the player was at apply time.
                    data.putDouble("cx", player.getX());
                    data.putDouble("cz", player.getZ());
                })
                .onTick((instance, player, age) -> {
                    CompoundTag data = Basic18Effects.data(instance, player);
                    double cx = Nbt.getDouble(data, "cx", player.getX());
                    double cz = Nbt.getDouble(data, "cz", player.getZ());
                    // Radius shrinks linearly from 20 down to 3 over the event's duration
                    double radius = Math.max(3.0, 20.0 - age * 17.0 / instance.totalTicks());
                    ServerLevel level = PlayerUtil.level(player);
                    if (age % 5 == 0) {
                        for (int i = 0; i < 24; i++) {
                            // Twenty-four flame points are spread evenly around the circle,
                            // rotating 0.02 radians per age.
                            double angle = Math.PI * 2.0 * i / 24.0 + age * 0.02;
                            // This overload sends the flames only to this player, with the force
                            // flag set, so each player sees their own zone's ring.
                            level.sendParticles(player, ParticleTypes.FLAME, true,
                                    cx + Math.cos(angle) * radius, player.getY() + 1.0,
                                    cz + Math.sin(angle) * radius, 1, 0.0, 0.5, 0.0, 0.0);
                        }
                    }
                    double dx = player.getX() - cx;
                    double dz = player.getZ() - cz;
                    // Outside the circle the player takes 1.5 damage every 20 ages, with a warning
                    // on the action bar.
                    if (age % 20 == 0 && dx * dx + dz * dz > radius * radius) {
                        player.hurt(level.damageSources().outOfBorder(), 1.5F);
                        V18.actionBar(player, "telrelin.shrinking_zone.outside", ChatFormatting.RED);
                    }
                });

        V18.timed("cursed_crown", Tier.RARE, Polarity.NEGATIVE, 120)
                .onApply((instance, player) -> {
                    ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
                    // A helmet that is not already the crown is given back as a copy before being
                    // replaced, so it is not lost.
                    if (!helmet.isEmpty() && !PlayerUtil.isMarked(helmet, CROWN)) {
                        PlayerUtil.giveOrDrop(player, helmet.copy());
                    }
                    // The crown is marked with CROWN so onRemove and later applies can recognise
                    // it.
                    ItemStack crown = PlayerUtil.mark(new ItemStack(Items.GOLDEN_HELMET), CROWN);
                    crown.set(DataComponents.CUSTOM_NAME, ChaosText.tr("telrelin.cursed_crown.item"));
                    // Binding curse keeps the crown on the head, and vanishing curse makes it
                    // vanish on death.
                    EnchantmentHelper.updateEnchantments(crown, enchantments -> {
                        enchantments.set(WorldUtil.enchantment(player.level().getServer(), Enchantments.BINDING_CURSE), 1);
                        enchantments.set(WorldUtil.enchantment(player.level().getServer(), Enchantments.VANISHING_CURSE), 1);
                    });
                    player.setItemSlot(EquipmentSlot.HEAD, crown);
                })
                .onTick((instance, player, age) -> {
                    if (age % 40 != 0) {
                        return;
                    }
                    // Every 40 ages, hostile mobs within 48 blocks that have no target are set to
                    // target the crowned player; mobs already fighting something keep their
                    // target.
                    for (net.minecraft.world.entity.Mob mob : WorldUtil.nearby(PlayerUtil.level(player),
                            player.position(), 48.0, net.minecraft.world.entity.Mob.class)) {
                        if (mob instanceof net.minecraft.world.entity.monster.Enemy
                                && mob.getTarget() == null) {
                            mob.setTarget(player);
                        }
                    }
                })
                .onRemove((instance, player) -> {
                    // Only a crown in the head slot is cleared; any other helmet there is left
                    // alone.
                    if (PlayerUtil.isMarked(player.getItemBySlot(EquipmentSlot.HEAD), CROWN)) {
                        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                    }
                    // CROWN-marked items elsewhere on the player go to PlayerUtil.removeMarked.
                    PlayerUtil.removeMarked(player, CROWN);
                });
        // A rain event passing the numbers 20 and 15 and a callback that puts a slime at each
        // position it is given.
        EventRegistry.register(new net.telrelin.event.impl.basic.RainEvent("slime_rain", Tier.RARE,
                Polarity.NEGATIVE, 20, 15, (level, pos) -> {
                    net.minecraft.world.entity.monster.Slime slime =
                            EntityType.SLIME.create(level);
                    if (slime == null) {
                        return;
                    }
                    // Size is 1 or 2.
                    slime.setSize(1 + level.getRandom().nextInt(2), true);
                    slime.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
                    slime.addTag("telrelin_event_mob");
                    level.addFreshEntity(slime);
                }));

        // A single iron golem is spawned through hostile and tracked.
        V18.timed("golem_grudge", Tier.RARE, Polarity.NEGATIVE, 60)
                .onApply((instance, player) -> V18.track(instance,
                        V18.hostile(player, EntityType.IRON_GOLEM, 8, 12, new Random())))
                .onTick((instance, player, age) -> {
                    if (age % 20 != 0) {
                        return;
                    }
                    // Every 20 ages a tracked golem with no target is pointed at the player,
                    // without overriding a target it already has.
                    for (Entity golem : V18.tracked(instance, player.level().getServer())) {
                        if (golem instanceof net.minecraft.world.entity.Mob mob
                                && mob.getTarget() == null) {
                            mob.setTarget(player);
                        }
                    }
                })
                .onEnd(V18::removeSpawned);

        V18.timed("evil_snowmen", Tier.RARE, Polarity.NEGATIVE, 60)
                .onApply((instance, player) -> {
                    for (int i = 0; i < 3; i++) {
                        // Each snow golem gets the EVIL_SNOWMAN tag when it is spawned.
                        Mob snowman = V18.hostile(player, EntityType.SNOW_GOLEM, 6, 10, new Random());
                        if (snowman != null) {
                            snowman.addTag(EVIL_SNOWMAN);
                        }
                        V18.track(instance, snowman);
                    }
                })
                .onTick((instance, player, age) -> {
                    if (age % 20 != 0) {
                        return;
                    }
                    // Unlike the golems, snowmen are retargeted to the player every 20 ages even
                    // if they already have a target.
                    for (Entity snowman : V18.tracked(instance, player.level().getServer())) {
                        if (snowman instanceof net.minecraft.world.entity.Mob mob) {
                            mob.setTarget(player);
                        }
                    }
                })
                .onEnd(V18::removeSpawned);

        V18.timed("cursed_totem", Tier.RARE, Polarity.NEGATIVE, 120)
                .onApply((instance, player) -> {
                    ServerLevel level = PlayerUtil.level(player);
                    // The totem goes 6 to 10 blocks away; with no position found it is skipped and
                    // the tick hook stays idle because the key is never written.
                    var found = SpawnUtil.findSpawnPos(level, player.blockPosition(), 6, 10, new Random());
                    if (found.isEmpty()) {
                        return;
                    }
                    BlockPos base = StructureSpacing.place(level, found.get(), 1, instance.totalTicks() + 20);
                    // Two mossy cobblestone walls topped by a zombie head, all recorded in the
                    // snapshot so onEnd restores them.
                    V18.put(level, base, Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(), instance.data());
                    V18.put(level, base.above(), Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(), instance.data());
                    V18.put(level, base.above(2), Blocks.ZOMBIE_HEAD.defaultBlockState(), instance.data());
                    // The head position is packed into a long under a per-player key, so each
                    // player gets their own totem.
                    instance.data().putLong("totem_" + player.getUUID(), base.above(2).asLong());
                    V18.sound(level, base, SoundEvents.ZOMBIE_VILLAGER_CURE, 1.0F, 0.5F);
                })
                .onTick((instance, player, age) -> {
                    String key = "totem_" + player.getUUID();
                    // The totem acts at ages 50, 150, 250 and so on.
                    if (!instance.data().contains(key) || age % 100 != 50) {
                        return;
                    }
                    ServerLevel level = PlayerUtil.level(player);
                    BlockPos head = BlockPos.of(Nbt.getLong(instance.data(), key, 0L));
                    // Breaking the head on top stops the totem
                    if (!level.getBlockState(head).is(Blocks.ZOMBIE_HEAD)) {
                        instance.data().remove(key);
                        V18.say(player, "telrelin.cursed_totem.broken", ChatFormatting.GREEN);
                        return;
                    }
                    EntityType<? extends net.minecraft.world.entity.Mob> type =
                            player.getRandom().nextBoolean() ? EntityType.ZOMBIE : EntityType.SKELETON;
                    net.minecraft.world.entity.Mob mob = type.create(level);
                    if (mob == null) {
                        return;
                    }
                    // Mobs appear at the totem's base level (head y - 2), offset -1, 0 or +1 in x
                    // and z around the column.
                    mob.moveTo(head.getX() + 0.5 + player.getRandom().nextInt(3) - 1.0, head.getY() - 2,
                            head.getZ() + 0.5 + player.getRandom().nextInt(3) - 1.0, 0.0F, 0.0F);
                    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(head),
                            net.minecraft.world.entity.MobSpawnType.EVENT, null);
                    mob.setTarget(player);
                    mob.addTag("telrelin_event_mob");
                    level.addFreshEntity(mob);
                    level.sendParticles(ParticleTypes.SOUL, head.getX() + 0.5, head.getY() + 0.5,
                            head.getZ() + 0.5, 15, 0.3, 0.3, 0.3, 0.05);
                })
                .onEnd(Rare18Negative::restore);
        // A rain event passing the numbers 20 and 6 and a callback that drops bones or skeletons
        // at each position it is given.
        EventRegistry.register(new net.telrelin.event.impl.basic.RainEvent("bone_storm", Tier.RARE,
                Polarity.NEGATIVE, 20, 6, (level, pos) -> {
                    // About 1 in 8 drops is a skeleton with slow falling (200, amplifier 0) so it
                    // lands instead of dying from the fall; the rest are bone items.
                    if (level.getRandom().nextInt(8) == 0) {
                        net.minecraft.world.entity.Mob skeleton =
                                EntityType.SKELETON.create(level);
                        if (skeleton == null) {
                            return;
                        }
                        skeleton.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
                        skeleton.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.SLOW_FALLING, 200, 0));
                        skeleton.addTag("telrelin_event_mob");
                        level.addFreshEntity(skeleton);
                    } else {
                        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level,
                                pos.x, pos.y, pos.z, new ItemStack(Items.BONE)));
                    }
                }));

        V18.timed("skull_barrage", Tier.RARE, Polarity.NEGATIVE, 30)
                .onTick((instance, player, age) -> {
                    // One skull every 30 ages.
                    if (age % 30 != 0) {
                        return;
                    }
                    ServerLevel level = PlayerUtil.level(player);
                    Entity skull = EntityType.WITHER_SKULL.create(level);
                    if (skull == null) {
                        return;
                    }
                    double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
                    // Skulls start 10 blocks away horizontally in a random direction and 8 blocks
                    // above the player's feet.
                    Vec3 from = player.position().add(Math.cos(angle) * 10.0, 8.0, Math.sin(angle) * 10.0);
                    skull.moveTo(from.x, from.y, from.z, 0.0F, 0.0F);
                    // Speed is a fixed 0.6 toward the player's eye position at launch; the aim is
                    // not updated after that.
                    Vec3 to = player.getEyePosition().subtract(from).normalize().scale(0.6);
                    skull.setDeltaMovement(to);
                    // The skull is tagged with V18Hooks.SAFE_SKULL_TAG and passed to
                    // V18Hooks.trackSkull.
                    skull.addTag(V18Hooks.SAFE_SKULL_TAG);
                    level.addFreshEntity(skull);
                    V18Hooks.trackSkull(skull);
                    V18.sound(player, SoundEvents.WITHER_SHOOT, 0.8F, 1.0F);
                });

        // A one-shot action with no tick or end hooks: an elder guardian, mining fatigue at
        // amplifier 2 (level III) with duration 2400, and a curse sound.
        V18.action("elder_guardian", Tier.RARE, Polarity.NEGATIVE, (player, ctx) -> {
            V18.hostile(player, EntityType.ELDER_GUARDIAN, 6, 12, ctx.random());
            PlayerUtil.effect(player, MobEffects.DIG_SLOWDOWN, 2400, 2);
            V18.sound(player, SoundEvents.ELDER_GUARDIAN_CURSE, 1.0F, 1.0F);
        });
    }

    /**
     * Mark string for the cursed crown; apply, remove and the helmet check all read it.
     */
    static final String CROWN = "telrelin_cursed_crown";
    /**
     * PlayerFlags key for infection; apply, tick and remove of the infection event use it.
     */
    static final String INFECTED = "infected";
    /**
     * Entity tag set on the snow golems of the evil snowmen event.
     */
    static final String EVIL_SNOWMAN = "telrelin_evil_snowman";

    /**
     * Shared end hook for events that placed blocks via V18.put with instance data as the
     * snapshot.
     */
    private static void restore(EventInstance instance, MinecraftServer server) {
        // The instance data compound, the server and true are passed to BlockSnapshot.restoreAll.
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }

    /**
     * Because the bolt is visual-only, the damage below is done by hand: 5 lightning damage to
     * every living entity within 2.5 of the point, the player included.
     */
    static void strike(ServerPlayer player, Vec3 at) {
        ServerLevel level = PlayerUtil.level(player);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // If the bolt cannot be created the damage still happens, just without the flash.
        if (bolt != null) {
            bolt.setVisualOnly(true);
            bolt.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
            level.addFreshEntity(bolt);
        }
        for (var living : WorldUtil.nearby(level, at, 2.5, LivingEntity.class)) {
            living.hurt(level.damageSources().lightningBolt(), 5.0F);
        }
    }

    /**
     * Example with height 5: logs at y 0 to 4, leaf layers at y 3 and 4 with radius 2 and y 5 with
     * radius 1.
     */
    static void tree(ServerLevel level, BlockPos base, BlockState log, BlockState leaves, int height,
                     CompoundTag snapshot) {
        for (int y = 0; y < height; y++) {
            V18.put(level, base.above(y), log, snapshot);
        }
        for (int dy = height - 2; dy <= height; dy++) {
            // The top layer uses radius 1, a full 3×3; the two lower layers use radius 2.
            int r = dy == height ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skip the corners of the wider leaf layers
                    if (Math.abs(dx) == r && Math.abs(dz) == r && r > 1) {
                        continue;
                    }
                    V18.put(level, base.offset(dx, dy, dz),
                            leaves.trySetValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true),
                            snapshot);
                }
            }
        }
    }

    /**
     * Builds a tower around base: four corner log posts, a 5×5 plank platform, a fence ring and a
     * banner, each block written through V18.put into the snapshot.
     */
    static void watchtower(ServerLevel level, BlockPos base, CompoundTag snapshot) {
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState planks = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        // Posts stand at the ±2 corners and run from y 0 to y 6, holding up the platform at y 7.
        for (int y = 0; y < 7; y++) {
            for (int[] corner : new int[][]{{-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) {
                V18.put(level, base.offset(corner[0], y, corner[1]), log, snapshot);
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                V18.put(level, base.offset(dx, 7, dz), planks, snapshot);
                // Fences go only on the 16 edge cells of the 5×5 at y 8, forming a rail around the
                // platform.
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    V18.put(level, base.offset(dx, 8, dz), Blocks.DARK_OAK_FENCE.defaultBlockState(), snapshot);
                }
            }
        }
        // The banner sits at y 9, one above the platform's centre, with the rail at the same
        // height as the space below it.
        V18.put(level, base.offset(0, 9, 0), Blocks.WHITE_BANNER.defaultBlockState(), snapshot);
    }
}
