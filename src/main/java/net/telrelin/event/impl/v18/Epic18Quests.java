/*
 * Registers the v18 epic quests and two epic timed buffs through the Quest18 and V18 builders, all
 * inside register(). Each quest chains builder callbacks: setup stores per-player state, places
 * blocks or spawns mobs; measure or onKill reports progress from that state; cleanup, where
 * present, removes waypoints, spawned entities or recorded blocks. State shared by every
 * participant lives in instance.data(), such as the doomsday item list and the block snapshots
 * later used by restore. State for one player lives in the data tag passed to each callback.
 * Spawned entities are registered with V18.track so later callbacks can find them again by UUID
 * through V18.tracked.
 */
package net.telrelin.event.impl.v18;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.ChaosText;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.telrelin.util.StructureSpacing;
import net.telrelin.util.WorldUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Epic quests for the v18 pool. */
final class Epic18Quests {

    /**
     * Holds only static members and is never instantiated.
     */
    private Epic18Quests() {}

    /**
     * Pool for the doomsday clock; setup draws five distinct entries from it, so it must hold at
     * least five items (it holds 22).
     */
    private static final List<Item> DOOMSDAY_ITEMS = List.of(Items.IRON_INGOT, Items.BREAD,
            Items.OAK_LOG, Items.COAL, Items.ARROW, Items.LEATHER, Items.STRING, Items.BONE,
            Items.WHEAT, Items.PAPER, Items.GLASS_BOTTLE, Items.FLINT, Items.FEATHER,
            Items.SUGAR_CANE, Items.APPLE, Items.TORCH, Items.CARROT, Items.COPPER_INGOT,
            Items.GUNPOWDER, Items.REDSTONE, Items.WHITE_WOOL, Items.EGG);

    /**
     * Marker passed to PlayerUtil.mark, isMarked and removeMarked, so quest eggs can be told apart
     * from ordinary eggs and stripped at cleanup.
     */
    private static final String GOLDEN_EGG = "golden_egg";

    /**
     * Entity tag put on each rodeo ravager; prey selection skips mobs with this tag so rodeo
     * ravagers never target one another.
     */
    private static final String RODEO = "telrelin_rodeo";

    /** Restores every block snapshot recorded in the instance data. */
    private static void restore(EventInstance instance, MinecraftServer server) {
        // Shared by the beacon ritual and pillager king cleanups, whose blocks were placed through
        // V18.swap or V18.put with instance.data() as the record.
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }

    /**
     * Must run before any of these quest or buff ids can be used; every builder chain below
     * registers one entry.
     */
    static void register() {
        Quest18.epic("doomsday_clock", 300, 5)
                .setup((q, instance, player, data) -> {
                    // The list sits in instance data rather than player data, so the first
                    // participant's setup picks it and every later participant gets the same five
                    // items.
                    if (!instance.data().contains("items")) {
                        List<Item> pool = new ArrayList<>(DOOMSDAY_ITEMS);
                        // Shuffling a copy and taking the first five gives five distinct items
                        // without touching the shared constant list.
                        Collections.shuffle(pool, new Random());
                        ListTag items = new ListTag();
                        for (int i = 0; i < 5; i++) {
                            // Items are stored by registry id string so the choice survives NBT
                            // saving; doomsdayItems parses them back.
                            items.add(StringTag.valueOf(
                                    BuiltInRegistries.ITEM.getKey(pool.get(i)).toString()));
                        }
                        instance.data().put("items", items);
                    }
                })
                .text(instance -> {
                    // Builds the comma-separated, display-name list of the chosen items for the
                    // quest text.
                    List<String> names = new ArrayList<>();
                    for (Item item : doomsdayItems(instance)) {
                        names.add(item.getName(new net.minecraft.world.item.ItemStack(item)).getString());
                    }
                    return String.join(", ", names);
                })
                .measure((q, instance, player, data, age) -> {
                    // Counts distinct chosen items present in the inventory, not quantities: sixty
                    // bread and nothing else counts as 1.
                    int have = 0;
                    for (Item item : doomsdayItems(instance)) {
                        if (player.getInventory().countItem(item) > 0) {
                            have++;
                        }
                    }
                    return have;
                })
                .onPunish((instance, player) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    V18.say(player, "telrelin.doomsday_clock.boom", ChatFormatting.DARK_RED);
                    // Six blasts land at random offsets from -4 to 4 blocks on x and z around the
                    // player, all at the player's height.
                    for (int i = 0; i < 6; i++) {
                        double x = player.getX() + player.getRandom().nextInt(9) - 4;
                        double z = player.getZ() + player.getRandom().nextInt(9) - 4;
                        // ExplosionInteraction.NONE keeps the blasts from breaking blocks, so the
                        // punishment only hurts entities.
                        level.explode(null, x, player.getY(), z, 2.5f, Level.ExplosionInteraction.NONE);
                    }
                });

