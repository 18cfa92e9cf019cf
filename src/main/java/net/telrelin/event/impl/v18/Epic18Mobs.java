/*
 * Registers the mob-themed EPIC events: sandworm, ghost town, boss rush, avalanche, inferno,
 * undead legion, knight tournament, necromancer, spider queen and witch ritual. Each is built with
 * RewardEvent.of or V18.timed and given an onApply that spawns and tracks mobs and places blocks,
 * optional onTick logic keyed on the event's age, optional onMarkedDeath reactions, and an onEnd
 * that clears spawned entities. Blocks placed through V18.put are recorded in instance.data(), so
 * the onEnd handlers that call restore can undo them. Per-player state between callbacks lives in
 * the compound from Basic18Effects.data(i, p): UUID strings, positions packed as longs, a round
 * counter and an "over" flag.
 */
package net.telrelin.event.impl.v18;

import java.util.Objects;
import java.util.Optional;
import java.util.Random;

import net.telrelin.TelreLin;
import net.telrelin.balance.Balance;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Mob-themed EPIC events.
 */
final class Epic18Mobs {

    /**
     * Private constructor; the class is only a holder for static helpers and the register entry
     * point.
     */
    private Epic18Mobs() {
    }

    /**
     * Sets the base value only when the entity has that attribute, and otherwise does nothing.
     * Raising the MAX_HEALTH base does not change current health, which is why callers follow it
     * with setHealth to the same value.
     */
    static void setBase(final LivingEntity e, final Holder<Attribute> attr, final double value) {
        final AttributeInstance inst = e.getAttribute(attr);
        if (inst != null) {
            inst.setBaseValue(value);
        }
    }

    /** Restores blocks changed during the event. */
    private static void restore(final EventInstance instance, final MinecraftServer server) {
        // Hands the instance's data, where V18.put recorded the replaced blocks, to
        // BlockSnapshot.restoreAll so those blocks are put back.
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }

