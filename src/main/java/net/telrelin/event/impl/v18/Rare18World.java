/*
 * Registers the rare world events through the V18 builders: timed events with apply, tick and end
 * callbacks, plus one instant action. Most block edits pass the instance data tag (mirage uses a
 * per-player snapshot tag instead), and the end callbacks hand that same tag to
 * BlockSnapshot.restoreAll. Spawned mobs are registered with V18.track, and most end callbacks
 * call V18.removeSpawned on them. Per-player state lives in the compound from Basic18Effects.data:
 * apply writes it, tick reads and updates it. Tick callbacks throttle their work by taking the
 * tick counter t modulo a period.
 */
package net.telrelin.event.impl.v18;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** V18 rare world takeovers and location twists. */
final class Rare18World {
    /**
     * Coal and iron each appear twice, so a uniform index pick weights them double: coal and iron
     * each come up 2 times in 10, the others 1 in 10. The chasm uses this list to seed its walls.
     */
    private static final List<Block> ORES = List.of(
            Blocks.COAL_ORE, Blocks.COAL_ORE, Blocks.IRON_ORE, Blocks.IRON_ORE, Blocks.COPPER_ORE,
            Blocks.GOLD_ORE, Blocks.REDSTONE_ORE, Blocks.LAPIS_ORE, Blocks.EMERALD_ORE,
            Blocks.DIAMOND_ORE);
    /**
     * spring_bloom picks one of these 11 flowers uniformly for each spot it fills.
     */
    private static final List<Block> FLOWERS = List.of(Blocks.POPPY, Blocks.DANDELION,
            Blocks.CORNFLOWER, Blocks.OXEYE_DAISY, Blocks.AZURE_BLUET, Blocks.ALLIUM,
            Blocks.PINK_TULIP, Blocks.RED_TULIP, Blocks.WHITE_TULIP, Blocks.ORANGE_TULIP,
            Blocks.LILY_OF_THE_VALLEY);
    /**
     * Packed 24-bit RGB values, one per arc band in end_of_rainbow. The band index also raises its
     * arc by 0.7 blocks per band.
     */
    private static final int[] RAINBOW = {0xFF0000, 0xFF8000, 0xFFFF00, 0x00C000, 0x0080FF, 0x8000FF};
    /**
     * One entry per aurora band. Each band is drawn 1.5 blocks higher than the one before it.
     */
    private static final int[] AURORA = {0x30FF90, 0x30E0C0, 0x6080FF, 0xA050FF};
    /**
     * Entity tag put on mobs spawned by the solar eclipse. onEntityDeath drops bonus loot only for
     * victims that carry it.
     */
    private static final String ECLIPSE_TAG = "telrelin_eclipse";

    private Rare18World() {
    }

    /**
     * End callback for events whose block edits were written into i.data(). It replays them
     * through BlockSnapshot.restoreAll with the same tag.
     */
    private static void restore(EventInstance instance, MinecraftServer server) {
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }

    private static void cleanup(EventInstance instance, MinecraftServer server) {
        V18.removeSpawned(instance, server);
        restore(instance, server);
    }