        // setup chains the first checkpoint from the player's own position; each later one is
        // chained from the checkpoint just reached.
        Quest18.epic("checkpoint_race", 240, 5)
                .setup((q, instance, player, data) ->
                        nextCheckpoint(instance, player, data, player.blockPosition()))
                .period(5)
                .measure((q, instance, player, data, age) -> {
                    // Returns -1 before any checkpoint is stored instead of a progress count.
                    if (!data.contains("checkpoint")) {
                        return -1;
                    }
                    BlockPos checkpoint = BlockPos.of(Nbt.getLong(data, "checkpoint", 0));
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    // Marks the checkpoint with a particle column only on ages divisible by 10, to
                    // limit particle traffic.
                    if (age % 10 == 0) {
                        level.sendParticles(ParticleTypes.END_ROD,
                                checkpoint.getX() + 0.5, checkpoint.getY() + 2.0, checkpoint.getZ() + 0.5,
                                6, 0.2, 2.0, 0.2, 0.01);
                    }
                    // distSqr compares block positions including height; 9 allows an offset of 3
                    // along one axis, or 2 on each of two axes (4+4=8).
                    if (player.blockPosition().distSqr(checkpoint) <= 9) {
                        int reached = Nbt.getInt(data, "reached", 0) + 1;
                        data.putInt("reached", reached);
                        // Pitch rises with each checkpoint: the first plays at 0.95 and the fifth
                        // at 1.55.
                        V18.sound(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 1f, 0.8f + reached * 0.15f);
                        // The old waypoint must be removed before nextCheckpoint adds the new one,
                        // because both use the same id and removing afterwards would drop the new
                        // marker.
                        V18.removeWaypoint(level.getServer(),
                                "race/" + instance.uuid() + player.getUUID());
                        // After the fifth checkpoint no new one is set, so the stored checkpoint
                        // stays at the last reached position.
                        if (reached < 5) {
                            nextCheckpoint(instance, player, data, checkpoint);
                        }
                        return reached;
                    }
                    return -1;
                })
                .cleanup((instance, server) -> {
                    // Waypoint ids are per player, so each participant's race marker is removed
                    // separately.
                    for (UUID uuid : instance.participants()) {
                        V18.removeWaypoint(server, "race/" + instance.uuid() + uuid);
                    }
                });