    /** True iff this event-spawned entity is still tracked. */
    private static boolean alive(
            final EventInstance instance, final MinecraftServer server, final String uuid) {
        // Linear scan over the instance's tracked entities that compares string forms of their
        // UUIDs, so it returns false for an entity no longer tracked and for any string that is
        // not the exact UUID text.
        for (final Entity e : V18.tracked(instance, server)) {
            if (e.getUUID().toString().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns a boss of the given type that targets the player, or returns null when the type
     * cannot create an entity.
     */
    static ChaosBoss boss(
            final ServerPlayer player,
            final net.minecraft.world.entity.EntityType<? extends ChaosBoss> type,
            final int heightAbove,
            final Random random) {
        final ServerLevel level = PlayerUtil.level(player);
        final ChaosBoss boss = type.create(level);
        if (boss == null) {
            return null;
        }
        // The search around the player uses the arguments 8 and 14. When it finds nothing, the
        // boss falls back to the player's own block position.
        final Optional<BlockPos> spot = SpawnUtil.findSpawnPos(level, player.blockPosition(), 8, 14, random);
        // The chosen spot is then lifted by heightAbove: boss rush uses 0 for the titan and 10 for
        // the phantom king, which appears ten blocks above its spot.
        final BlockPos pos = spot.orElse(player.blockPosition()).above(heightAbove);
        // Centres the boss in the block with +0.5 on X and Z and gives it a random yaw from 0 to
        // 360 degrees.
        boss.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360F, 0F);
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        // Health is scaled from Balance.playerScale(1), so the figure comes from a scale of one
        // rather than from the number of participants.
        Balance.scaleHealth(boss, Balance.bossHealth(Balance.playerScale(1)));
        // The target is set before addFreshEntity, so the boss enters the world already aimed at
        // the player.
        boss.setTarget(player);
        level.addFreshEntity(boss);
        return boss;
    }

    // ---------- registration ----------

    static void register() {
        // Sandworm.
        final RewardEvent sandworm = RewardEvent.of("sandworm", Tier.EPIC, Polarity.NEGATIVE,
                240, "event/epic/sandworm", 60);
        // One sandworm is spawned per applied player. It is marked as well as tracked so that the
        // onEnd handler V18::removeSpawned can find it.
        sandworm.onApply((i, p) -> {
            final Mob worm = V18.hostile(p, ChaosEntities.SANDWORM, 12, 18, new Random());
            V18.track(i, sandworm.mark(worm));
            V18.say(p, "telrelin.sandworm.start", ChatFormatting.GOLD);
        }).onEnd(V18::removeSpawned);

        // Ghost town — 3 ghosts; more trickle in while it lasts.
        V18.timed("ghost_town", Tier.EPIC, Polarity.NEGATIVE, 300)
                .onApply((i, p) -> {
                    // Three ghosts open the event, each placed through V18.hostile with the
                    // arguments 8 and 14.
                    for (int k = 0; k < 3; k++) {
                        V18.track(i, V18.hostile(p,
                                ChaosEntities.GHOST, 8, 14, new Random()));
                    }
                    V18.sound(p, SoundEvents.AMBIENT_CAVE.value(), 1.5F, 0.6F);
                })
                .onTick((i, p, age) -> {
                    final ServerLevel level = PlayerUtil.level(p);
                    // Ash particles fall every 6 ticks of age: 12 particles spread 8 blocks wide
                    // and 3 tall, centred 2 blocks above the player.
                    if (age % 6 == 0) {
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ASH,
                                p.getX(), p.getY() + 2, p.getZ(), 12, 8, 3, 8, 0);
                    }
                    // Reinforcements are checked at ages 400, 1200, 2000 and so on, every 800
                    // after the first.
                    if (age % 800 == 400) {
                        // Counts only ghosts still among this instance's tracked entities, not
                        // every ghost in the world.
                        final long ghosts = V18.tracked(i, level.getServer()).stream()
                                .filter(e -> e.getType() == ChaosEntities.GHOST).count();
                        // Caps reinforcements: one ghost is added per check only while fewer than
                        // 6 tracked ghosts remain, so the opening 3 can grow to at most 6.
                        if (ghosts < 6) {
                            V18.track(i, V18.hostile(p,
                                    ChaosEntities.GHOST, 10, 16, new Random()));
                        }
                    }
                })
                .onEnd(V18::removeSpawned);

        // Boss rush — two bosses in a row.
        final RewardEvent bossRush = RewardEvent.of("boss_rush", Tier.EPIC, Polarity.NEGATIVE,
                480, "event/epic/boss_rush", 50);
        // Round one spawns a ZOMBIE_TITAN at ground height. The message carries 1 and 2 as round
        // one of two.
        bossRush.onApply((i, p) -> {
            V18.track(i, bossRush.mark(boss(p, ChaosEntities.ZOMBIE_TITAN, 0, new Random())));
            V18.say(p, "telrelin.boss_rush.round", ChatFormatting.DARK_RED, 1, 2);
        }).onMarkedDeath((i, server, dead, killer) -> {
            // A titan's death starts round two. Any other marked death, which after round one is
            // the PHANTOM_KING, ends the rush.
            if (dead.getType() == ChaosEntities.ZOMBIE_TITAN) {
                // The second boss goes to the killer. When there is none, it goes to the first
                // participant found online; if nobody is online, kp stays null and no second boss
                // spawns.
                final ServerPlayer kp = killer != null ? killer : i.participants().stream()
                        .map(server.getPlayerList()::getPlayer).filter(Objects::nonNull).findFirst().orElse(null);
                if (kp != null) {
                    V18.track(i, bossRush.mark(boss(kp,
                            ChaosEntities.PHANTOM_KING, 10, new Random())));
                    V18.say(kp, "telrelin.boss_rush.round", ChatFormatting.DARK_RED, 2, 2);
                }
            } else {
                // Every participant currently online is told the rush is done, and offline ones
                // are skipped.
                for (final java.util.UUID id : i.participants()) {
                    final ServerPlayer pp = server.getPlayerList().getPlayer(id);
                    if (pp != null) {
                        V18.say(pp, "telrelin.boss_rush.done", ChatFormatting.GOLD);
                    }
                }
            }
        }).onEnd(V18::removeSpawned);

        // Avalanche — snow spreads around + yetis + falling snowballs.
        V18.timed("avalanche", Tier.EPIC, Polarity.NEGATIVE, 120)
                .onApply((i, p) -> {
                    final ServerLevel level = PlayerUtil.level(p);
                    // Fills a disc around the player: dx*dx + dz*dz <= 85 keeps, for example, (9,
                    // 2) at 81 + 4 = 85 but drops (9, 3) at 90. The Manhattan test of 2 or more
                    // leaves the player's own column and its four side neighbours clear, while the
                    // diagonals such as (1, 1) still get snow.
                    for (int dx = -9; dx <= 9; dx++) {
                        for (int dz = -9; dz <= 9; dz++) {
                            if (dx * dx + dz * dz <= 85 && Math.abs(dx) + Math.abs(dz) >= 2) {
                                final BlockPos ground = V18.ground(level,
                                        p.getBlockX() + dx, p.getBlockY(), p.getBlockZ() + dz);
                                // Snow goes only where the block underneath has a sturdy top face,
                                // so every layer has support.
                                if (ground != null && level.getBlockState(ground.below()).isFaceSturdy(
                                        level, ground.below(), net.minecraft.core.Direction.UP)) {
                                    // Each column gets between 3 and 6 snow layers, since
                                    // nextInt(4) yields 0 to 3.
                                    final int layers = 3 + p.getRandom().nextInt(4);
                                    // Placement goes through V18.put with i.data(), which is what
                                    // lets restore undo the snow at the end.
                                    V18.put(level, ground, Blocks.SNOW.defaultBlockState()
                                            .setValue(
                                                    net.minecraft.world.level.block.SnowLayerBlock.LAYERS,
                                                    layers), i.data());
                                }
                            }
                        }
                    }
                    // Two yetis join the snowfall.
                    for (int k = 0; k < 2; k++) {
                        V18.track(i, V18.hostile(p,
                                ChaosEntities.YETI, 10, 16, new Random()));
                    }
                    V18.sound(p, SoundEvents.SNOW_BREAK, 2F, 0.4F);
                })
                .onTick((i, p, age) -> {
                    final ServerLevel level = PlayerUtil.level(p);
                    // Snowflake particles every 2 ticks, 30 at a time, 4 blocks above the player.
                    if (age % 2 == 0) {
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
                                p.getX(), p.getY() + 4, p.getZ(), 30, 8, 3, 8, 0.1);
                    }
                    if (age % 30 == 0) {
                        // Slowness is re-applied every 30 ticks, with the arguments 40 and 1.
                        PlayerUtil.effect(p, MobEffects.MOVEMENT_SLOWDOWN, 40, 1);
                    }
                    // Every 10 ticks one snowball drops straight down near the player.
                    if (age % 10 == 0) {
                        // The first tracked yeti becomes the snowball's owner, or null once no
                        // yeti is tracked.
                        final Entity owner = V18.tracked(i, level.getServer()).stream()
                                .filter(e -> e.getType() == ChaosEntities.YETI).findFirst().orElse(null);
                        final net.minecraft.world.entity.projectile.Snowball sb =
                                EntityType.SNOWBALL.create(level);
                        if (sb != null) {
                            sb.setOwner(owner);
                            // nextInt(9) - 4 scatters the drop from -4 to +4 blocks on each
                            // horizontal axis, 12 blocks above the player.
                            sb.setPos(p.getX() + p.getRandom().nextInt(9) - 4,
                                    p.getY() + 12, p.getZ() + p.getRandom().nextInt(9) - 4);
                            // Sends the snowball straight down at 1.2 blocks per tick with no
                            // sideways motion.
                            sb.setDeltaMovement(0, -1.2, 0);
                            level.addFreshEntity(sb);
                        }
                    }
                })
                .onEnd((i, server) -> {
                    // Spawned mobs are removed first, then the snow recorded in the instance data
                    // is restored.
                    V18.removeSpawned(i, server);
                    restore(i, server);
                });

        // Inferno — fire rain + imps.
        V18.timed("inferno", Tier.EPIC, Polarity.NEGATIVE, 120)
                .onApply((i, p) -> {
                    // Six fire imps spawn around the player with the arguments 6 and 14.
                    for (int k = 0; k < 6; k++) {
                        V18.track(i, V18.hostile(p,
                                ChaosEntities.FIRE_IMP, 6, 14, new Random()));
                    }
                    V18.sound(p, SoundEvents.BLAZE_SHOOT, 1.5F, 0.5F);
                })
                .onTick((i, p, age) -> {
                    final ServerLevel level = PlayerUtil.level(p);
                    // Flame particles every 3 ticks, 6 blocks above the player.
                    if (age % 3 == 0) {
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                                p.getX(), p.getY() + 6, p.getZ(), 10, 8, 2, 8, 0.02);
                    }
                    // Every 12 ticks a small fireball starts 18 blocks up at a random offset of -8
                    // to +8 on X and Z, heading straight down.
                    if (age % 12 == 0) {
                        final double x = p.getX() + p.getRandom().nextInt(17) - 8;
                        final double z = p.getZ() + p.getRandom().nextInt(17) - 8;
                        final net.minecraft.world.entity.projectile.SmallFireball fb =
                                new net.minecraft.world.entity.projectile.SmallFireball(level,
                                        x, p.getY() + 18, z, new net.minecraft.world.phys.Vec3(0, -1, 0));
                        // Carries the "telrelin_soft_blast" tag, which sets these fireballs apart
                        // from ordinary small fireballs.
                        fb.addTag("telrelin_soft_blast");
                        level.addFreshEntity(fb);
                    }
                })
                .onEnd(V18::removeSpawned);

