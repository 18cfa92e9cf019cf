/*
 * Registers a group of epic-tier events with the V18 registry: one-shot actions that build a
 * structure near the player, and timed events whose apply, tick, end and remove callbacks share
 * state through each instance's data tag. Blocks changed by timed events are recorded into that
 * data, through BlockSnapshot or V18.put with instance.data(), so the end handlers can put them
 * back. Entities that later callbacks need are stored there too, as tracked spawns or as a list of
 * UUID strings that is resolved again on each use. None of these events exists until register is
 * called. The ruins and tree builders record into a local scratch tag that is dropped when they
 * return, so nothing here restores their blocks.
 */
package net.telrelin.event.impl.v18;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Epic-tier world events and multi-stage encounters. */
final class Epic18World {

    /**
     * Tag put on each mob this code freezes; petrify's apply step also reads it to skip mobs that
     * an earlier, still-running petrify already holds, so a mob is never listed twice.
     */
    static final String PETRIFIED = "telrelin_petrified";

    /**
     * Static-only holder; nothing creates an instance.
     */
    private Epic18World() {
    }

    /**
     * Puts back every block snapshot recorded in this instance's data; levitating land and lava
     * rising both end through it.
     */
    private static void restore(EventInstance instance, net.minecraft.server.MinecraftServer server) {
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }

    /**
     * Each builder below is called once here; calling register twice would run every registration
     * twice.
     */
    static void register() {
        stormFront();
        levitatingLand();
        petrify();
        worldTour();
        // When SpawnUtil finds no spot, the player gets the ruins loot table directly, so the
        // event always pays out something.
        V18.action("rising_ruins", Tier.EPIC, Polarity.POSITIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            Optional<BlockPos> found = SpawnUtil.findSpawnPos(level, player.blockPosition(), 10, 16, ctx.random());
            if (found.isEmpty()) {
                PlayerUtil.giveLoot(player, TelreLin.lootTable("event/epic/ruins"));
                return;
            }
            // Builds around the center that StructureSpacing.place returns, not the raw found
            // spot; the waypoint id packs that center into a long, so each ruin gets its own
            // waypoint.
            BlockPos center = net.telrelin.util.StructureSpacing.place(level, found.get(), 6, 12000);
            ruins(level, center, ctx.random());
            V18.waypoint(player, "ruins/" + center.asLong(), center, "telrelin.waypoint.ruins");
            V18.say(player, "telrelin.rising_ruins.risen", ChatFormatting.GOLD);
        });
        V18.action("world_tree", Tier.EPIC, Polarity.POSITIVE, (player, ctx) -> {
            ServerLevel level = PlayerUtil.level(player);
            Optional<BlockPos> found = SpawnUtil.findSpawnPos(level, player.blockPosition(), 9, 14, ctx.random());
            if (found.isEmpty()) {
                PlayerUtil.giveLoot(player, TelreLin.lootTable("event/epic/world_tree"));
                return;
            }
            BlockPos base = net.telrelin.util.StructureSpacing.place(level, found.get(), 7, 12000);
            BlockPos chest = worldTree(level, base, ctx.random());
            if (chest != null) {
                // The waypoint points at the chest above the canopy, but its id is keyed by the
                // trunk base.
                V18.waypoint(player, "tree/" + base.asLong(), chest, "telrelin.waypoint.treasure");
            } else {
                PlayerUtil.giveLoot(player, TelreLin.lootTable("event/epic/world_tree"));
            }
            V18.sound(player, SoundEvents.ROOTED_DIRT_PLACE, 2.0f, 0.5f);
        });
        lavaRising();
        abduction();
        skydive();
        goldenAge();
    }

    /**
     * Resolves the UUID strings under "petrified" into live entities by searching every server
     * level and stopping at the first match. Entries that fail to parse, and mobs that are not
     * loaded in any level, are left out of the result, so callers act only on mobs loaded right
     * now.
     */
    private static List<Entity> petrified(EventInstance instance, net.minecraft.server.MinecraftServer server) {
        List<Entity> list = new ArrayList<>();
        ListTag ids = Nbt.list(instance.data(), "petrified");
        for (int i = 0; i < ids.size(); i++) {
            UUID uuid;
            try {
                // A malformed entry throws IllegalArgumentException and is skipped rather than
                // ending the whole scan.
                uuid = UUID.fromString(Nbt.getString(ids, i, ""));
            } catch (IllegalArgumentException bad) {
                continue;
            }
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    list.add(entity);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Indexed by storm phase 0 to 3, so its order must match the switch cases in stormFront.
     */
    private static final String[] ELEMENTS = {"fire", "ice", "wind", "lightning"};

    /** 30s each through fire / ice / wind / lightning phases. */
    private static void stormFront() {
        // The phase steps up every 600 ticks and is capped at 3. For example, age 1250 gives 1250
        // / 600 = 2, which is wind; age 2500 gives 4, capped to 3, which keeps the ELEMENTS index
        // in range.
        V18.timed("elemental_storm", Tier.EPIC, Polarity.NEGATIVE, 120).onTick((instance, player, age) -> {
            ServerLevel level = PlayerUtil.level(player);
            int phase = Math.min(3, age / 600);
            RandomSource random = player.getRandom();
            // Fires at ages 0, 600, 1200 and 1800. The pitch of 0.6 + phase * 0.2 rises through
            // 0.6, 0.8, 1.0 and 1.2 as the storm gets worse.
            if (age % 600 == 0) {
                V18.actionBar(player, "telrelin.elemental_storm." + ELEMENTS[phase], ChatFormatting.GOLD);
                V18.sound(player, SoundEvents.EVOKER_CAST_SPELL, 1.0f, 0.6f + phase * 0.2f);
            }
            switch (phase) {
                case 0 -> { // Fire: small fireball rain
                    if (age % 3 == 0) {
                        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 6, player.getZ(),
                                10, 8, 2, 8, 0.02);
                    }
                    // Every 15 ticks a fireball appears 16 blocks overhead. nextInt(13) - 6 places
                    // it anywhere from -6 to +6 blocks off the player on each axis, and its
                    // direction points straight down.
                    if (age % 15 == 0) {
                        net.minecraft.world.entity.projectile.SmallFireball ball =
                                new net.minecraft.world.entity.projectile.SmallFireball(level,
                                        player.getX() + random.nextInt(13) - 6, player.getY() + 16,
                                        player.getZ() + random.nextInt(13) - 6,
                                        new net.minecraft.world.phys.Vec3(0, -1, 0));
                        ball.addTag("telrelin_soft_blast");
                        level.addFreshEntity(ball);
                    }
                }
                case 1 -> { // Ice: blizzard
                    if (age % 2 == 0) {
                        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 3, player.getZ(),
                                20, 6, 2, 6, 0.05);
                    }
                    // Freezing grows by 30 a second, on top of the 2 a tick that the game thaws,
                    // but is capped 40 ticks past the full-freeze threshold.
                    player.setTicksFrozen(Math.min(player.getTicksRequiredToFreeze() + 40,
                            player.getTicksFrozen() + 2 + (age % 20 == 0 ? 30 : 0)));
                    // Slowness lasts 30 ticks but is reapplied every 20, so it never lapses for
                    // the whole ice phase.
                    if (age % 20 == 0) {
                        PlayerUtil.effect(player, MobEffects.MOVEMENT_SLOWDOWN, 30, 1);
                    }
                }
                case 2 -> { // Wind: knock up and drift
                    if (age % 2 == 0) {
                        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1, player.getZ(), 8, 5, 1, 5, 0.3);
                    }
                    // Every 50 ticks the player is shoved 1.2 horizontally in a random direction
                    // and 0.4 upward. Setting hurtMarked makes the server send the new velocity to
                    // the client; without it a player would not feel the push.
                    if (age % 50 == 0) {
                        double angle = random.nextDouble() * Math.PI * 2;
                        player.push(Math.cos(angle) * 1.2, 0.4, Math.sin(angle) * 1.2);
                        player.hurtMarked = true;
                        V18.sound(player, SoundEvents.PHANTOM_FLAP, 1.5f, 0.6f);
                    }
                }
                default -> { // Lightning: storm strikes nearby
                    // Only the lightning phase reaches here, from age 1800, so strikes land at
                    // ages 1830, 1890 and so on. nextInt(9) - 4 keeps each one within 4 blocks on
                    // each axis.
                    if (age % 60 == 30) {
                        Rare18Negative.strike(player, player.position().add(random.nextInt(9) - 4, 0, random.nextInt(9) - 4));
                    }
                }
            }
        });
    }

    /** Random blocks within a radius float up and drift slowly. */
    private static void levitatingLand() {
        // Makes up to 200 random picks and stops early once 40 blocks are lifted, so a bad area
        // costs a bounded amount of work.
        V18.timed("levitating_land", Tier.EPIC, Polarity.MIXED, 120).onApply((instance, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            RandomSource random = player.getRandom();
            int lifted = 0;
            for (int i = 0; i < 200 && lifted < 40; i++) {
                int dx = random.nextInt(17) - 8;
                int dz = random.nextInt(17) - 8;
                // Skips columns closer than 3 blocks to the player. For example, dx = 2, dz = 2
                // gives 8 and is skipped, while dx = 3, dz = 0 gives 9 and is kept.
                if (dx * dx + dz * dz < 9) {
                    continue;
                }
                int x = player.getBlockX() + dx;
                int z = player.getBlockZ() + dz;
                // The heightmap gives the first free Y above the column, so subtracting 1 lands on
                // the topmost non-leaf solid block.
                int groundY = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                BlockPos pos = new BlockPos(x, groundY, z);
                // Rejects columns more than 8 blocks above or below the player, blocks V18 does
                // not allow to swap, and columns already picked in an earlier pass of this loop.
                if (Math.abs(groundY - player.getBlockY()) > 8 || !V18.swappable(level, pos)
                        || BlockSnapshot.contains(instance.data(), level, pos)) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                // The snapshot must be taken before fall() replaces the block, or the end restore
                // would only bring back air.
                BlockSnapshot.save(instance.data(), level, pos);
                net.minecraft.world.entity.item.FallingBlockEntity fallingBlock =
                        net.minecraft.world.entity.item.FallingBlockEntity.fall(level, pos, state);
                // No item drops if the falling block breaks, so lifting cannot duplicate blocks.
                fallingBlock.dropItem = false;
                fallingBlock.setNoGravity(true);
                // Each block stores its own rise time, from 2 to 6, in a tag that the tick handler
                // reads back.
                fallingBlock.addTag("telrelin_lift_" + (2 + random.nextInt(5)));
                // Tracking lets the tick handler find these entities again and lets removeSpawned
                // discard them at the end.
                V18.track(instance, fallingBlock);
                lifted++;
            }
            V18.sound(player, SoundEvents.SHULKER_BULLET_HIT, 1.5f, 0.6f);
        }).onTick((instance, player, age) -> {
            for (Entity entity : V18.tracked(instance, player.level().getServer())) {
                if (entity instanceof net.minecraft.world.entity.item.FallingBlockEntity block) {
                    block.time = 1; // never convert to placed blocks
                    // Used if the lift tag is missing.
                    int liftTime = 3;
                    for (String tag : block.getTags()) {
                        if (tag.startsWith("telrelin_lift_")) {
                            liftTime = Integer.parseInt(tag.substring("telrelin_lift_".length()));
                        }
                    }
                    // A block rises 0.08 per tick until age reaches liftTime * 12. With liftTime 4
                    // that is 48 ticks, about 3.8 blocks. After that it bobs with amplitude 0.01,
                    // and the entity id shifts the sine phase so the blocks do not move in step.
                    block.setDeltaMovement(0, age < liftTime * 12 ? 0.08 : Math.sin((age + block.getId()) * 0.05) * 0.01, 0);
                }
            }
        }).onEnd((instance, server) -> {
            // The floating copies are discarded first, then the snapshots put the original ground
            // back.
            V18.removeSpawned(instance, server);
            restore(instance, server);
        });
    }

    /** Nearby mobs turn to stone: their AI is off until the event ends; bosses are spared. */
    private static void petrify() {
        V18.timed("petrify", Tier.EPIC, Polarity.MIXED, 180).onApply((instance, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            ListTag list = Nbt.list(instance.data(), "petrified");
            for (Mob mob : WorldUtil.nearby(level, player.position(), 20, Mob.class)) {
                // Bosses are spared. Mobs that already had no AI are skipped so the end handler
                // never switches on AI the mob did not have before.
                if (mob instanceof net.telrelin.entity.boss.ChaosBoss || mob.isNoAi()
                        || mob.getTags().contains(PETRIFIED)) {
                    continue;
                }
                mob.setNoAi(true);
                mob.addTag(PETRIFIED);
                list.add(StringTag.valueOf(mob.getUUID().toString()));
                level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.STONE.defaultBlockState()), mob.getX(), mob.getY() + mob.getBbHeight() / 2,
                        mob.getZ(), 20, 0.3, 0.4, 0.3, 0.1);
            }
            instance.data().put("petrified", list);
            V18.sound(player, SoundEvents.STONE_PLACE, 1.5f, 0.5f);
        }).onTick((instance, player, age) -> {
            if (age % 20 != 0) {
                return;
            }
            // Once a second, each petrified mob that is still loaded gets a puff of grey dust at
            // mid-height.
            for (Entity entity : petrified(instance, player.level().getServer())) {
                if (entity.level() instanceof ServerLevel level) {
                    level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                                    Vec3.fromRGB24(0x8A8A8A).toVector3f(), 1.2f),
                            entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(), 3, 0.3, 0.4, 0.3, 0);
                }
            }
        }).onEnd((instance, server) -> {
            // Only mobs that petrified() can still find are unfrozen, and they get both their AI
            // and their tag back.
            for (Entity entity : petrified(instance, server)) {
                if (entity instanceof Mob mob) {
                    mob.setNoAi(false);
                    mob.removeTag(PETRIFIED);
                }
            }
        });
    }

    /** Three far-off stops in the current dimension, then back home if still in it. */
    private static void worldTour() {
        // The home dimension and position are saved before the first jump, so they hold where the
        // player started.
        V18.timed("world_tour", Tier.EPIC, Polarity.MIXED, 190).onApply((instance, player) -> {
            CompoundTag data = Basic18Effects.data(instance, player);
            data.putString("dim", player.level().dimension().location().toString());
            data.putDouble("x", player.getX());
            data.putDouble("y", player.getY());
            data.putDouble("z", player.getZ());
            travel(player, 1);
        }).onTick((instance, player, age) -> {
            // Gives stops 2 and 3 at ages 1200 and 2400. For example, age 2400 gives 2400 / 1200 +
            // 1 = 3. The age <= 2400 bound caps the tour at three stops.
            if (age > 0 && age % 1200 == 0 && age <= 2400) {
                travel(player, age / 1200 + 1);
            }
        }).onRemove((instance, player) -> {
            CompoundTag data = Basic18Effects.data(instance, player);
            // With no saved position there is no home to return to.
            if (!data.contains("x")) {
                return;
            }
            // Dimensions are compared by id string. A player who changed dimension during the tour
            // is left where they are.
            if (!player.level().dimension().location().toString().equals(Nbt.getString(data, "dim", ""))) {
                return;
            }
            // Resistance is applied and fall distance is reset around the teleport, so the landing
            // cannot hurt.
            PlayerUtil.effect(player, MobEffects.DAMAGE_RESISTANCE, 100, 4);
            player.teleportTo(Nbt.getDouble(data, "x", player.getX()), Nbt.getDouble(data, "y", player.getY()),
                    Nbt.getDouble(data, "z", player.getZ()));
            player.resetFallDistance();
            V18.actionBar(player, "telrelin.world_tour.home", ChatFormatting.GREEN);
        });
    }

    /**
     * Tries up to 4 random spots 600 to 1499 blocks away, clamped inside the world border. The
     * first three attempts reject a spot whose floor is fluid, and the fourth is taken whatever it
     * is, so a call always teleports the player.
     */
    private static void travel(net.minecraft.server.level.ServerPlayer player, int stop) {
        ServerLevel level = PlayerUtil.level(player);
        RandomSource random = player.getRandom();
        net.minecraft.world.level.border.WorldBorder border = level.getWorldBorder();
        for (int attempt = 0; attempt < 4; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            int distance = 600 + random.nextInt(900);
            int x = (int) (player.getX() + Math.cos(angle) * distance);
            int z = (int) (player.getZ() + Math.sin(angle) * distance);
            BlockPos clamped = border.clampToBounds(x, player.getY(), z);
            x = clamped.getX();
            z = clamped.getZ();
            // Loading the chunk first makes getHeight read real terrain at a far, possibly
            // unloaded spot.
            level.getChunk(x >> 4, z >> 4);
            // The heightmap gives the first free Y, so floor is the block the player will stand
            // on, and the teleport goes to y + 0.1 at the block center.
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos floor = new BlockPos(x, y - 1, z);
            if (!level.getFluidState(floor).isEmpty() && attempt < 3) {
                continue;
            }
            PlayerUtil.effect(player, MobEffects.DAMAGE_RESISTANCE, 100, 4);
            player.teleportTo(x + 0.5, y + 0.1, z + 0.5);
            player.resetFallDistance();
            java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome>> biome =
                    level.getBiome(floor).unwrapKey();
            // Builds the biome's translation key from its namespace and path. A biome with no
            // registry key gives an empty key.
            String key = biome.map(b -> "biome." + b.location().getNamespace() + "." + b.location().getPath()).orElse("");
            player.sendSystemMessage(ChaosText.tr("telrelin.world_tour.stop", stop,
                    net.minecraft.network.chat.Component.translatable(key)).withStyle(ChatFormatting.AQUA), true);
            level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 1, 0.5, 0.3);
            V18.sound(player, SoundEvents.ENDERMAN_TELEPORT, 1.0f, 1.0f);
            return;
        }
    }

    /** Magma rises from the floor in layers inside a glass wall. */
    private static void lavaRising() {
        V18.timed("lava_rising", Tier.EPIC, Polarity.NEGATIVE, 120).onApply((instance, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            BlockPos base = player.blockPosition();
            CompoundTag data = Basic18Effects.data(instance, player);
            // The starting block is stored so every later layer builds around this fixed spot even
            // if the player walks away.
            data.putLong("base", base.asLong());
            // Reserves the area for the event's length plus 20 ticks. The same player UUID is
            // passed to blockedFor below.
            net.telrelin.util.StructureSpacing.reserve(level, base, 6, instance.totalTicks() + 20, player.getUUID());
            // Glass walls around the floor.
            for (int y = -1; y < 16; y++) {
                for (int dx = -5; dx <= 5; dx++) {
                    for (int dz = -5; dz <= 5; dz++) {
                        // Only the outer ring, where |dx| or |dz| is 5, is walled: 40 positions
                        // per layer across 17 layers from y -1 to 15.
                        if (Math.abs(dx) != 5 && Math.abs(dz) != 5) {
                            continue;
                        }
                        BlockPos pos = base.offset(dx, y, dz);
                        if (net.telrelin.util.StructureSpacing.blockedFor(level, pos, player.getUUID())) {
                            continue;
                        }
                        // Glass goes only into air or replaceable blocks, so existing solid blocks
                        // stay part of the wall.
                        if (level.getBlockState(pos).isAir() || level.getBlockState(pos).canBeReplaced()) {
                            V18.put(level, pos, Blocks.GLASS.defaultBlockState(), instance.data());
                        }
                    }
                }
            }
            // Cobblestone spiral steps up along the inside of the walls.
            int[][] corners = {{-4, -4}, {4, -4}, {4, 4}, {-4, 4}};
            // Fifteen steps, one block higher each, walk the sides in turn. t alternates every
            // four steps between the 1/3 and 2/3 points of a side. For example, step 5 is on side
            // 1 from (4,-4) to (4,4) with t = 1, so x = 4 and z = -4 + 16 / 3 = 1, and the step
            // sits at (4, 6, 1).
            for (int step = 0; step < 15; step++) {
                int side = step % 4;
                int[] from = corners[side];
                int[] to = corners[(side + 1) % 4];
                int t = (step / 4) % 2;
                int x = from[0] + (to[0] - from[0]) * (1 + t) / 3;
                int z = from[1] + (to[1] - from[1]) * (1 + t) / 3;
                V18.put(level, base.offset(x, step + 1, z), Blocks.COBBLESTONE.defaultBlockState(), instance.data());
            }
            V18.say(player, "telrelin.lava_rising.start", ChatFormatting.RED);
        }).onTick((instance, player, age) -> {
            // Layers come at ages 60, 160, 260 and so on. layer - 1 puts the first layer at y -1,
            // the floor under the starting block. For example, age 560 gives layer 5, filled at y
            // 4. Layer 13 at age 1360 is the last.
            if (age % 100 != 60) {
                return;
            }
            int layer = age / 100; // one layer every 100 ticks, up to layer 13
            if (layer > 13) {
                return;
            }
            ServerLevel level = PlayerUtil.level(player);
            CompoundTag data = Basic18Effects.data(instance, player);
            // If "base" is missing, the player's current block is used instead.
            BlockPos base = BlockPos.of(Nbt.getLong(data, "base", player.blockPosition().asLong()));
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // Fills the 9x9 inside of the walls, and V18.put records each change for the
                    // end restore.
                    V18.put(level, base.offset(dx, layer - 1, dz), Blocks.MAGMA_BLOCK.defaultBlockState(), instance.data());
                }
            }
            level.sendParticles(ParticleTypes.LAVA, base.getX() + 0.5, base.getY() + layer, base.getZ() + 0.5, 20, 3, 0.2, 3, 0);
            V18.sound(level, base.above(layer), SoundEvents.LAVA_POP, 1.5f, 0.8f);
        }).onEnd(Epic18World::restore);
    }

    /** Launched 200 up with a water bucket; bail out at the right time. */
    private static void skydive() {
        V18.timed("skydive", Tier.EPIC, Polarity.MIXED, 45).onApply((instance, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            // The target is capped 5 blocks below the build limit, so a player who is already high
            // up is not sent out of the world.
            double y = Math.min(level.getMaxBuildHeight() - 5, player.getY() + 200);
            // The bucket is handed over before the launch so the player can use it on the way
            // down.
            PlayerUtil.giveOrDrop(player, new ItemStack(Items.WATER_BUCKET));
            player.teleportTo(player.getX(), y, player.getZ());
            player.resetFallDistance();
            V18.say(player, "telrelin.skydive.start", ChatFormatting.AQUA);
            V18.sound(player, SoundEvents.FIREWORK_ROCKET_LAUNCH, 1.5f, 0.8f);
        }).onTick((instance, player, age) -> {
            ServerLevel level = PlayerUtil.level(player);
            CompoundTag data = Basic18Effects.data(instance, player);
            // The landed flag ends all checks after the first landing, so the reward comes at most
            // once.
            if (Nbt.getBoolean(data, "landed", false)) {
                return;
            }
            // The first 20 ticks do not count as landing, which covers ground contact left over
            // from before the teleport. Water counts as a landing too.
            if (age > 20 && (player.onGround() || player.isInWater())) {
                data.putBoolean("landed", true);
                // Chips are only given if the player survived the landing.
                if (player.isAlive()) {
                    V18.chips(player, 30);
                    V18.say(player, "telrelin.skydive.landed", ChatFormatting.GREEN);
                }
                return;
            }
            int ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    player.getBlockX(), player.getBlockZ());
            boolean holdingWater = player.getMainHandItem().is(Items.WATER_BUCKET)
                    || player.getOffhandItem().is(Items.WATER_BUCKET);
            // Fallback for a player who is not holding the bucket: below 14 blocks above the
            // ground, falling faster than 0.8 per tick and not already slow-falling, they get 100
            // ticks of slow falling.
            if (!holdingWater && player.getY() - ground < 14 && player.getDeltaMovement().y < -0.8
                    && !player.hasEffect(MobEffects.SLOW_FALLING)) {
                PlayerUtil.effect(player, MobEffects.SLOW_FALLING, 100, 0);
            }
        });
    }

    /**
     * Golden age keeps a shop discount flag set, doubles experience gained, grows nearby crops and
     * shows gold sparkles while it runs.
     */
    private static void goldenAge() {
        V18.timed("golden_age", Tier.EPIC, Polarity.POSITIVE, 600).onApply((instance, player) -> {
            // Records the experience baseline that the tick handler compares against.
            Basic18Effects.data(instance, player).putInt("xp", player.totalExperience);
            PlayerFlags.set(player, "shop_sale", 40);
            V18.say(player, "telrelin.golden_age.start", ChatFormatting.GOLD);
        }).onTick((instance, player, age) -> {
            // Set again every tick so the discount holds for the whole event; onRemove clears it.
            PlayerFlags.set(player, "shop_sale", 40);
            CompoundTag data = Basic18Effects.data(instance, player);
            int last = Nbt.getInt(data, "xp", player.totalExperience);
            int gained = player.totalExperience - last;
            if (gained > 0) {
                player.giveExperiencePoints(gained); // doubles gained experience
            }
            data.putInt("xp", player.totalExperience);
            if (age % 10 == 0) {
                // Every 10 ticks, crops around the player are given growth.
                Rare18World.growCrops(PlayerUtil.level(player), player.blockPosition(), 10, 10, player.getRandom());
            }
            if (age % 20 == 0) {
                PlayerUtil.level(player).sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                                Vec3.fromRGB24(0xFFD700).toVector3f(), 1f),
                        player.getX(), player.getY() + 1, player.getZ(), 4, 0.5, 0.6, 0.5, 0);
            }
        }).onRemove((instance, player) -> PlayerFlags.clear(player, "shop_sale"));
    }

    /**
     * Changes are written into a local scratch tag that is never kept, so the ruin stays after the
     * event.
     */
    private static void ruins(ServerLevel level, BlockPos center, java.util.Random random) {
        CompoundTag scratch = new CompoundTag();
        BlockState[] bricks = {Blocks.STONE_BRICKS.defaultBlockState(), Blocks.MOSSY_STONE_BRICKS.defaultBlockState(),
                Blocks.CRACKED_STONE_BRICKS.defaultBlockState()};
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Columns where V18.ground finds no position are left untouched.
                BlockPos ground = V18.ground(level, center.getX() + dx, center.getY(), center.getZ() + dz);
                if (ground == null) {
                    continue;
                }
                // The block under each floor spot becomes a random brick if V18 allows the swap.
                if (V18.swappable(level, ground.below())) {
                    V18.swap(level, ground.below(), bricks[random.nextInt(3)], scratch);
                }
                boolean wall = Math.abs(dx) == 5 || Math.abs(dz) == 5;
                boolean pillar = (Math.abs(dx) == 5 && Math.abs(dz) == 5)
                        || (Math.abs(dx) == 2 && Math.abs(dz) == 2);
                // Pillars are the four outer corners plus the four inner points at (±2, ±2) and
                // rise 4 to 6 blocks. Other edge columns get broken walls 0 to 3 high, and the
                // inside gets none.
                int height = pillar ? 4 + random.nextInt(3) : wall ? random.nextInt(4) : 0;
                for (int y = 0; y < height; y++) {
                    V18.put(level, ground.above(y), bricks[random.nextInt(3)], scratch);
                }
                // Cobwebs here and there on the floor.
                if (!wall && !pillar && random.nextInt(9) == 0) {
                    V18.put(level, ground, Blocks.COBWEB.defaultBlockState(), scratch);
                }
            }
        }
        // Central chest with two skeleton guards.
        BlockPos chestPos = V18.ground(level, center.getX(), center.getY(), center.getZ());
        // Loot is filled only if the chest was actually placed.
        if (chestPos != null && V18.put(level, chestPos, Blocks.CHEST.defaultBlockState(), scratch)) {
            PlayerUtil.placeLootChest(level, chestPos, TelreLin.lootTable("event/epic/ruins"));
            // Magma trap in front of the chest, and a web behind it.
            BlockPos front = chestPos.north();
            if (V18.swappable(level, front.below())) {
                V18.swap(level, front.below(), Blocks.MAGMA_BLOCK.defaultBlockState(), scratch);
            }
            V18.put(level, chestPos.south(), Blocks.COBWEB.defaultBlockState(), scratch);
        }
        // Two skeletons stand 3 blocks east and 3 west of the center, one block up, tagged as
        // event mobs.
        for (int i = 0; i < 2; i++) {
            Mob guard = EntityType.SKELETON.create(level);
            if (guard != null) {
                guard.moveTo(center.getX() + 0.5 + (i == 0 ? 3 : -3), center.getY() + 1, center.getZ() + 0.5, 0, 0);
                guard.addTag("telrelin_event_mob");
                level.addFreshEntity(guard);
            }
        }
        level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK,
                Blocks.STONE_BRICKS.defaultBlockState()), center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5, 120,
                4, 1, 4, 0.2);
        V18.sound(level, center, SoundEvents.ANVIL_LAND, 1.0f, 0.4f);
    }

    /**
     * Builds the tree and returns where its chest is. The chest is placed with setBlock rather
     * than V18.put, so it goes in whatever occupies that spot.
     */
    private static BlockPos worldTree(ServerLevel level, BlockPos base, java.util.Random random) {
        CompoundTag scratch = new CompoundTag();
        BlockState log = Blocks.OAK_LOG.defaultBlockState();
        // Persistent leaves do not decay, even where they are far from the logs.
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
        // Height ranges from 16 to 19 blocks.
        int height = 16 + random.nextInt(4);
        // 2x2 trunk.
        for (int y = 0; y < height; y++) {
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    V18.put(level, base.offset(dx, y, dz), log, scratch);
                }
            }
        }
        // Horizontal branches at four sides.
        for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            for (int i = 1; i <= 4; i++) {
                // Positive directions start one block further out to clear the 2-wide trunk. For
                // example, (1,0) with i = 1 lands at x = 2, while (-1,0) lands at x = -1. The Y of
                // height - 5 + i / 2 climbs 0, 1, 1, 2 along each branch, and each log is rotated
                // along its branch.
                V18.put(level, base.offset(dir[0] * (i + (dir[0] > 0 ? 1 : 0)), height - 5 + i / 2,
                        dir[1] * (i + (dir[1] > 0 ? 1 : 0))), log.setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                        dir[0] != 0 ? Direction.Axis.X : Direction.Axis.Z), scratch);
            }
        }
        // Flattened canopy dome.
        BlockPos top = base.offset(0, height - 1, 0);
        for (int dx = -6; dx <= 7; dx++) {
            for (int dy = -3; dy <= 4; dy++) {
                for (int dz = -6; dz <= 7; dz++) {
                    // A flattened ellipsoid centred at 0.5 to line up with the 2x2 trunk. The 1.8
                    // weight on dy squashes it, so |dy| stays within 4 while the horizontal reach
                    // is about 6. Each spot is skipped 1 time in 12 to leave gaps.
                    double d = (dx - 0.5) * (dx - 0.5) + dy * dy * 1.8 + (dz - 0.5) * (dz - 0.5);
                    if (d < 40 && random.nextInt(12) != 0) {
                        V18.put(level, top.offset(dx, dy, dz), leaves, scratch);
                    }
                }
            }
        }
        // Loot chest just above the top of the trunk.
        BlockPos chest = top.above();
        // The chest sits one block above the last trunk layer and replaces any leaf placed there.
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        PlayerUtil.placeLootChest(level, chest, TelreLin.lootTable("event/epic/world_tree"));
        // A vine ladder down one side.
        for (int i = 1; i < height; i++) {
            // Vines run up x = -1 from y 1 to height - 1, with the EAST face set so each one
            // attaches to the trunk log beside it.
            V18.put(level, base.offset(-1, i, 0), Blocks.VINE.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.VineBlock.EAST, true), scratch);
        }
        return chest;
    }

    /** Lifted up under a UFO ring, then a coin flip: loot or an alien probing. */
    private static void abduction() {
        // Levitation lasts 140 ticks and ends before the outcome at age 150.
        V18.timed("abduction", Tier.EPIC, Polarity.MIXED, 20).onApply((instance, player) -> {
            PlayerUtil.effect(player, MobEffects.LEVITATION, 140, 1);
            V18.sound(player, SoundEvents.BEACON_ACTIVATE, 2.0f, 1.6f);
            V18.say(player, "telrelin.abduction.start", ChatFormatting.AQUA);
        }).onTick((instance, player, age) -> {
            ServerLevel level = PlayerUtil.level(player);
            // Every 2 ticks until age 150 draws a 16-point ring of radius 3, 8 blocks above the
            // player, turning 0.1 radians per tick, with a beam of end rod particles below.
            if (age < 150 && age % 2 == 0) { // green ufo ring and beam column
                double ufoY = player.getY() + 8;
                for (int i = 0; i < 16; i++) {
                    double angle = Math.PI * 2 * i / 16 + age * 0.1;
                    level.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                                    Vec3.fromRGB24(0x8FFF8F).toVector3f(), 1.5f),
                            player.getX() + Math.cos(angle) * 3,
                            ufoY, player.getZ() + Math.sin(angle) * 3, 1, 0, 0, 0, 0);
                }
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1,
                        player.getZ(), 4, 0.4, 3, 0.4, 0.01);
            }
            // Slow falling covers the drop after levitation ends, and the coin flip picks the loot
            // or the 4 damage with nausea and long glowing.
            if (age == 150) {
                PlayerUtil.effect(player, MobEffects.SLOW_FALLING, 400, 0);
                if (player.getRandom().nextBoolean()) {
                    PlayerUtil.giveLoot(player, TelreLin.lootTable("event/epic/abduction"));
                    V18.say(player, "telrelin.abduction.gift", ChatFormatting.GREEN);
                } else {
                    player.hurt(level.damageSources().magic(), 4.0f); // the probing
                    PlayerUtil.effect(player, MobEffects.CONFUSION, 200, 0);
                    PlayerUtil.effect(player, MobEffects.GLOWING, 1200, 0);
                    V18.say(player, "telrelin.abduction.probed", ChatFormatting.RED);
                }
                V18.sound(player, SoundEvents.BEACON_DEACTIVATE, 2.0f, 1.6f);
            }
        });
    }
}