    /**
     * Each helper call or builder chain registers one event, in the order written here.
     */
    static void register() {
        pillagerCaravan();
        timeLoop();
        // The 60-tick effects are reapplied every 40 ticks, so they overlap and never lapse while
        // the event runs.
        V18.timed("aurora", Tier.RARE, Polarity.POSITIVE, 120).onTick((i, p, t) -> {
            if (t % 40 == 0) {
                PlayerUtil.effect(p, MobEffects.REGENERATION, 60, 0);
                PlayerUtil.effect(p, MobEffects.LUCK, 60, 0);
            }
            if (t % 4 != 0) return;
            ServerLevel level = PlayerUtil.level(p);
            // 4 bands times 11 x steps (-10..10 by 2) gives 44 particle bursts every fourth tick.
            for (int band = 0; band < AURORA.length; band++) {
                for (int x = -10; x <= 10; x += 2) {
                    // The phase moves with t, so the wave drifts over time, and each band is
                    // offset by one radian. At x=0, t=0, band=0 the value is sin(0)*3 = 0. The
                    // amplitude is 3 blocks on z.
                    double curve = Math.sin((x + t * 0.05) * 0.4 + band) * 3;
                    // x steps are stretched by 1.5, giving a span of -15..15 blocks. Bands sit 18
                    // to 22.5 blocks up, about 12 blocks toward +z from the player.
                    level.sendParticles(new DustParticleOptions(Vec3.fromRGB24(AURORA[band]).toVector3f(), 2.5F),
                            p.getX() + x * 1.5, p.getY() + 18 + band * 1.5, p.getZ() + 12 + curve, 2, 0.4, 0.8, 0.4, 0);
                }
            }
        });
        endOfRainbow();
        // Sets overworld weather regardless of the player's dimension. The rain and thunder last
        // totalTicks + 100, so the storm outlasts the event.
        V18.timed("monsoon", Tier.RARE, Polarity.MIXED, 120)
                .onApply((i, p) -> p.level().getServer().overworld().setWeatherParameters(0, i.totalTicks() + 100, true, true))
                .onTick((i, p, t) -> {
                    ServerLevel level = PlayerUtil.level(p);
                    // Every 10 ticks, 12 random tries within 8 blocks.
                    if (t % 10 == 0) growCrops(level, p.blockPosition(), 8, 12, p.getRandom());
                    // One drowned every 300 ticks, the first at tick 150.
                    if (t % 300 == 150) {
                        BlockPos water = findWater(level, p.blockPosition(), 12, p.getRandom());
                        if (water != null) {
                            // create can return null, so nothing is spawned in that case.
                            // Otherwise the drowned is centred on the water block and aimed at the
                            // player.
                            Mob drowned = EntityType.DROWNED.create(level);
                            if (drowned != null) {
                                drowned.moveTo(water.getX() + 0.5, water.getY(), water.getZ() + 0.5, 0, 0);
                                drowned.setTarget(p);
                                level.addFreshEntity(drowned);
                                // Tracking lets the onEnd call to removeSpawned discard it.
                                V18.track(i, drowned);
                            }
                        }
                    }
                })
                .onEnd((i, s) -> {
                    V18.removeSpawned(i, s);
                    // Forces 6000 ticks of clear weather, with rain and thunder off.
                    s.overworld().setWeatherParameters(6000, 0, false, false);
                });
        V18.timed("drought", Tier.RARE, Polarity.NEGATIVE, 180).onTick((i, p, t) -> {
            if (t % 40 == 0) PlayerUtil.effect(p, MobEffects.HUNGER, 50, 0);
            // Drying runs once a second and only while the recorded snapshot holds at most 3000
            // entries, which bounds what restore must replay.
            if (t % 20 == 0 && BlockSnapshot.size(i.data()) <= 3000) {
                ServerLevel level = PlayerUtil.level(p);
                // A one-element array, because the lambda cannot assign a captured local.
                final int[] removed = {0};
                WorldUtil.forEachBlock(level, p.blockPosition(), 6, 3, (pos, state) -> {
                    if (state.is(Blocks.WATER) && level.getWorldBorder().isWithinBounds(pos)) {
                        V18.swap(level, pos, Blocks.AIR.defaultBlockState(), i.data());
                        // The post-increment makes the first removal (count 0) and every sixth
                        // after it (6, 12, ...) emit a cloud.
                        if (removed[0]++ % 6 == 0) {
                            level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1, 0.2, 0.2, 0.2, 0.02);
                        }
                    } else if (state.getBlock() instanceof FarmBlock && state.getValue(FarmBlock.MOISTURE) > 0) {
                        V18.swap(level, pos, state.setValue(FarmBlock.MOISTURE, 0), i.data());
                    }
                    // The callback returns true once this pass has removed more than 400 water
                    // blocks. Farmland edits alone never make it true.
                    return removed[0] > 400;
                });
                // The hiss plays at most once per pass, and only if some water was removed.
                if (removed[0] > 0) V18.sound(p, SoundEvents.FIRE_EXTINGUISH, 0.4F, 1.2F);
            }
        }).onEnd(Rare18World::restore);
        solarEclipse();
        V18.timed("snow_day", Tier.RARE, Polarity.MIXED, 180).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            for (int dx = -10; dx <= 10; dx++) for (int dz = -10; dz <= 10; dz++) {
                // Keeps a disc of radius about 10.5. For example, (10,3) gives 109 and is kept,
                // while (10,4) gives 116 and is skipped.
                if (dx * dx + dz * dz > 110) continue;
                BlockPos ground = V18.ground(level, p.getBlockX() + dx, p.getBlockY(), p.getBlockZ() + dz);
                // Snow is placed only where the block under the ground position has a sturdy top
                // face.
                if (ground == null || !level.getBlockState(ground.below()).isFaceSturdy(level, ground.below(), Direction.UP)) continue;
                // 1 or 2 snow layers.
                int layers = 1 + p.getRandom().nextInt(2);
                V18.put(level, ground, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers), i.data());
            }
            PlayerUtil.giveOrDrop(p, new ItemStack(Items.SNOWBALL, 16));
        }).onTick((i, p, t) -> {
            if (t % 3 == 0) PlayerUtil.level(p).sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 6, p.getZ(), 15, 8, 2, 8, 0.01);
        }).onEnd(Rare18World::restore);
        V18.timed("autumn_leaves", Tier.RARE, Polarity.POSITIVE, 120).onTick((i, p, t) -> {
            // Every 5 ticks, 25 random samples in a box x -10..10, y -2..9, z -10..10 around the
            // player.
            if (t % 5 != 0) return;
            ServerLevel level = PlayerUtil.level(p);
            RandomSource random = p.getRandom();
            BlockState[] colors = {Blocks.ORANGE_TERRACOTTA.defaultBlockState(),
                    Blocks.RED_TERRACOTTA.defaultBlockState(), Blocks.YELLOW_TERRACOTTA.defaultBlockState()};
            for (int n = 0; n < 25; n++) {
                BlockPos pos = p.blockPosition().offset(random.nextInt(21) - 10, random.nextInt(12) - 2, random.nextInt(21) - 10);
                // Only leaf blocks with air directly below drop dust, so particles fall from leaf
                // undersides.
                if (!level.getBlockState(pos).is(BlockTags.LEAVES) || !level.getBlockState(pos.below()).isAir()) continue;
                level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, colors[random.nextInt(colors.length)]),
                        pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 3, 0.4, 0.1, 0.4, 0);
                // Each qualifying leaf has a 1 in 40 chance to drop an apple. Apples are not
                // tracked, so they remain after the event.
                if (random.nextInt(40) == 0) {
                    ItemEntity apple = new ItemEntity(level, pos.getX() + 0.5, pos.getY() - 0.3, pos.getZ() + 0.5, new ItemStack(Items.APPLE));
                    level.addFreshEntity(apple);
                }
            }
        });
        // One-shot action. It makes 60 tries in a 17x17 square (offsets -8..8). Flowers go in
        // through level.setBlock, not V18.put, so they are not written into any snapshot.
        V18.action("spring_bloom", Tier.RARE, Polarity.POSITIVE, (p, ctx) -> {
            ServerLevel level = PlayerUtil.level(p);
            for (int n = 0; n < 60; n++) {
                BlockPos spot = V18.ground(level, p.getBlockX() + ctx.random().nextInt(17) - 8, p.getBlockY(), p.getBlockZ() + ctx.random().nextInt(17) - 8);
                if (spot == null) continue;
                // A flower is planted only in air directly above a block tagged as dirt.
                if (level.getBlockState(spot.below()).is(BlockTags.DIRT) && level.getBlockState(spot).isAir()) {
                    level.setBlock(spot, FLOWERS.get(ctx.random().nextInt(FLOWERS.size())).defaultBlockState(), Block.UPDATE_ALL);
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, spot.getX() + 0.5, spot.getY() + 0.3, spot.getZ() + 0.5, 2, 0.2, 0.2, 0.2, 0);
                }
            }
            for (Animal animal : WorldUtil.nearby(level, p.position(), 16, Animal.class)) {
                // Age 0 means an adult with no breeding cooldown. The player is set as the cause
                // of the love state.
                if (animal.getAge() == 0 && animal.canFallInLove()) animal.setInLove(p);
            }
            V18.sound(p, SoundEvents.BEEHIVE_WORK, 1F, 1F);
        });
        chasm();
        V18.timed("ash_fall", Tier.RARE, Polarity.NEGATIVE, 120).onTick((i, p, t) -> {
            ServerLevel level = PlayerUtil.level(p);
            // Ash every other tick. WEAKNESS is reapplied every 40 ticks for 60, so it overlaps.
            if (t % 2 == 0) {
                level.sendParticles(ParticleTypes.ASH, p.getX(), p.getY() + 4, p.getZ(), 30, 7, 3, 7, 0);
                level.sendParticles(ParticleTypes.WHITE_ASH, p.getX(), p.getY() + 3, p.getZ(), 10, 6, 3, 6, 0);
            }
            if (t % 40 == 0) PlayerUtil.effect(p, MobEffects.WEAKNESS, 60, 0);
            // A cough every 200 ticks, the first at 100: 40 ticks of blindness, a message and a
            // muffled sound.
            if (t % 200 == 100) {
                PlayerUtil.effect(p, MobEffects.BLINDNESS, 40, 0);
                V18.actionBar(p, "telrelin.ash_fall.cough", ChatFormatting.GRAY);
                V18.sound(p, SoundEvents.PLAYER_HURT_DROWN, 0.8F, 0.6F);
            }
        });
        mirage();
        willOWisps();
        V18.timed("cherry_blossom", Tier.RARE, Polarity.POSITIVE, 300).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            // Uses java.util.Random rather than the player's RandomSource.
            Random random = new Random();
            int placed = 0;
            // Stops after 5 trees or 30 attempts, whichever comes first. Spots rejected by
            // StructureSpacing.blockedFor still use up an attempt.
            for (int n = 0; n < 30 && placed < 5; n++) {
                double angle = random.nextDouble() * Math.PI * 2;
                // Trees go on a ring 5..10 blocks out.
                int dist = 5 + random.nextInt(6);
                // The int cast truncates toward zero. For example, angle 0 and dist 7 give offset
                // (+7, 0).
                BlockPos spot = V18.ground(level, p.getBlockX() + (int) (Math.cos(angle) * dist), p.getBlockY(), p.getBlockZ() + (int) (Math.sin(angle) * dist));
                if (spot == null || StructureSpacing.blockedFor(level, spot, p.getUUID())) continue;
                Rare18Negative.tree(level, spot, Blocks.CHERRY_LOG.defaultBlockState(),
                        Blocks.CHERRY_LEAVES.defaultBlockState(), 5 + random.nextInt(2), i.data());
                placed++;
            }
            for (int n = 0; n < 40; n++) {
                BlockPos spot = V18.ground(level, p.getBlockX() + random.nextInt(21) - 10, p.getBlockY(), p.getBlockZ() + random.nextInt(21) - 10);
                // Petals need an air spot above a sturdy top face. FLOWER_AMOUNT is a random 1..4.
                if (spot != null && level.getBlockState(spot).isAir() && level.getBlockState(spot.below()).isFaceSturdy(level, spot.below(), Direction.UP)) {
                    V18.put(level, spot, Blocks.PINK_PETALS.defaultBlockState()
                            .setValue(BlockStateProperties.FLOWER_AMOUNT, 1 + random.nextInt(4)), i.data());
                }
            }
        }).onTick((i, p, t) -> {
            if (t % 4 == 0) PlayerUtil.level(p).sendParticles(ParticleTypes.CHERRY_LEAVES, p.getX(), p.getY() + 5, p.getZ(), 6, 8, 2, 8, 0);
        }).onEnd(Rare18World::restore);
        V18.timed("mummy_rising", Tier.RARE, Polarity.NEGATIVE, 120).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            // Four spawn attempts. A null result is skipped, so fewer mummies and sand bursts can
            // appear.
            for (int n = 0; n < 4; n++) {
                Mob mummy = V18.hostile(p, ChaosEntities.MUMMY, 4, 9, new Random());
                if (mummy != null) {
                    V18.track(i, mummy);
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SAND.defaultBlockState()),
                            mummy.getX(), mummy.getY() + 0.2, mummy.getZ(), 40, 0.4, 0.3, 0.4, 0.1);
                }
            }
            V18.sound(p, SoundEvents.HUSK_CONVERTED_TO_ZOMBIE, 1F, 0.6F);
        }).onEnd(V18::removeSpawned);
        V18.timed("yeti_attack", Tier.RARE, Polarity.NEGATIVE, 120).onApply((i, p) -> {
            V18.track(i, V18.hostile(p, ChaosEntities.YETI, 8, 14, new Random()));
            V18.sound(p, SoundEvents.POLAR_BEAR_WARNING, 1.5F, 0.5F);
        }).onTick((i, p, t) -> {
            ServerLevel level = PlayerUtil.level(p);
            if (t % 2 == 0) level.sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 3, p.getZ(), 25, 7, 3, 7, 0.05);
            // Freezing rises 25 ticks per second, on top of the 2 a tick that the game thaws, but
            // is capped 20 above the freeze threshold. Burning pauses it.
            if (!p.isOnFire()) p.setTicksFrozen(Math.min(p.getTicksRequiredToFreeze() + 20, p.getTicksFrozen() + 2 + (t % 20 == 0 ? 25 : 0)));
        }).onEnd(V18::removeSpawned);
    }

    /**
     * Spawns two chest llamas and stores their UUID strings under "llamas", plus three guards: one
     * vindicator and two pillagers. All of them are tracked.
     */
    private static void pillagerCaravan() {
        V18.timed("pillager_caravan", Tier.RARE, Polarity.MIXED, 180).onApply((i, p) -> {
            Random random = new Random();
            CompoundTag data = Basic18Effects.data(i, p);
            ListTag llamas = new ListTag();
            for (int n = 0; n < 2; n++) {
                Llama llama = V18.spawn(p, EntityType.LLAMA, 8, 12, random);
                if (llama != null) {
                    llama.setChest(true);
                    // Persistence keeps the llamas from despawning before the guards are beaten.
                    llama.setPersistenceRequired();
                    V18.track(i, llama);
                    llamas.add(StringTag.valueOf(llama.getUUID().toString()));
                }
            }
            data.put("llamas", llamas);
            for (int n = 0; n < 3; n++) {
                Mob guard = n == 0 ? V18.hostile(p, EntityType.VINDICATOR, 8, 12, random)
                        : V18.hostile(p, EntityType.PILLAGER, 8, 12, random);
                if (guard != null) V18.track(i, guard);
            }
            V18.say(p, "telrelin.pillager_caravan.start", ChatFormatting.GOLD);
        }).onTick((i, p, t) -> {
            // Checked once a second, and only until the "looted" flag is set.
            if (t % 20 != 0) return;
            CompoundTag data = Basic18Effects.data(i, p);
            if (Nbt.getBoolean(data, "looted", false)) return;
            List<Entity> alive = V18.tracked(i, p.level().getServer());
            // Pillagers and vindicators implement Enemy and llamas do not. The reward therefore
            // waits until no tracked hostile is alive. If no guard spawned at all, this passes on
            // the first check.
            if (alive.stream().anyMatch(e -> e instanceof Enemy)) return;
            // The flag is set before scanning, so the payout is attempted once even when no llama
            // survives.
            data.putBoolean("looted", true);
            ListTag llamas = Nbt.list(data, "llamas");
            int chests = 0;
            // Each living tracked entity is compared with every stored UUID string. A match drops
            // caravan loot where the llama stands and discards it. Dead llamas give nothing, and
            // with zero matches no win message is shown.
            for (Entity entity : alive) {
                for (int n = 0; n < llamas.size(); n++) {
                    if (entity.getUUID().toString().equals(Nbt.getString(llamas, n, ""))) {
                        PlayerUtil.dropLoot((ServerLevel) entity.level(), entity.position(), TelreLin.lootTable("event/rare/caravan"));
                        V18.discard(entity);
                        chests++;
                    }
                }
            }
            if (chests > 0) {
                V18.say(p, "telrelin.pillager_caravan.won", ChatFormatting.GREEN);
                V18.sound(p, SoundEvents.PLAYER_LEVELUP, 1F, 1F);
            }
        }).onEnd(V18::removeSpawned);
    }

    private static void timeLoop() {
        // Apply records the dimension, position, health, food and saturation, which the tick later
        // rewinds the player to.
        V18.timed("time_loop", Tier.RARE, Polarity.MIXED, 92).onApply((i, p) -> {
            CompoundTag data = Basic18Effects.data(i, p);
            data.putString("dim", p.level().dimension().location().toString());
            data.putDouble("x", p.getX());
            data.putDouble("y", p.getY());
            data.putDouble("z", p.getZ());
            data.putFloat("health", p.getHealth());
            data.putInt("food", p.getFoodData().getFoodLevel());
            data.putFloat("saturation", p.getFoodData().getSaturationLevel());
            PlayerUtil.level(p).sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(), 40, 0.5, 1, 0.5, 0.05);
        }).onTick((i, p, t) -> {
            // Rewinds fire at t = 600, 1200 and 1800 only. t=0 is excluded even though 0 % 600 is
            // 0.
            if (t <= 0 || t % 600 != 0 || t > 1800) return;
            CompoundTag data = Basic18Effects.data(i, p);
            // A rewind is skipped if the player is in a different dimension than the one saved.
            if (!p.level().dimension().location().toString().equals(Nbt.getString(data, "dim", ""))) return;
            ServerLevel level = PlayerUtil.level(p);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(), 40, 0.5, 1, 0.5, 0.05);
            // The three-argument teleportTo stays in the current level, which the dimension check
            // above guarantees is the saved one. A missing key falls back to the current
            // coordinate.
            p.teleportTo(Nbt.getDouble(data, "x", p.getX()), Nbt.getDouble(data, "y", p.getY()), Nbt.getDouble(data, "z", p.getZ()));
            // Clears any fall in progress so landing after the jump back deals no fall damage.
            p.resetFallDistance();
            // Health is clamped to 1..max. A saved 30 with max 20 becomes 20, and a saved 0
            // becomes 1, so the rewind never kills.
            p.setHealth(Math.max(1, Math.min(p.getMaxHealth(), Nbt.getFloat(data, "health", p.getHealth()))));
            p.getFoodData().setFoodLevel(Nbt.getInt(data, "food", 20));
            p.getFoodData().setSaturation(Nbt.getFloat(data, "saturation", 5));
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(), 40, 0.5, 1, 0.5, 0.05);
            V18.sound(p, SoundEvents.PORTAL_TRAVEL, 0.3F, 1.8F);
            // t / 600 gives the loop count 1, 2 or 3 for the message.
            V18.actionBar(p, "telrelin.time_loop.again", ChatFormatting.LIGHT_PURPLE, t / 600);
        });
    }

    private static void endOfRainbow() {
        V18.timed("end_of_rainbow", Tier.RARE, Polarity.POSITIVE, 120).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            // Looks for a surface 20..32 blocks away. Without one, or when the chosen block is not
            // replaceable or holds fluid, the loot goes straight to the player instead.
            Optional<BlockPos> spot = LocationUtil.randomSurface(level, p.blockPosition(), 20, 32, new Random());
            if (spot.isEmpty()) {
                PlayerUtil.giveLoot(p, TelreLin.lootTable("event/rare/rainbow"));
                return;
            }
            BlockPos pos = StructureSpacing.place(level, spot.get(), 2, 12000);
            if (!level.getBlockState(pos).canBeReplaced() || !level.getBlockState(pos).getFluidState().isEmpty()) {
                PlayerUtil.giveLoot(p, TelreLin.lootTable("event/rare/rainbow"));
                return;
            }
            level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            PlayerUtil.placeLootChest(level, pos, TelreLin.lootTable("event/rare/rainbow"));
            CompoundTag data = Basic18Effects.data(i, p);
            // Stores the chest as a packed long, plus the player's position at apply time, which
            // anchors the rainbow's start.
            data.putLong("chest", pos.asLong());
            data.putDouble("sx", p.getX());
            data.putDouble("sz", p.getZ());
            data.putDouble("sy", p.getY());
        }).onTick((i, p, t) -> {
            if (t % 10 != 0) return;
            CompoundTag data = Basic18Effects.data(i, p);
            // No arc is drawn when no chest was placed or after it was found.
            if (!data.contains("chest") || Nbt.getBoolean(data, "found", false)) return;
            BlockPos chest = BlockPos.of(Nbt.getLong(data, "chest", 0));
            // distSqr below 9 means the player's block is less than 3 blocks from the chest.
            if (p.blockPosition().distSqr(chest) < 9) {
                data.putBoolean("found", true);
                V18.actionBar(p, "telrelin.end_of_rainbow.found", ChatFormatting.GOLD);
                V18.sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 1F, 1.2F);
                return;
            }
            ServerLevel level = PlayerUtil.level(p);
            Vec3 start = new Vec3(Nbt.getDouble(data, "sx", 0), Nbt.getDouble(data, "sy", 0), Nbt.getDouble(data, "sz", 0));
            Vec3 end = Vec3.atBottomCenterOf(chest);
            double length = start.distanceTo(end);
            for (int band = 0; band < RAINBOW.length; band++) {
                DustParticleOptions dust = new DustParticleOptions(Vec3.fromRGB24(RAINBOW[band]).toVector3f(), 2F);
                // 25 samples per band (s = 0..24) across 6 bands gives 150 particles every 10
                // ticks.
                for (int s = 0; s <= 24; s++) {
                    double f = s / 24D;
                    Vec3 point = start.lerp(end, f);
                    // sin(f·π) is 0 at both ends and peaks at the midpoint. For example, a
                    // 20-block span peaks 9 blocks up, and the bands stack 0..3.5 blocks above
                    // that.
                    double arch = Math.sin(f * Math.PI) * length * 0.45 + band * 0.7;
                    level.sendParticles(dust, point.x, point.y + arch, point.z, 1, 0.05, 0.05, 0.05, 0);
                }
            }
        });
    }

    private static void solarEclipse() {
        // Subclassed inline so onEntityDeath can be overridden. The builder callbacks are attached
        // to the registered instance afterwards.
        TimedPlayerEvent eclipse = EventRegistry.register(new TimedPlayerEvent(
                "solar_eclipse", Tier.RARE, Polarity.MIXED, 180, 180, Set.of()) {
            @Override
            public void onEntityDeath(EventInstance instance, MinecraftServer server, LivingEntity victim, DamageSource source) {
                // Pays out only for tagged mobs whose damage source has a ServerPlayer as its
                // causing entity.
                if (!victim.getTags().contains(ECLIPSE_TAG) || !(source.getEntity() instanceof ServerPlayer)) return;
                ItemStack[] loot = {new ItemStack(Items.GOLD_INGOT, 2), new ItemStack(Items.EMERALD, 2),
                        new ItemStack(Items.EXPERIENCE_BOTTLE, 3), new ItemStack(Items.DIAMOND),
                        new ItemStack(Items.ENDER_PEARL), new ItemStack(Items.GOLDEN_APPLE)};
                // One of the six stacks, chosen uniformly.
                ItemStack drop = loot[victim.getRandom().nextInt(loot.length)];
                victim.level().addFreshEntity(new ItemEntity(victim.level(), victim.getX(), victim.getY() + 0.5, victim.getZ(), drop));
            }
        });
        eclipse.onApply((i, p) -> {
            ServerLevel overworld = p.level().getServer().overworld();
            // The original time is saved only once in the shared instance data. This way a later
            // participant's apply neither overwrites it nor shifts the clock again.
            if (!i.data().contains("time")) {
                i.data().putLong("time", overworld.getDayTime());
                // Floors the time to the start of its 24000-tick day and jumps to 18000 into that
                // day. For example, time 30000 gives day start 24000 and a new time of 42000.
                long dayStart = overworld.getDayTime() - overworld.getDayTime() % 24000L;
                overworld.setDayTime(dayStart + 18000L);
            }
            V18.say(p, "telrelin.solar_eclipse.start", ChatFormatting.DARK_PURPLE);
        }).onTick((i, p, t) -> {
            // Every 600 ticks, starting at tick 100, one zombie and one skeleton are spawned,
            // tagged and tracked.
            if (t % 600 != 100) return;
            for (int n = 0; n < 2; n++) {
                Mob mob = n == 0 ? V18.hostile(p, EntityType.ZOMBIE, 10, 16, new Random())
                        : V18.hostile(p, EntityType.SKELETON, 10, 16, new Random());
                if (mob != null) {
                    mob.addTag(ECLIPSE_TAG);
                    V18.track(i, mob);
                }
            }
        }).onEnd((i, server) -> {
            V18.removeSpawned(i, server);
            if (i.data().contains("time")) {
                // Puts the clock back to the saved time plus the ticks the event ran. For example,
                // saved 5000 with 3600 elapsed gives 8600. Math.max stops a negative elapsed from
                // winding the clock back.
                long elapsed = i.totalTicks() - i.remainingTicks();
                server.overworld().setDayTime(Nbt.getLong(i.data(), "time", 0) + Math.max(0, elapsed));
            }
        });
    }

    private static void chasm() {
        // Carves a trench 13 long (along -6..6) and 3 wide, running north-south or east-west at
        // random. Pieces of the side walls are turned into ore.
        V18.timed("chasm", Tier.RARE, Polarity.MIXED, 300).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            Random random = new Random();
            Optional<BlockPos> found = SpawnUtil.findSpawnPos(level, p.blockPosition(), 8, 12, random);
            // No spawn position within range means no chasm, no waypoint and nothing to restore.
            if (found.isEmpty()) return;
            BlockPos center = StructureSpacing.place(level, found.get(), 7, i.totalTicks() + 40);
            boolean ns = random.nextBoolean();
            int carved = 0;
            for (int along = -6; along <= 6; along++) {
                // Integer division tapers the depth: along 0 gives 8, ±2 gives 7, and ±6 gives 5.
                int depth = 8 - Math.abs(along) / 2;
                for (int across = -1; across <= 1; across++) {
                    // ns chooses which axis "along" maps to, so the same loop handles both
                    // orientations.
                    int x = center.getX() + (ns ? along : across);
                    int z = center.getZ() + (ns ? across : along);
                    BlockPos top = V18.ground(level, x, center.getY(), z);
                    if (top == null) continue;
                    // A column with fluid beside, above or below it is skipped entirely, so the
                    // trench never opens into water or lava.
                    if (columnHasFluid(level, top, depth)) continue;
                    for (int y = 1; y <= depth; y++) {
                        BlockPos pos = top.below(y);
                        // Carving stops at the first block V18.swappable refuses, leaving that
                        // block and everything below it.
                        if (!V18.swappable(level, pos)) break;
                        V18.swap(level, pos, Blocks.AIR.defaultBlockState(), i.data());
                        carved++;
                    }
                    for (int y = 2; y <= depth; y++) {
                        // Only the two side columns qualify, from 2 blocks down, each with a 1 in
                        // 4 chance.
                        if (across == 0 || random.nextInt(4) != 0) continue;
                        // The offset pushes one block further outward along the across axis, into
                        // the trench wall.
                        BlockPos wall = top.below(y).offset(ns ? 0 : across, 0, ns ? across : 0);
                        if (V18.swappable(level, wall) && level.getBlockState(wall).is(BlockTags.BASE_STONE_OVERWORLD)) {
                            // Only overworld base stone is turned into ore, chosen from the
                            // weighted ORES list.
                            V18.swap(level, wall, ORES.get(random.nextInt(ORES.size())).defaultBlockState(), i.data());
                        }
                    }
                }
            }
            if (carved > 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 80, 3, 1, 3, 0.2);
                V18.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), 1F, 0.5F);
                // The waypoint key combines the instance and player UUIDs. onEnd rebuilds the same
                // key for each participant to remove it.
                V18.waypoint(p, "chasm/" + i.uuid() + p.getUUID(), center, "telrelin.waypoint.chasm");
            }
        }).onEnd((i, s) -> {
            restore(i, s);
            for (UUID uuid : i.participants()) V18.removeWaypoint(s, "chasm/" + i.uuid() + uuid);
        });
    }

    private static void mirage() {
        // Builds three huts and a well, and places three frozen, invulnerable villagers. The
        // blocks go into a per-player snapshot tag, not i.data(), so they can be undone early when
        // the player arrives.
        V18.timed("mirage", Tier.RARE, Polarity.MIXED, 120).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            Optional<BlockPos> found = LocationUtil.randomSurface(level, p.blockPosition(), 28, 36, new Random());
            if (found.isEmpty()) return;
            BlockPos center = StructureSpacing.place(level, found.get(), 9, i.totalTicks() + 20);
            CompoundTag snapshot = new CompoundTag();
            // Hut offsets from the centre, each dropped onto local ground through V18.ground.
            int[][] huts = {{-5, -4}, {4, -3}, {0, 5}};
            for (int[] hut : huts) {
                BlockPos base = V18.ground(level, center.getX() + hut[0], center.getY(), center.getZ() + hut[1]);
                if (base != null) hut(level, base, snapshot);
            }
            BlockPos well = V18.ground(level, center.getX(), center.getY(), center.getZ());
            if (well != null) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                // A 3x3 ring of cobblestone walls with blue glass in the middle.
                V18.put(level, well.offset(dx, 0, dz), (dx == 0 && dz == 0 ? Blocks.BLUE_STAINED_GLASS : Blocks.COBBLESTONE_WALL).defaultBlockState(), snapshot);
            }
            for (int n = 0; n < 3; n++) {
                Mob villager = EntityType.VILLAGER.create(level);
                if (villager == null) continue;
                // Villagers stand at x offsets -1.5, 0.5 and 2.5 from the centre block, 2.5 along
                // z, facing yaw 0, 120 and 240.
                villager.moveTo(center.getX() + 0.5 + n * 2 - 2, center.getY(), center.getZ() + 2.5, n * 120F, 0);
                villager.setNoAi(true);
                villager.setInvulnerable(true);
                level.addFreshEntity(villager);
                V18.track(i, villager);
            }
            CompoundTag data = Basic18Effects.data(i, p);
            data.put("snapshot", snapshot);
            data.putLong("center", center.asLong());
            V18.waypoint(p, "mirage/" + i.uuid() + p.getUUID(), center, "telrelin.waypoint.mirage");
        }).onTick((i, p, t) -> {
            if (t % 10 != 0) return;
            CompoundTag data = Basic18Effects.data(i, p);
            // Stops once the mirage has vanished, or if apply never stored a centre.
            if (!data.contains("center") || Nbt.getBoolean(data, "vanished", false)) return;
            BlockPos center = BlockPos.of(Nbt.getLong(data, "center", 0));
            ServerLevel level = PlayerUtil.level(p);
            if (t % 20 == 0) level.sendParticles(ParticleTypes.END_ROD, center.getX() + 0.5, center.getY() + 3, center.getZ() + 0.5, 4, 5, 2, 5, 0.01);
            // The mirage vanishes once the player is within 12 blocks (distSqr ≤ 144).
            if (p.blockPosition().distSqr(center) > 144) return;
            data.putBoolean("vanished", true);
            // The snapshot is removed after it is restored, so onEnd does not replay it a second
            // time.
            BlockSnapshot.restoreAll(Nbt.compound(data, "snapshot"), level.getServer(), true);
            data.remove("snapshot");
            for (Entity villager : V18.tracked(i, level.getServer())) {
                // Discards tracked entities within 20 blocks of the centre.
                if (villager.distanceToSqr(Vec3.atCenterOf(center)) < 400) V18.discard(villager);
            }
            level.sendParticles(ParticleTypes.CLOUD, center.getX() + 0.5, center.getY() + 2, center.getZ() + 0.5, 80, 6, 2, 6, 0.02);
            V18.removeWaypoint(level.getServer(), "mirage/" + i.uuid() + p.getUUID());
            V18.say(p, "telrelin.mirage.gone", ChatFormatting.YELLOW);
            PlayerUtil.giveOrDrop(p, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        }).onEnd((i, s) -> {
            V18.removeSpawned(i, s);
            // Only participants who never reached the mirage still hold a snapshot. The waypoint
            // is removed for every participant.
            for (UUID uuid : i.participants()) {
                CompoundTag data = Basic18Effects.data(i, uuid);
                if (data.contains("snapshot")) {
                    BlockSnapshot.restoreAll(Nbt.compound(data, "snapshot"), s, true);
                }
                V18.removeWaypoint(s, "mirage/" + i.uuid() + uuid);
            }
        });
    }

    private static void willOWisps() {
        V18.timed("will_o_wisps", Tier.RARE, Polarity.POSITIVE, 150).onApply((i, p) -> {
            ServerLevel level = PlayerUtil.level(p);
            // Looks for a surface 16..26 blocks out. Without a usable spot, the treasure loot goes
            // to the player directly.
            Optional<BlockPos> found = LocationUtil.randomSurface(level, p.blockPosition(), 16, 26, new Random());
            if (found.isEmpty()) {
                PlayerUtil.giveLoot(p, TelreLin.lootTable("event/rare/wisp_treasure"));
                return;
            }
            BlockPos spot = StructureSpacing.place(level, found.get(), 1, 12000);
            // The chest sinks one block into the ground when the block below is swappable and not
            // a log. Otherwise it sits at the surface spot, which then has to be replaceable and
            // free of fluid.
            BlockPos pos = V18.swappable(level, spot.below()) && !level.getBlockState(spot.below()).is(BlockTags.LOGS)
                    ? spot.below() : spot;
            if (pos == spot && (!level.getBlockState(spot).canBeReplaced() || !level.getBlockState(spot).getFluidState().isEmpty())) {
                PlayerUtil.giveLoot(p, TelreLin.lootTable("event/rare/wisp_treasure"));
                return;
            }
            level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            PlayerUtil.placeLootChest(level, pos, TelreLin.lootTable("event/rare/wisp_treasure"));
            Basic18Effects.data(i, p).putLong("treasure", pos.asLong());
            V18.say(p, "telrelin.will_o_wisps.start", ChatFormatting.AQUA);
        }).onTick((i, p, t) -> {
            if (t % 8 != 0) return;
            CompoundTag data = Basic18Effects.data(i, p);
            if (!data.contains("treasure") || Nbt.getBoolean(data, "found", false)) return;
            BlockPos treasure = BlockPos.of(Nbt.getLong(data, "treasure", 0));
            ServerLevel level = PlayerUtil.level(p);
            Vec3 from = p.position().add(0, 1.2, 0);
            Vec3 to = Vec3.atCenterOf(treasure).add(0, 1, 0);
            // A squared distance below 6 means within about 2.45 blocks, measured at roughly eye
            // height.
            if (from.distanceToSqr(to) < 6) {
                data.putBoolean("found", true);
                V18.actionBar(p, "telrelin.will_o_wisps.found", ChatFormatting.AQUA);
                V18.sound(p, SoundEvents.AMETHYST_BLOCK_RESONATE, 1F, 1.4F);
                return;
            }
            // The unit direction places three wisps at 2.5, 5 and 7.5 blocks toward the chest. The
            // bob swings ±0.3 blocks with a period of about 31 ticks.
            Vec3 step = to.subtract(from).normalize();
            double bob = Math.sin(t * 0.2) * 0.3;
            for (int n = 1; n <= 3; n++) {
                Vec3 wisp = from.add(step.scale(2.5 * n)).add(0, bob, 0);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, wisp.x, wisp.y, wisp.z, 3, 0.1, 0.1, 0.1, 0.005);
                level.sendParticles(ParticleTypes.GLOW, wisp.x, wisp.y, wisp.z, 1, 0.1, 0.1, 0.1, 0);
            }
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, to.x, to.y, to.z, 4, 0.2, 0.3, 0.2, 0.01);
        });
    }

    /**
     * Samples random positions in a (2r+1)² by 7 box (y -3..3). Each eligible crop, sapling or
     * sweet berry bush gets an extra randomTick, which speeds its growth. The changes are not
     * recorded in any snapshot.
     */
    static void growCrops(ServerLevel level, BlockPos center, int radius, int tries, RandomSource random) {
        for (int n = 0; n < tries; n++) {
            BlockPos pos = center.offset(random.nextInt(radius * 2 + 1) - radius, random.nextInt(7) - 3,
                    random.nextInt(radius * 2 + 1) - radius);
            BlockState state = level.getBlockState(pos);
            // A block must be bonemealable and randomly ticking, as well as matching one of the
            // three kinds.
            if ((state.is(BlockTags.CROPS) || state.getBlock() instanceof SaplingBlock || state.is(Blocks.SWEET_BERRY_BUSH))
                    && state.getBlock() instanceof BonemealableBlock && state.isRandomlyTicking()) {
                state.randomTick(level, pos, random);
            }
        }
    }

    /**
     * Makes 40 random tries at y -4..2 for a water block with air above it. Returns null if none
     * is found, which the caller checks.
     */
    private static BlockPos findWater(ServerLevel level, BlockPos center, int radius, RandomSource random) {
        for (int n = 0; n < 40; n++) {
            BlockPos pos = center.offset(random.nextInt(radius * 2 + 1) - radius, random.nextInt(7) - 4,
                    random.nextInt(radius * 2 + 1) - radius);
            if (level.getBlockState(pos).is(Blocks.WATER) && level.getBlockState(pos.above()).isAir()) return pos;
        }
        return null;
    }

    /**
     * Each cell from top down to depth has its four side neighbours and the cell above checked.
     * The cell below is checked only at the bottom, where it becomes the trench floor.
     */
    private static boolean columnHasFluid(ServerLevel level, BlockPos top, int depth) {
        for (int i = 0; i <= depth; i++) {
            BlockPos pos = top.below(i);
            for (Direction direction : Direction.values()) {
                if (direction == Direction.DOWN && i < depth) continue;
                if (!level.getFluidState(pos.relative(direction)).isEmpty()) return true;
            }
        }
        return false;
    }

    /**
     * Builds a 5x5 hut with log corner columns and plank walls 3 high. Each side has a glass pane
     * at y1 in its middle, and a doorway at dz=+2 fills y0 and y1.
     */
    private static void hut(ServerLevel level, BlockPos base, CompoundTag snapshot) {
        BlockState wall = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState corner = Blocks.OAK_LOG.defaultBlockState();
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            boolean column = Math.abs(dx) == 2 && Math.abs(dz) == 2;
            for (int y = 0; y < 3; y++) {
                // Interior cells get no walls. The doorway cell (0,2) skips y0 and y1 but still
                // gets a plank at y2.
                if (!edge || dx == 0 && dz == 2 && y < 2) continue;
                if (y == 1 && !column && (dx == 0 || dz == 0)) {
                    V18.put(level, base.offset(dx, y, dz), Blocks.GLASS_PANE.defaultBlockState(), snapshot);
                } else {
                    V18.put(level, base.offset(dx, y, dz), column ? corner : wall, snapshot);
                }
            }
            // The slab roof covers all 25 cells, interior included, because it sits outside the
            // edge test.
            V18.put(level, base.offset(dx, 3, dz), Blocks.OAK_SLAB.defaultBlockState(), snapshot);
        }
    }
}