        // passOnExpire means the quest counts as passed when time runs out; the villager only has
        // to survive, which is why measure always returns -1.
        Quest18.epic("bodyguard", 180, 0)
                .passOnExpire()
                .setup((q, instance, player, data) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    net.minecraft.world.entity.Mob villager = net.minecraft.world.entity.EntityType.VILLAGER.create(level);
                    // If the villager cannot be created, no client id is stored, and measure then
                    // never fails the quest.
                    if (villager == null) {
                        return;
                    }
                    villager.moveTo(player.getX() + 1, player.getY(), player.getZ(), 0, 0);
                    villager.setPersistenceRequired();
                    villager.setCustomName(ChaosText.tr("telrelin.bodyguard.client"));
                    villager.setGlowingTag(true);
                    level.addFreshEntity(villager);
                    V18.track(instance, villager);
                    // The UUID string is how measure finds this villager again among the
                    // instance's tracked entities.
                    data.putString("client", villager.getUUID().toString());
                })
                .measure((q, instance, player, data, age) -> {
                    String id = Nbt.getString(data, "client", "");
                    net.minecraft.world.entity.Entity client = null;
                    // Scans every tracked entity, zombies included, and keeps the one whose UUID
                    // matches the stored client.
                    for (net.minecraft.world.entity.Entity entity : V18.tracked(instance, player.level().getServer())) {
                        if (entity.getUUID().toString().equals(id)) {
                            client = entity;
                        }
                    }
                    if (client == null) {
                        // Client killed or gone: the quest fails.
                        if (!id.isEmpty()) {
                            q.failed(instance, player);
                        }
                        return -1;
                    }
                    if (age % 800 == 100) { // a wave at age 100, then every 800
                        if (client.level() instanceof net.minecraft.server.level.ServerLevel level) {
                            // Waves grow by one every 800 ticks: age 100 gives 3, age 900 gives 4,
                            // age 1700 gives 5.
                            int waveSize = 3 + age / 800;
                            for (int i = 0; i < waveSize; i++) {
                                // Every third spawn, at indices 2, 5 and so on, is a husk; the
                                // rest are zombies.
                                net.minecraft.world.entity.Mob zombie = (i % 3 == 2
                                        ? net.minecraft.world.entity.EntityType.HUSK
                                        : net.minecraft.world.entity.EntityType.ZOMBIE).create(level);
                                if (zombie == null) continue;
                                double angle = player.getRandom().nextDouble() * Math.PI * 2;
                                // Picks a random point on a 12-block ring around the client; the
                                // int cast truncates toward zero, so the point can land slightly
                                // inside the ring.
                                BlockPos at = V18.ground(level,
                                        client.getBlockX() + (int) (Math.cos(angle) * 12),
                                        client.getBlockY(),
                                        client.getBlockZ() + (int) (Math.sin(angle) * 12));
                                if (at == null) {
                                    // Falls back to 10 blocks east of the client at its own height
                                    // when no ground is found.
                                    at = client.blockPosition().offset(10, 0, 0);
                                }
                                zombie.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
                                if (client instanceof net.minecraft.world.entity.LivingEntity living) {
                                    // Aims each attacker at the villager rather than the player,
                                    // which is what makes guarding it the task.
                                    zombie.setTarget(living);
                                }
                                level.addFreshEntity(zombie);
                                V18.track(instance, zombie);
                            }
                            V18.actionBar(player, "telrelin.bodyguard.wave", ChatFormatting.RED);
                        }
                    }
                    return -1;
                })
                .cleanup(V18::removeSpawned);

        Quest18.epic("egg_hunt", 300, 10)
                .setup((q, instance, player, data) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    Random random = new Random();
                    // Makes ten attempts, and failed surface searches are skipped, so fewer than
                    // ten eggs can spawn.
                    for (int i = 0; i < 10; i++) {
                        Optional<BlockPos> found = LocationUtil.randomSurface(level, player.blockPosition(), 8, 64, random);
                        if (found.isEmpty()) continue;
                        net.minecraft.world.item.ItemStack egg = PlayerUtil.mark(
                                new net.minecraft.world.item.ItemStack(Items.EGG), GOLDEN_EGG);
                        egg.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                                ChaosText.tr("telrelin.egg_hunt.egg").withStyle(ChatFormatting.GOLD));
                        // Glint, glow and unlimited lifetime keep the eggs visible and stop them
                        // despawning during the quest.
                        egg.set(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                        net.minecraft.world.entity.item.ItemEntity entity = new net.minecraft.world.entity.item.ItemEntity(
                                level, found.get().getX() + 0.5, found.get().getY() + 0.2, found.get().getZ() + 0.5, egg);
                        entity.setGlowingTag(true);
                        entity.setUnlimitedLifetime();
                        level.addFreshEntity(entity);
                        V18.track(instance, entity);
                    }
                })
                .measure((q, instance, player, data, age) -> {
                    int eggs = 0;
                    // Inventory.items covers the main inventory only, so marked eggs in the
                    // offhand or armor slots are not counted.
                    for (net.minecraft.world.item.ItemStack stack : player.getInventory().items) {
                        if (PlayerUtil.isMarked(stack, GOLDEN_EGG)) {
                            eggs += stack.getCount();
                        }
                    }
                    // Never reports less than the value stored under "best" in the player's data,
                    // so the reported count does not drop below it.
                    return Math.max(eggs, Nbt.getInt(data, "best", 0));
                })
                .cleanup((instance, server) -> {
                    V18.removeSpawned(instance, server);
                    // Marked eggs are removed only from participants who are online at cleanup;
                    // offline players keep theirs.
                    for (UUID uuid : instance.participants()) {
                        net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                        if (player != null) {
                            PlayerUtil.removeMarked(player, GOLDEN_EGG);
                        }
                    }
                });

        Quest18.epic("monster_safari", 360, 8)
                .onKill((q, instance, player, data, victim) -> {
                    // Only kills of entities implementing Enemy count; animals and other passive
                    // kills are ignored.
                    if (!(victim instanceof net.minecraft.world.entity.monster.Enemy)) {
                        return;
                    }
                    ListTag kinds = Nbt.list(data, "kinds");
                    String id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
                    // Linear scan over the recorded types, so killing a second mob of the same
                    // type adds nothing.
                    for (int i = 0; i < kinds.size(); i++) {
                        if (Nbt.getString(kinds, i, "").equals(id)) {
                            return;
                        }
                    }
                    kinds.add(StringTag.valueOf(id));
                    data.put("kinds", kinds);
                    V18.actionBar(player, "telrelin.monster_safari.new", ChatFormatting.GREEN,
                            victim.getType().getDescription());
                    // Progress is the number of distinct hostile types killed so far, not the
                    // number of kills.
                    q.progress(instance, player, kinds.size());
                });

        Quest18.epic("beacon_ritual", 300, 4)
                .setup((q, instance, player, data) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    ListTag beacons = new ListTag();
                    // Offsets for north (-z), east (+x), south (+z) and west (-x); each beacon
                    // goes 18 blocks out from the player.
                    int[][] dirs = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
                    for (int i = 0; i < 4; i++) {
                        BlockPos ground = V18.ground(level,
                                player.getBlockX() + dirs[i][0] * 18,
                                player.getBlockY(),
                                player.getBlockZ() + dirs[i][1] * 18);
                        if (ground == null) {
                            // Falls back to the heightmap top at the same offset when V18.ground
                            // finds nothing.
                            ground = level.getHeightmapPos(
                                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                    player.blockPosition().offset(dirs[i][0] * 18, 0, dirs[i][1] * 18));
                        }
                        BlockPos base = StructureSpacing.place(level, ground, 2, instance.totalTicks() + 20);
                        // 3×3 iron base, beacon on top.
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                // Only swappable spots below the beacon are turned to iron, so a
                                // base can be partly iron; each change is recorded in instance
                                // data for restore.
                                if (V18.swappable(level, base.offset(dx, -1, dz))) {
                                    V18.swap(level, base.offset(dx, -1, dz),
                                            Blocks.IRON_BLOCK.defaultBlockState(), instance.data());
                                }
                            }
                        }
                        V18.put(level, base, Blocks.BEACON.defaultBlockState(), instance.data());
                        CompoundTag beacon = new CompoundTag();
                        // Beacon positions are stored as packed longs; the "on" flag is added
                        // later by measure.
                        beacon.putLong("p", base.asLong());
                        beacons.add(beacon);
                        // The index i is part of the waypoint id, so cleanup must remove indices 0
                        // to 3 for each participant.
                        V18.waypoint(player, "beacon/" + instance.uuid() + player.getUUID() + i,
                                base, "telrelin.waypoint.beacon");
                    }
                    data.put("beacons", beacons);
                })
                .period(10)
                .measure((q, instance, player, data, age) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    ListTag beacons = Nbt.list(data, "beacons");
                    int active = 0;
                    for (int i = 0; i < beacons.size(); i++) {
                        CompoundTag beacon = Nbt.compound(beacons, i);
                        BlockPos pos = BlockPos.of(Nbt.getLong(beacon, "p", 0));
                        // The strict < 9 needs the player within 2 blocks on each axis of the
                        // beacon block, for example dx=2, dz=2 gives 8; one axis 3 off gives 9 and
                        // fails.
                        if (!Nbt.getBoolean(beacon, "on", false) && player.blockPosition().distSqr(pos) < 9) {
                            // Writes into the compound inside the stored list, so the flag
                            // persists and each beacon lights only once per player.
                            beacon.putBoolean("on", true);
                            V18.sound(player, SoundEvents.BEACON_ACTIVATE, 1.5f, 1f);
                            V18.removeWaypoint(level.getServer(),
                                    "beacon/" + instance.uuid() + player.getUUID() + i);
                        }
                        if (Nbt.getBoolean(beacon, "on", false)) {
                            active++;
                            // Lit beacons show a tall particle column every 20 ages, centred 6
                            // blocks above the beacon and spread 5 blocks vertically.
                            if (age % 20 == 0) {
                                level.sendParticles(ParticleTypes.END_ROD,
                                        pos.getX() + 0.5, pos.getY() + 6.0, pos.getZ() + 0.5,
                                        12, 0.1, 5.0, 0.1, 0.0);
                            }
                        }
                    }
                    // Progress is the count of lit beacons, 0 to 4.
                    return active;
                })
                .cleanup((instance, server) -> {
                    // Puts back every block replaced by the iron bases and beacons before removing
                    // waypoints.
                    restore(instance, server);
                    for (UUID uuid : instance.participants()) {
                        for (int i = 0; i < 4; i++) {
                            V18.removeWaypoint(server, "beacon/" + instance.uuid() + uuid + i);
                        }
                    }
                });

        Quest18.epic("pillager_king", 300, 1)
                .setup((q, instance, player, data) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    Optional<BlockPos> found = SpawnUtil.findSpawnPos(level, player.blockPosition(),
                            24, 32, new Random());
                    // Without a spawn position no camp, king or king id is created for this
                    // player.
                    if (found.isEmpty()) {
                        return;
                    }
                    BlockPos camp = StructureSpacing.place(level, found.get(), 6, instance.totalTicks() + 20);
                    V18.put(level, camp, Blocks.CAMPFIRE.defaultBlockState(), instance.data());
                    // Tent centres relative to the campfire; each tent is 3 blocks wide with
                    // two-high wool walls at z-1 and z+1 and a dark oak plank roof at height 2.
                    int[][] tents = {{-4, -3}, {4, -2}, {0, 5}};
                    for (int[] t : tents) {
                        BlockPos ground = V18.ground(level, camp.getX() + t[0], camp.getY(), camp.getZ() + t[1]);
                        if (ground == null) {
                            continue;
                        }
                        for (int dx = -1; dx <= 1; dx++) {
                            for (int y = 0; y < 2; y++) {
                                V18.put(level, ground.offset(dx, y, -1), Blocks.WHITE_WOOL.defaultBlockState(), instance.data());
                                V18.put(level, ground.offset(dx, y, 1), Blocks.WHITE_WOOL.defaultBlockState(), instance.data());
                            }
                            V18.put(level, ground.offset(dx, 2, 0), Blocks.DARK_OAK_PLANKS.defaultBlockState(), instance.data());
                        }
                    }
                    net.minecraft.world.entity.Mob king = net.minecraft.world.entity.EntityType.PILLAGER.create(level);
                    if (king != null) {
                        king.moveTo(camp.getX() + 1.5, camp.getY(), camp.getZ() + 1.5, 0, 0);
                        king.finalizeSpawn(level, level.getCurrentDifficultyAt(camp),
                                net.minecraft.world.entity.MobSpawnType.EVENT, null);
                        king.setCustomName(ChaosText.tr("telrelin.pillager_king.king"));
                        king.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                                new net.minecraft.world.item.ItemStack(Items.GOLDEN_HELMET));
                        king.setDropChance(net.minecraft.world.entity.EquipmentSlot.HEAD, 0f);
                        // The max health base is raised before setHealth, because setHealth clamps
                        // to the current maximum and 80 would otherwise be cut down.
                        Epic18Mobs.setBase(king, net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 80);
                        king.setHealth(80);
                        king.setGlowingTag(true);
                        king.setPersistenceRequired();
                        level.addFreshEntity(king);
                        V18.track(instance, king);
                        // Stored so onKill can recognise this pillager as the king among all
                        // kills.
                        data.putString("king", king.getUUID().toString());
                    }
                    for (int i = 0; i < 5; i++) {
                        net.minecraft.world.entity.Mob guard = (i == 0
                                ? net.minecraft.world.entity.EntityType.VINDICATOR
                                : net.minecraft.world.entity.EntityType.PILLAGER).create(level);
                        if (guard == null) continue;
                        // Guards stand in a row 2.5 blocks north of the camp at x offsets -4, -2,
                        // 0, 2 and 4; the first is a vindicator, the rest pillagers.
                        guard.moveTo(camp.getX() + 0.5 + (i - 2) * 2, camp.getY(), camp.getZ() - 2.5, 0, 0);
                        guard.finalizeSpawn(level, level.getCurrentDifficultyAt(camp),
                                net.minecraft.world.entity.MobSpawnType.EVENT, null);
                        guard.setPersistenceRequired();
                        level.addFreshEntity(guard);
                        V18.track(instance, guard);
                    }
                    V18.waypoint(player, "king/" + instance.uuid() + player.getUUID(),
                            camp, "telrelin.waypoint.camp");
                })
                .onKill((q, instance, player, data, victim) -> {
                    // Checks every online participant, because the player credited with the kill
                    // may not be the one whose king died.
                    for (UUID uuid : instance.participants()) {
                        net.minecraft.server.level.ServerPlayer candidate =
                                player.level().getServer().getPlayerList().getPlayer(uuid);
                        if (candidate == null) continue;
                        // Only the participant whose stored king UUID matches the victim
                        // completes, even if another player landed the killing blow.
                        if (!Nbt.getString(q.data(instance, uuid), "king", "")
                                .equals(victim.getUUID().toString())) {
                            continue;
                        }
                        // The king loot table drops at the king's position once for that matching
                        // participant.
                        PlayerUtil.dropLoot((net.minecraft.server.level.ServerLevel) victim.level(),
                                victim.position(), TelreLin.lootTable("event/epic/pillager_king"));
                        q.done(instance, candidate == player ? player : candidate);
                    }
                })
                .cleanup((instance, server) -> {
                    // Removes spawned mobs, then restores the campfire and tent blocks, then
                    // clears each participant's camp waypoint.
                    V18.removeSpawned(instance, server);
                    restore(instance, server);
                    for (UUID uuid : instance.participants()) {
                        V18.removeWaypoint(server, "king/" + instance.uuid() + uuid);
                    }
                });

        Quest18.epic("fishing_tournament", 240, 6)
                .setup((q, instance, player, data) -> {
                    // Stores the fish-caught statistic at setup as a baseline; measure reports
                    // only fish caught after this point.
                    data.putInt("start", player.getStats().getValue(
                            net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.FISH_CAUGHT)));
                    // The rod goes to the inventory when possible, otherwise it is dropped at the
                    // player.
                    PlayerUtil.giveOrDrop(player, new net.minecraft.world.item.ItemStack(Items.FISHING_ROD));
                })
                .measure((q, instance, player, data, age) -> {
                    // Progress is the current statistic minus the baseline; a missing baseline of
                    // 0 would count every fish ever caught.
                    int caught = player.getStats().getValue(
                            net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.FISH_CAUGHT))
                            - Nbt.getInt(data, "start", 0);
                    // At six fish the quest is handed to q.race and -1 is returned instead of a
                    // count.
                    if (caught >= 6) {
                        q.race(instance, player);
                        return -1;
                    }
                    return caught;
                });

        // ----- buffs -----
        V18.timed("ravager_rodeo", Tier.EPIC, Polarity.POSITIVE, 300)
                .onApply((instance, player) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    net.minecraft.world.entity.Mob ravager = net.minecraft.world.entity.EntityType.RAVAGER.create(level);
                    if (ravager == null) {
                        return;
                    }
                    // The ravager spawns 2 blocks east of the player, facing the player's yaw, and
                    // is mounted straight away.
                    ravager.moveTo(player.getX() + 2, player.getY(), player.getZ(), player.getYRot(), 0);
                    ravager.addTag(RODEO);
                    ravager.setCustomName(ChaosText.tr("telrelin.ravager_rodeo.name", player.getDisplayName()));
                    ravager.setPersistenceRequired();
                    // Health base is set before setHealth so the 200 is not clamped to the
                    // ravager's default maximum.
                    Epic18Mobs.setBase(ravager, net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 200);
                    ravager.setHealth(200);
                    level.addFreshEntity(ravager);
                    V18.track(instance, ravager);
                    player.startRiding(ravager, true);
                    // The UUID goes into per-player buff data so onTick can find this player's
                    // ravager among tracked entities.
                    Basic18Effects.data(instance, player).putString("ravager", ravager.getUUID().toString());
                    V18.say(player, "telrelin.ravager_rodeo.start", ChatFormatting.GOLD);
                })
                .onTick((instance, player, age) -> {
                    // Targeting is re-evaluated only every fifth age to limit the nearby-entity
                    // scans.
                    if (age % 5 != 0) {
                        return;
                    }
                    String id = Nbt.getString(Basic18Effects.data(instance, player), "ravager", "");
                    for (net.minecraft.world.entity.Entity entity : V18.tracked(instance, player.level().getServer())) {
                        if (!entity.getUUID().toString().equals(id) || !(entity instanceof net.minecraft.world.entity.Mob ravager)) {
                            continue;
                        }
                        if (!(ravager.level() instanceof net.minecraft.server.level.ServerLevel level)) {
                            continue;
                        }
                        // A ravager already chasing a living hostile keeps its target; otherwise a
                        // new one is chosen.
                        if (ravager.getTarget() != null && ravager.getTarget() instanceof net.minecraft.world.entity.monster.Enemy
                                && ravager.getTarget().isAlive()) {
                            continue;
                        }
                        net.minecraft.world.entity.Mob prey = null;
                        // Starting from 24 squared (576) means only mobs strictly nearer than 24
                        // blocks can be picked; with none, setTarget(null) clears the target.
                        double best = 24.0 * 24.0;
                        for (net.minecraft.world.entity.Mob mob : WorldUtil.nearby(level, ravager.position(), 24, net.minecraft.world.entity.Mob.class)) {
                            // Prey must be hostile, not the ravager itself, and not another rodeo
                            // ravager.
                            if (mob instanceof net.minecraft.world.entity.monster.Enemy
                                    && mob != ravager && !mob.getTags().contains(RODEO)) {
                                double d = mob.distanceToSqr(ravager);
                                if (d < best) {
                                    best = d;
                                    prey = mob;
                                }
                            }
                        }
                        ravager.setTarget(prey);
                    }
                })
                .onEnd(V18::removeSpawned);

        V18.timed("treasure_rain", Tier.EPIC, Polarity.POSITIVE, 30)
                .onTick((instance, player, age) -> {
                    net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
                    CompoundTag data = Basic18Effects.data(instance, player);
                    // Schedules drops at ages 10, 60, and so on up to 510; the cutoff of 520 stops
                    // new drops while earlier ones still have time to land, giving 11 drops.
                    if (age % 50 == 10 && age < 30 * 20 - 80) {
                        Optional<BlockPos> found = LocationUtil.randomSurface(level, player.blockPosition(), 4, 14,
                                new Random());
                        if (found.isPresent()) {
                            BlockPos landing = found.get();
                            ListTag drops = Nbt.list(data, "drops");
                            CompoundTag drop = new CompoundTag();
                            drop.putLong("p", landing.asLong());
                            // The drop lands 30 ticks after scheduling, so the last one lands at
                            // age 540.
                            drop.putInt("at", age + 30); // lands 30 ticks later
                            drops.add(drop);
                            data.put("drops", drops);
                        }
                    }
                    ListTag drops = Nbt.list(data, "drops");
                    for (int i = 0; i < drops.size(); i++) {
                        CompoundTag drop = Nbt.compound(drops, i);
                        if (Nbt.getBoolean(drop, "done", false)) {
                            continue;
                        }
                        BlockPos landing = BlockPos.of(Nbt.getLong(drop, "p", 0));
                        int left = Nbt.getInt(drop, "at", 0) - age;
                        // While falling, particles sit left*0.8 blocks above the landing: 24
                        // blocks up with 30 ticks left, sinking as left shrinks.
                        if (left > 0) {
                            level.sendParticles(ParticleTypes.FIREWORK,
                                    landing.getX() + 0.5, landing.getY() + left * 0.8, landing.getZ() + 0.5,
                                    3, 0.2, 0.2, 0.2, 0.0);
                        } else {
                            // Marked done before placing, so each drop resolves only once even
                            // when loot is dropped instead of a chest.
                            drop.putBoolean("done", true);
                            // A chest is placed only in a replaceable, fluid-free spot; otherwise
                            // the same loot table drops as items at the block centre.
                            if (level.getBlockState(landing).canBeReplaced() && level.getBlockState(landing).getFluidState().isEmpty()) {
                                PlayerUtil.placeLootChest(level, landing, TelreLin.lootTable("event/epic/treasure_rain"));
                                level.sendParticles(ParticleTypes.EXPLOSION, landing.getX() + 0.5, landing.getY() + 0.5,
                                        landing.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
                                V18.sound(level, landing, SoundEvents.ANVIL_LAND, 0.8f, 1.2f);
                            } else {
                                PlayerUtil.dropLoot(level, Vec3.atCenterOf(landing),
                                        TelreLin.lootTable("event/epic/treasure_rain"));
                            }
                        }
                    }
                });
    }

    private static List<Item> doomsdayItems(EventInstance instance) {
        List<Item> items = new ArrayList<>();
        // Rebuilds the chosen items from the stored id strings; strings that fail to parse are
        // skipped, so the list can be shorter than five.
        ListTag list = Nbt.list(instance.data(), "items");
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(
                    Nbt.getString(list, i, ""));
            if (id != null) {
                items.add(BuiltInRegistries.ITEM.get(id));
            }
        }
        return items;
    }

    private static void nextCheckpoint(EventInstance instance, ServerPlayer player, CompoundTag data, BlockPos from) {
        net.minecraft.server.level.ServerLevel level = PlayerUtil.level(player);
        // Searches around the given start with the arguments 20 and 30, so each checkpoint is
        // found relative to the previous one and the race forms a chain.
        Optional<BlockPos> found = LocationUtil.randomSurface(level, from, 20, 30, new Random());
        // Falls back to 20 blocks east of the start, so a checkpoint is always stored.
        BlockPos point = found.orElse(from.offset(20, 0, 0));
        data.putLong("checkpoint", point.asLong());
        // The waypoint id is the same for every checkpoint of one player, which is why measure
        // removes the old marker before this call.
        V18.waypoint(player, "race/" + instance.uuid() + player.getUUID(), point, "telrelin.waypoint.checkpoint");
    }
}