        // Undead legion — bannerman mini-boss (must die) + soldiers.
        final RewardEvent legion = RewardEvent.of("undead_legion", net.telrelin.event.Tier.EPIC, Polarity.NEGATIVE, 240, "event/epic/legion", 50);
        // One Random is shared by every spawn in this apply step.
        legion.onApply((i, p) -> {
            final Random random = new Random();
            // The bannerman is an ordinary zombie made distinct by a banner on its head, an iron
            // sword, a name, glowing and 60 health. It is the only mob here that is marked, so its
            // death is what onMarkedDeath reacts to.
            final Mob bannerman = V18.hostile(p, EntityType.ZOMBIE, 12, 16, random);
            if (bannerman != null) {
                bannerman.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                        new ItemStack(Items.BLACK_BANNER));
                bannerman.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                        new ItemStack(Items.IRON_SWORD));
                bannerman.setCustomName(ChaosText.tr("telrelin.undead_legion.bannerman"));
                bannerman.setGlowingTag(true);
                // Setting the base max health alone would leave current health where it was. The
                // setHealth call right after fills the bannerman to the new 60.
                Epic18Mobs.setBase(bannerman, Attributes.MAX_HEALTH, 60.0);
                bannerman.setHealth(60.0F);
                V18.track(i, legion.mark(bannerman));
                // Keeps the bannerman's UUID string in the player's data under "bannerman".
                Basic18Effects.data(i, p).putString("bannerman", bannerman.getUUID().toString());
            }
            // Ten soldiers: k % 3 == 0 picks a skeleton at k = 0, 3, 6 and 9, so four skeletons
            // and six zombies.
            for (int k = 0; k < 10; k++) {
                final Mob m = k % 3 == 0
                        ? V18.hostile(p,
                        EntityType.SKELETON, 10, 18, random)
                        : V18.hostile(p,
                        EntityType.ZOMBIE, 10, 18, random);
                if (m != null) {
                    // Each soldier wears an iron helmet, which also keeps undead from burning in
                    // daylight. A drop chance of 0 stops the helmet from dropping on death.
                    m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                    m.setDropChance(net.minecraft.world.entity.EquipmentSlot.HEAD, 0F);
                }
                V18.track(i, m);
            }
            V18.say(p, "telrelin.undead_legion.start", ChatFormatting.DARK_RED);
        }).onMarkedDeath((i, server, dead, killer) -> {
            // Bannerman fell: legion crumbles.
            for (final Entity e : V18.tracked(i, server)) {
                // When the marked bannerman dies, every other tracked entity gets soul particles
                // and is discarded. The dead bannerman itself is skipped.
                if (e != dead) {
                    // Only entities that are in a server level get the particles and are removed.
                    if (e.level() instanceof ServerLevel lvl) {
                        lvl.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                                e.getX(), e.getY() + 1, e.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
                        V18.discard(e);
                    }
                }
            }
            // Each participant who is online hears that the legion has broken.
            for (final java.util.UUID id : i.participants()) {
                final ServerPlayer pp = server.getPlayerList().getPlayer(id);
                if (pp != null) {
                    V18.say(pp, "telrelin.undead_legion.broken", ChatFormatting.GREEN);
                }
            }
        }).onEnd(V18::removeSpawned);

        // Registered from its own method because the tournament needs the spawnKnight helper and
        // round state.
        knightTournament();

        // Necromancer — evoker mini-boss raises undead every 10s.
        final RewardEvent necro = RewardEvent.of("necromancer", net.telrelin.event.Tier.EPIC, Polarity.NEGATIVE, 240, "event/epic/necromancer", 50);
        // The evoker gets a custom name, 70 base and current health and glowing, and is marked.
        // Its UUID string is saved under "necromancer" for the tick handler to find again.
        necro.onApply((i, p) -> {
            final Mob evoker = V18.hostile(p, EntityType.EVOKER, 12, 18, new Random());
            if (evoker != null) {
                evoker.setCustomName(ChaosText.tr("telrelin.necromancer.name"));
                Epic18Mobs.setBase(evoker, Attributes.MAX_HEALTH, 70.0);
                evoker.setHealth(70.0F);
                evoker.setGlowingTag(true);
                V18.track(i, necro.mark(evoker));
                Basic18Effects.data(i, p).putString("necromancer", evoker.getUUID().toString());
            }
        }).onTick((i, p, age) -> {
            // Summoning runs only at ages 100, 300, 500 and so on, every 200 ticks.
            if (age % 200 != 100) {
                return;
            }
            // Reads back the saved UUID string, and the loop below looks it up among the tracked
            // entities.
            final String id = net.chaoscore.util.Nbt.getString(
                    Basic18Effects.data(i, p), "necromancer", "");
            // Summons happen only while the evoker is still tracked and sits in a server level.
            for (final Entity e : V18.tracked(i, p.level().getServer())) {
                if (e.getUUID().toString().equals(id) && e.level() instanceof ServerLevel lvl) {
                    // Each wave raises a zombie on the first pass and a skeleton on the second,
                    // each 2 blocks or less from the evoker on X and Z.
                    for (int k = 0; k < 2; k++) {
                        final Mob m = (k == 0
                                ? EntityType.ZOMBIE : EntityType.SKELETON).create(lvl);
                        if (m != null) {
                            m.moveTo(e.getX() + p.getRandom().nextInt(5) - 2,
                                    e.getY(), e.getZ() + p.getRandom().nextInt(5) - 2, 0, 0);
                            m.setTarget(p);
                            lvl.addFreshEntity(m);
                            // The raised undead are tracked but not marked, so removeSpawned
                            // clears them at the end and their deaths trigger nothing.
                            V18.track(i, m);
                            lvl.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                                    m.getX(), m.getY() + 0.5, m.getZ(), 15, 0.3, 0.5, 0.3, 0.02);
                        }
                    }
                    // One summon sound plays per wave, at the evoker's block.
                    V18.sound(lvl, e.blockPosition(),
                            net.minecraft.sounds.SoundEvents.EVOKER_PREPARE_SUMMON, 1.5F, 0.7F);
                }
            }
        }).onEnd(V18::removeSpawned);

        // Spider queen — giant spider + eggs that hatch cave spiders periodically.
        final RewardEvent queen = RewardEvent.of("spider_queen", net.telrelin.event.Tier.EPIC, Polarity.NEGATIVE, 240, "event/epic/spider_queen", 50);
        // If the queen cannot be spawned, the handler returns before placing eggs or announcing
        // the event.
        queen.onApply((i, p) -> {
            final ServerLevel level = PlayerUtil.level(p);
            final Mob queenMob = V18.hostile(p, EntityType.SPIDER, 10, 14, new Random());
            if (queenMob == null) {
                return;
            }
            queenMob.setCustomName(ChaosText.tr("telrelin.spider_queen.name"));
            // The queen is a spider scaled 2.5 times, with 80 max and current health and 7 attack
            // damage.
            Epic18Mobs.setBase(queenMob, Attributes.SCALE, 2.5);
            Epic18Mobs.setBase(queenMob, Attributes.MAX_HEALTH, 80.0);
            Epic18Mobs.setBase(queenMob, Attributes.ATTACK_DAMAGE, 7.0);
            queenMob.setHealth(80.0F);
            V18.track(i, queen.mark(queenMob));
            // Scatter egg clusters around the queen.
            final net.minecraft.nbt.ListTag eggs = new net.minecraft.nbt.ListTag();
            // Eight egg spots at 45-degree steps on a ring of radius 4 around the queen. The
            // offsets are rounded, so k = 0 gives (4, 0) and k = 1 gives cos 45 times 4, about
            // 2.83, which rounds to (3, 3).
            for (int k = 0; k < 8; k++) {
                final double angle = Math.PI * 2 * k / 8;
                final BlockPos base = V18.ground(level,
                        queenMob.getBlockX() + (int) Math.round(Math.cos(angle) * 4),
                        queenMob.getBlockY(),
                        queenMob.getBlockZ() + (int) Math.round(Math.sin(angle) * 4));
                // A spot with no ground found gets no egg.
                if (base == null) {
                    continue;
                }
                // Places three turtle eggs per block, and only spots where V18.put succeeds are
                // saved, each as a packed long under "p".
                if (V18.put(level, base, Blocks.TURTLE_EGG.defaultBlockState()
                        .setValue(
                                net.minecraft.world.level.block.TurtleEggBlock.EGGS, 3),
                        i.data())) {
                    final net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
                    c.putLong("p", base.asLong());
                    eggs.add(c);
                }
            }
            // The list of egg positions is saved under "eggs" for the hatching logic.
            Basic18Effects.data(i, p).put("eggs", eggs);
            V18.say(p, "telrelin.spider_queen.start", ChatFormatting.DARK_RED);
        }).onTick((i, p, age) -> {
            // Hatching waves come at ages 200, 500, 800 and so on, every 300 ticks.
            if (age % 300 != 200) {
                return;
            }
            final ServerLevel level = PlayerUtil.level(p);
            final net.minecraft.nbt.ListTag eggs = net.chaoscore.util.Nbt.list(
                    Basic18Effects.data(i, p), "eggs");
            int hatched = 0;
            // At most 6 spiders per wave, taken in list order, so with all 8 eggs in place the
            // last two never hatch. Eggs are not removed when they hatch, so the same eggs keep
            // producing spiders every wave.
            for (int k = 0; k < eggs.size() && hatched < 6; k++) {
                final BlockPos base = BlockPos.of(net.chaoscore.util.Nbt.getLong(
                        net.chaoscore.util.Nbt.compound(eggs, k), "p", 0L));
                // An egg spot whose block is no longer a turtle egg, for example because it was
                // broken, is skipped.
                if (!level.getBlockState(base).is(Blocks.TURTLE_EGG)) {
                    continue;
                }
                final Mob baby = EntityType.CAVE_SPIDER.create(level);
                if (baby != null) {
                    baby.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5, 0, 0);
                    baby.setTarget(p);
                    level.addFreshEntity(baby);
                    V18.track(i, baby);
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.ITEM_SLIME,
                            base.getX() + 0.5, base.getY() + 0.3, base.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.05);
                    hatched++;
                }
            }
        }).onEnd((i, server) -> {
            // Removes the queen and her spiders, then restores the blocks the eggs replaced.
            V18.removeSpawned(i, server);
            restore(i, server);
        });

        // The witch ritual has its own method, like the tournament.
        witchRitual();
    }

    /**
     * A three-round duel: each marked SKY_KNIGHT death by a participant spawns the next knight,
     * until the third death pays out.
     */
    private static void knightTournament() {
        final RewardEvent tournament = RewardEvent.of("knight_tournament", net.telrelin.event.Tier.EPIC, Polarity.MIXED, 300, "event/epic/tournament", 25);
        tournament.onApply((i, p) -> {
            final ServerLevel level = PlayerUtil.level(p);
            // The arena centre comes from StructureSpacing.place with size 9, a lifetime of the
            // event's total ticks plus 20, true and the player's UUID.
            final BlockPos arena = net.telrelin.util.StructureSpacing.place(level, p.blockPosition(), 9, i.totalTicks() + 20, true, p.getUUID());
            // Sixty-four fence posts on a ring of radius 8. a % 8 == 0 adds a torch on top of
            // every eighth post, which gives eight torches at 45-degree spacing.
            for (int a = 0; a < 64; a++) {
                final double ang = Math.PI * 2 * a / 64.0;
                final net.minecraft.core.BlockPos ground = V18.ground(level,
                        arena.getX() + (int) Math.round(Math.cos(ang) * 8),
                        arena.getY(),
                        arena.getZ() + (int) Math.round(Math.sin(ang) * 8));
                if (ground == null) {
                    continue;
                }
                V18.put(level, ground, Blocks.OAK_FENCE.defaultBlockState(), i.data());
                if (a % 8 == 0) {
                    V18.put(level,
                            ground.above(), Blocks.TORCH.defaultBlockState(), i.data());
                }
            }
            // The arena centre and round 1 go into the applying player's data, where onMarkedDeath
            // reads them back.
            final net.minecraft.nbt.CompoundTag data = Basic18Effects.data(i, p);
            data.putLong("center", arena.asLong());
            data.putInt("round", 1);
            spawnKnight(i, tournament, p, arena);
            V18.say(p, "telrelin.knight_tournament.round", ChatFormatting.GOLD, 1, 3);
            // Gives the player a shield for the duel.
            PlayerUtil.giveOrDrop(p, new ItemStack(Items.SHIELD));
        }).onMarkedDeath((i, server, dead, killer) -> {
            // Only a kill by a participant counts. A knight killed by anything else leaves the
            // round unchanged and spawns no successor.
            if (killer != null && i.participants().contains(killer.getUUID())) {
                net.minecraft.nbt.CompoundTag data =
                        Basic18Effects.data(i, killer);
                // Round state lives in the data of the participant who holds an arena centre:
                // the killer's own, else the first such participant online.
                if (!data.contains("center")) {
                    for (final java.util.UUID id : i.participants()) {
                        final ServerPlayer pp = server.getPlayerList().getPlayer(id);
                        if (pp != null && Basic18Effects.data(i, pp).contains("center")) {
                            data = Basic18Effects.data(i, pp);
                            break;
                        }
                    }
                }
                // Round 1 becomes 2 and round 2 becomes 3, each spawning a new knight. A kill in
                // round 3 wins: 75 chips and a diamond sword.
                final int round = net.chaoscore.util.Nbt.getInt(data, "round", 1);
                if (round < 3) {
                    data.putInt("round", round + 1);
                    // The next knight spawns at the stored centre, or at the killer's position if
                    // no centre was saved.
                    spawnKnight(i, tournament, killer, net.minecraft.core.BlockPos.of(
                            net.chaoscore.util.Nbt.getLong(data, "center", killer.blockPosition().asLong())));
                    V18.say(killer, "telrelin.knight_tournament.round", ChatFormatting.GOLD, round + 1, 3);
                } else {
                    V18.say(killer, "telrelin.knight_tournament.won", ChatFormatting.GOLD);
                    V18.chips(killer, 75);
                    PlayerUtil.giveOrDrop(killer, new ItemStack(Items.DIAMOND_SWORD));
                }
            }
        }).onEnd((i, server) -> {
            V18.removeSpawned(i, server);
            restore(i, server);
        });
    }

    private static void spawnKnight(final EventInstance i,
                                    final RewardEvent tournament, final ServerPlayer p,
                                    final net.minecraft.core.BlockPos arena) {
        final ServerLevel level = PlayerUtil.level(p);
        // Returns without spawning anything if SKY_KNIGHT cannot be created.
        final Mob knight = net.telrelin.entity.ChaosEntities.SKY_KNIGHT.create(level);
        if (knight == null) {
            return;
        }
        // The knight stands 4 blocks east of the centre on the ground there, or at the centre
        // itself when no ground is found. Yaw 90 turns it to face back toward the centre.
        final net.minecraft.core.BlockPos ground = V18.ground(level,
                arena.getX() + 4, arena.getY(), arena.getZ());
        final net.minecraft.core.BlockPos spot = ground == null ? arena : ground;
        knight.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 90F, 0F);
        knight.finalizeSpawn(level, level.getCurrentDifficultyAt(spot),
                net.minecraft.world.entity.MobSpawnType.EVENT, null);
        knight.setTarget(p);
        level.addFreshEntity(knight);
        // Marking the knight is what routes its death to the tournament's onMarkedDeath and the
        // next round.
        V18.track(i, tournament.mark(knight));
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                knight.getX(), knight.getY() + 1, knight.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
        V18.sound(level, spot, net.minecraft.sounds.SoundEvents.RAID_HORN.value(), 1.0F, 1.2F);
    }

    // Witch ritual — clear the witches for bonus; otherwise the cauldron completes after 60 s.

    private static void witchRitual() {
        // Ninety-second ritual with no loot path passed to RewardEvent.of. Its reward is handed
        // out in onTick from the witch_ritual loot table instead.
        final RewardEvent ritual = RewardEvent.of("witch_ritual", net.telrelin.event.Tier.EPIC, Polarity.NEGATIVE, 90, null, 15);
        ritual.onApply((i, p) -> {
            final ServerLevel level = PlayerUtil.level(p);
            final Optional<BlockPos> spot = net.telrelin.util.SpawnUtil.findSpawnPos(
                    level, p.blockPosition(), 10, 14, new Random());
            // With no spawn spot found, nothing is placed and no "cauldron" key is saved, so this
            // player's tick handler does nothing for the whole event.
            if (spot.isEmpty()) {
                return;
            }
            final BlockPos cauldron = net.telrelin.util.StructureSpacing.place(level, spot.get(), 4, i.totalTicks() + 20);
            // A full water cauldron sits on a campfire, and both placements are recorded for
            // restore.
            V18.put(level, cauldron, Blocks.WATER_CAULDRON.defaultBlockState().setValue(
                    net.minecraft.world.level.block.LayeredCauldronBlock.LEVEL, 3), i.data());
            V18.put(level,
                    cauldron.below(), Blocks.CAMPFIRE.defaultBlockState(), i.data());
            final net.minecraft.nbt.CompoundTag data = Basic18Effects.data(i, p);
            data.putLong("cauldron", cauldron.asLong());
            // Four witches sit at 0, 90, 180 and 270 degrees, 3 blocks from the cauldron centre.
            for (int k = 0; k < 4; k++) {
                final double angle = Math.PI / 2 * k;
                final Mob witch = EntityType.WITCH.create(level);
                if (witch != null) {
                    final double wx = cauldron.getX() + 0.5 + Math.cos(angle) * 3;
                    final double wz = cauldron.getZ() + 0.5 + Math.sin(angle) * 3;
                    // Yaw is atan2 of minus dx and dz toward the cauldron. A witch at +3 X gives
                    // dx = -3 and dz = 0, so atan2(3, 0) is 90 degrees, facing negative X toward
                    // the cauldron.
                    witch.moveTo(wx, cauldron.getY(), wz, (float) Math.toDegrees(
                            Math.atan2(-(cauldron.getX() + 0.5 - wx), cauldron.getZ() + 0.5 - wz)), 0F);
                    // No AI keeps the witches standing in place until the ritual completes, and
                    // persistence keeps them from despawning meanwhile.
                    witch.setNoAi(true);
                    witch.setPersistenceRequired();
                    level.addFreshEntity(witch);
                    V18.track(i, ritual.mark(witch));
                }
            }
            // The waypoint id joins the instance UUID and the player UUID, so each participant has
            // their own waypoint to remove.
            V18.waypoint(p, "ritual/" + i.uuid() + p.getUUID(), cauldron, "telrelin.waypoint.ritual");
            V18.say(p, "telrelin.witch_ritual.start", ChatFormatting.DARK_PURPLE);
        }).onTick((i, p, age) -> {
            final net.minecraft.nbt.CompoundTag data = Basic18Effects.data(i, p);
            // Stops once the ritual is resolved for this player (the "over" flag is set) or when
            // no cauldron was placed.
            if (!data.contains("cauldron") || net.chaoscore.util.Nbt.getBoolean(data, "over", false)) {
                return;
            }
            final ServerLevel level = PlayerUtil.level(p);
            final net.minecraft.core.BlockPos cauldron = net.minecraft.core.BlockPos.of(
                    net.chaoscore.util.Nbt.getLong(data, "cauldron", 0L));
            // Witches remaining are those still tracked by this instance.
            final java.util.List<Entity> witches = V18.tracked(i, level.getServer()).stream()
                    .filter(e -> e.getType() == EntityType.WITCH).toList();
            if (age % 4 == 0) {
                // Every 4 ticks witch particles circle the cauldron at radius 1.5, with the angle
                // advancing 0.2 radians per tick of age.
                final double a = age * 0.2;
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.WITCH,
                        cauldron.getX() + 0.5 + Math.cos(a) * 1.5, cauldron.getY() + 1.5,
                        cauldron.getZ() + 0.5 + Math.sin(a) * 1.5, 3, 0.1, 0.3, 0.1, 0);
            }
            // Clearing all tracked witches after age 20 stops the ritual. The player gets the
            // witch_ritual loot and the waypoint is removed.
            if (witches.isEmpty() && age > 20) {
                data.putBoolean("over", true);
                V18.say(p, "telrelin.witch_ritual.stopped", ChatFormatting.GREEN);
                PlayerUtil.giveLoot(p, TelreLin.lootTable("event/epic/witch_ritual"));
                V18.removeWaypoint(level.getServer(), "ritual/" + i.uuid() + p.getUUID());
            } else if (age == 20 * 60) {
                data.putBoolean("over", true);
                // Failure strikes at the cauldron centre and gives the player wither and weakness.
                Rare18Negative.strike(p, net.minecraft.world.phys.Vec3.atCenterOf(cauldron));
                PlayerUtil.effect(p, MobEffects.WITHER, 200, 1);
                PlayerUtil.effect(p, MobEffects.WEAKNESS, 1200, 0);
                V18.say(p, "telrelin.witch_ritual.done", ChatFormatting.DARK_RED);
                // Failure gives the surviving witches their AI back and sets the player as their
                // target.
                for (final Entity w : witches) {
                    if (w instanceof Mob m) {
                        m.setNoAi(false);
                        m.setTarget(p);
                    }
                }
                V18.removeWaypoint(level.getServer(), "ritual/" + i.uuid() + p.getUUID());
            }
        }).onEnd((i, server) -> {
            // Clears witches, restores the cauldron and campfire, then removes every participant's
            // waypoint, including any already removed in onTick.
            V18.removeSpawned(i, server);
            restore(i, server);
            for (final java.util.UUID p : i.participants()) {
                V18.removeWaypoint(server, "ritual/" + i.uuid() + p);
            }
        });
    }


}
