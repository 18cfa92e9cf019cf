/*
 * Runs a mythic quest in which each participant gets a private five-room corridor built in the
 * arena: a parkour gap, three mob waves, a trap hall, a colour-sequence pad puzzle and a champion
 * boss. setup reserves an arena slot per player, builds the corridor around the returned center
 * and stores that center in the player's NBT data. Every later room position is derived from the
 * stored center. tick then drives each participant through tickPlayer, which works out the room
 * from the player's Z offset and acts only while that room equals the player's progress. clearRoom
 * opens the next door and advances progress; a prevented death sets a defeated flag that makes the
 * next tick fail the player.
 */
package net.telrelin.event.impl.mythic;

import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.arena.ArenaManager;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.rare.EliteMobEvent;
import net.telrelin.item.ChaosItems;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Mythic quest - Trial of Chaos. A five-room trial built in the arena for each participant: a parkour room,
 * mob waves, a trap corridor, a Simon-says pad puzzle, and finally an elite champion boss.
 */
public class TrialOfChaosQuest extends QuestEvent {

    /**
     * Loot table rolled once every time clearRoom runs, so a player who finishes the whole trial
     * receives it five times.
     */
    public static final ResourceKey<LootTable> ROOM_REWARD = TelreLin.lootTable("event/mythic/trial_reward");

    /**
     * Also the goal returned by rollGoal; progress counts cleared rooms, from 0 up to 5.
     */
    public static final int ROOMS = 5;
    /** Length of each room along Z, in blocks. */
    public static final int LENGTH = 18;
    /** Half width of the corridor (walls one block further out on each side). */
    public static final int HALF_WIDTH = 6;
    /**
     * The ceiling sits at y = HEIGHT and the walls fill y 0 to HEIGHT - 1 above the floor at y =
     * -1; traps drop anvils from HEIGHT - 2, which is 4.
     */
    public static final int HEIGHT = 6;

    /**
     * Wave n spawns n + 2 mobs, so the three waves try to spawn 3, 4 and 5 mobs, 12 in all.
     */
    private static final int WAVES = 3;
    /**
     * Number of digits in the generated sequence; each digit is 0 to 3 and indexes PADS,
     * PAD_COLORS and PAD_X.
     */
    private static final int SIMON_STEPS = 5;

    /** Simon-says pad colors, west to east. */
    private static final Block[] PADS = {
            Blocks.RED_WOOL, Blocks.BLUE_WOOL, Blocks.LIME_WOOL, Blocks.YELLOW_WOOL
    };
    /**
     * Parallel to PADS: a sequence digit picks the title colour shown during playback.
     */
    private static final ChatFormatting[] PAD_COLORS = {
            ChatFormatting.RED, ChatFormatting.BLUE, ChatFormatting.GREEN, ChatFormatting.YELLOW
    };
    /** Pad x-anchors within the room-3 hall. */
    private static final int[] PAD_X = {-5, -2, 1, 4};
    /** Z offset of the Simon-says floor inside room 3. */
    private static final int PAD_Z = 8;

    public TrialOfChaosQuest(String path) {
        super(path, Tier.MYTHIC, 720, Set.of("quest", "boss", "arena"));
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        // The goal does not depend on the context; clearing all five rooms is what reaches it.
        return ROOMS;
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Without an arena level nothing can be reserved or built, so the quest refuses to start.
        return super.canRun(ctx) && ArenaManager.level(ctx.server()) != null;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        MinecraftServer server = ctx.server();
        for (ServerPlayer player : ctx.targets()) {
            // Dead players and spectators get no trial data, so the in_trial check in tick ignores
            // them for the whole event.
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            // Reservation is keyed to this instance's UUID; a null center means no slot was
            // available, and the player is skipped the same way.
            BlockPos center = ArenaManager.reserve(player, instance.uuid().toString());
            if (center == null) {
                continue;
            }
            // Built before the teleport so the floor exists when the player arrives.
            build(server, player.getUUID(), center, ctx.random());
            CompoundTag data = playerData(instance, player.getUUID());
            data.putBoolean("in_trial", true);
            // Stored as a packed long; center(data) unpacks it for every later room and pad
            // position.
            data.putLong("center", center.asLong());
            // Arrives at z + 2 inside room 0, clear of the end wall at z = 0 and short of the gap,
            // which starts at z = 4.
            ArenaManager.teleportIn(player, center.offset(0, 0, 2), 0);
            // Marks room 0 as started right away, so tickPlayer does not call enterRoom for it
            // again.
            enterRoom(instance, player, 0);
        }
    }

    /* ---- building -------------------------------------------------------- */

    public static void build(MinecraftServer server, UUID player, BlockPos c, Random random) {
        // All shared walls are this one block; only the floors differ per room.
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState[] floors = {
                Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                Blocks.STONE_BRICKS.defaultBlockState(),
                Blocks.MAGMA_BLOCK.defaultBlockState(),
                Blocks.SMOOTH_QUARTZ.defaultBlockState(),
                Blocks.POLISHED_BLACKSTONE.defaultBlockState()
        };

        // z runs 0 to 90 inclusive (5 * 18); the extra slice at z = 90 becomes the closing wall of
        // the last room.
        for (int z = 0; z <= ROOMS * LENGTH; z++) {
            // The clamp keeps z = 90, where 90 / 18 = 5, inside room 4 so floors[room] stays in
            // bounds.
            int room = Math.min(ROOMS - 1, z / LENGTH);
            // Position within the room, e.g. z = 40 gives room 2 and local 4.
            int local = z - room * LENGTH;
            // True at z = 0, 18, 36, 54, 72 and 90: the partitions that setDoor later cuts doors
            // into.
            boolean endWall = z % LENGTH == 0;
            // Spans x = -7 to 7: the walkable width of -6 to 6 plus one wall column on each side.
            for (int x = -(HALF_WIDTH + 1); x <= HALF_WIDTH + 1; x++) {
                boolean sideWall = Math.abs(x) == HALF_WIDTH + 1;
                // Room 0 leaves its floor out for local 4 to 14, forming the parkour pit; the side
                // walls still get their floor block.
                boolean gap = room == 0 && local >= 4 && local <= LENGTH - 4 && !sideWall;
                if (!gap) {
                    set(server, player, c.offset(x, -1, z), (sideWall || endWall) ? wall : floors[room]);
                }
                // Ceiling with a lantern strip up the corridor.
                boolean light = !sideWall && !endWall && x % 4 == 0 && local % 4 == 2;
                set(server, player, c.offset(x, HEIGHT, z), light
                        ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState());
                // Side walls and partitions are filled full height, y = 0 to 5. The ceiling
                // lanterns above land at x = -4, 0, 4 and local 2, 6, 10, 14.
                if (sideWall || endWall) {
                    for (int y = 0; y < HEIGHT; y++) {
                        set(server, player, c.offset(x, y, z), wall);
                    }
                }
            }
        }

        // Room doors - one glass pane per room, removed when the room is cleared.
        for (int room = 0; room < ROOMS - 1; room++) {
            // Doors go in the partitions at z = 18, 36, 54 and 72; room 4 has no door because z =
            // 90 closes the corridor.
            setDoor(server, player, c, room, Blocks.RED_STAINED_GLASS.defaultBlockState());
        }
        // Stepping stones across the open gap in room 0.
        for (int[] jump : new int[][] {{6, 0}, {9, 0}, {11, 1}, {14, 1}}) {
            set(server, player, c.offset(random.nextInt(3) - 1, jump[1] - 1, jump[0]), Blocks.DEEPSLATE_BRICKS.defaultBlockState());
        }
        // Goal platform at the end of room 0.
        for (int z = 16; z <= 17; z++) {
            // The gold strip at z = 16 to 17 sits at y = 0, on top of the floor, beyond the pit.
            // tickPlayer clears room 0 when the block under a grounded player is gold.
            for (int x = -HALF_WIDTH; x <= HALF_WIDTH; x++) {
                set(server, player, c.offset(x, 0, z), Blocks.GOLD_BLOCK.defaultBlockState());
            }
        }
        // Simon-says floor.
        for (int i = 0; i < PADS.length; i++) {
            // Each pad is a 2x2 patch of floor at z = 62 to 63 (54 + 8); pad 0 covers x = -5 to -4
            // and pad 3 covers x = 4 to 5.
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    set(server, player, c.offset(PAD_X[i] + dx, -1, LENGTH * 3 + PAD_Z + dz), PADS[i].defaultBlockState());
                }
            }
        }
    }

    /**
     * The opening is 3 wide (x = -1 to 1) and 4 tall (y = 0 to 3) in the partition after the given
     * room. It is used both to place the glass at build time and to clear it with air in
     * clearRoom.
     */
    private static void setDoor(MinecraftServer server, UUID player, BlockPos c, int room, BlockState state) {
        // Room r's door is at the start of room r + 1, e.g. room 0 gives z = 18.
        int z = (room + 1) * LENGTH;
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 3; y++) {
                set(server, player, c.offset(x, y, z), state);
            }
        }
    }

    private static void set(MinecraftServer server, UUID player, BlockPos pos, BlockState state) {
        // Every placement goes through the arena manager together with the owning player's UUID.
        ArenaManager.set(server, player, pos, state);
    }

    private static BlockPos center(CompoundTag data) {
        // Reads back the packed position written in setup.
        return BlockPos.of(Nbt.getLong(data, "center", 0));
    }

    /* ---- room logic ------------------------------------------------------ */

    private void enterRoom(EventInstance instance, ServerPlayer player, int room) {
        CompoundTag data = playerData(instance, player.getUUID());
        // Recording the room here makes tickPlayer run a room's entry logic once only, when
        // room_started no longer matches.
        data.putInt("room_started", room);
        player.sendSystemMessage(ChaosText.tr("telrelin.trial.room_entered", room + 1, ROOMS,
                ChaosText.tr("telrelin.trial.room." + room)).withStyle(ChatFormatting.GOLD));

        ServerLevel level = PlayerUtil.level(player);
        BlockPos c = center(data);
        // A fresh Random on each call, independent of the context's random used for building.
        Random r = new Random();

        switch (room) {
            case 0, 2 -> {
                // Parkour and trap rooms - nothing to set up on entry.
            }
            // Room 1 opens with wave 1; further waves are chained from tickPlayer.
            case 1 -> spawnWave(instance, player, 1);
            case 3 -> {
                // Simon-says: generate the sequence and show it.
                StringBuilder sequence = new StringBuilder();
                // Produces a digit string such as "20313"; the same pad can repeat.
                for (int i = 0; i < SIMON_STEPS; i++) {
                    sequence.append(r.nextInt(PADS.length));
                }
                data.putString("simon", sequence.toString());
                data.putInt("simon_index", 0);
                // Only arms the playback counters; tickShow, called from simon each tick, shows
                // the colours.
                showSequence(data);
            }
            case 4 -> {
                EntityType<? extends Mob> bossType = r.nextBoolean() ? EntityType.VINDICATOR : EntityType.WITHER_SKELETON;
                // Spawned at z + 84, which is local 12 of room 4, in front of a player entering at
                // its start.
                Mob boss = EliteMobEvent.createChampion(level, c.offset(0, 0, LENGTH * 4 + 12), player, 6.0, bossType, true);
                if (boss != null) {
                    ArenaManager.claim(level.getServer(), player.getUUID(), boss);
                    // The champion's UUID is kept as a string so tickPlayer can look it up every
                    // 10 ticks.
                    data.putString("champion", boss.getUUID().toString());
                }
            }
            default -> {
            }
        }
    }

    private void spawnWave(EventInstance instance, ServerPlayer player, int wave) {
        ServerLevel level = PlayerUtil.level(player);
        Random r = new Random();
        CompoundTag data = playerData(instance, player.getUUID());
        BlockPos c = center(data);
        EntityType<?>[] types = {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.HUSK, EntityType.STRAY};

        ListTag mobs = new ListTag();
        // wave + 2 attempts, e.g. wave 2 tries 4 spawns.
        for (int i = 0; i < wave + 2; i++) {
            // x within -4 to 4 and z from 29 to 33, i.e. local 11 to 15 of room 1, away from the
            // door at z = 18.
            BlockPos pos = c.offset(r.nextInt(9) - 4,
                    0, LENGTH + 11 + r.nextInt(5));
            Mob mob = SpawnUtil.spawnHostile(level, (EntityType<? extends Mob>) types[r.nextInt(types.length)], pos, player, MobSpawnType.EVENT, r);
            // Only mobs that actually spawned are recorded, so failed spawns cannot hold the room
            // open.
            if (mob != null) {
                mob.setPersistenceRequired();
                ArenaManager.claim(level.getServer(), player.getUUID(), mob);
                mobs.add(StringTag.valueOf(mob.getUUID().toString()));
            }
        }
        data.putInt("wave", wave);
        // Replaces the previous wave's list; anyAlive checks only the current wave.
        data.put("mobs", mobs);
        // Shown on the action bar as "wave / 3".
        player.sendSystemMessage(ChaosText.tr("telrelin.trial.wave", wave, WAVES).withStyle(ChatFormatting.RED), true);
    }

    private static void showSequence(CompoundTag data) {
        // Restarts playback at the first colour.
        data.putInt("show_step", 0);
        // tickShow decrements before testing, so a value of 20 shows the first colour on the 20th
        // call; later colours use 22.
        data.putInt("show_timer", 20);
    }

    /**
     * @return if the sequence is still being shown
     */
    private static boolean tickShow(ServerPlayer player, CompoundTag data, ServerLevel level) {
        // With no stored sequence the length is 0, and playback counts as finished at once.
        String sequence = Nbt.getString(data, "simon", "");
        // A missing step defaults to the sequence length, so playback that was never armed reads
        // as finished.
        int step = Nbt.getInt(data, "show_step", sequence.length());
        // Returning false is what lets simon accept pad input.
        if (step >= sequence.length()) {
            return false;
        }
        // Counts down one per tick; the colour shows when the value reaches 0.
        int timer = Nbt.getInt(data, "show_timer", 0) - 1;
        if (timer > 0) {
            data.putInt("show_timer", timer);
            return true;
        }
        // Converts the digit character to its pad index, e.g. '2' gives 2.
        int color = sequence.charAt(step) - '0';
        // Show the color as a title on the player's HUD and flash the pad with particles.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(2, 12, 4));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal((step + 1) + " / " + sequence.length()).withStyle(ChatFormatting.GRAY)));
        player.connection.send(new ClientboundSetTitleTextPacket(
                ChaosText.tr("telrelin.trial.color." + color).withStyle(PAD_COLORS[color], ChatFormatting.BOLD)));
        // Pad anchor at y = 0, just above the wool. The +1 offsets below centre the particles on
        // the 2x2 pad.
        BlockPos pad = center(data).offset(PAD_X[color], 0, LENGTH * 3 + PAD_Z);
        level.sendParticles(ParticleTypes.END_ROD, pad.getX() + 1, pad.getY() + 0.5, pad.getZ() + 1,
                25, 0.4, 0.6, 0.4, 0.02);
        // Pitch 0.7 + color * 0.2 gives 0.7, 0.9, 1.1 and 1.3, a distinct tone per colour.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 1.0F, 0.7F + color * 0.2F);
        data.putInt("show_step", step + 1);
        data.putInt("show_timer", 22);
        // The go message comes with the last colour; true is still returned this tick, so input
        // starts on the next one.
        if (step + 1 >= sequence.length()) {
            player.sendSystemMessage(ChaosText.tr("telrelin.trial.simon_go").withStyle(ChatFormatting.GOLD), true);
        }
        return true;
    }

    public void clearRoom(EventInstance instance, ServerPlayer player) {
        CompoundTag data = playerData(instance, player.getUUID());
        // Progress equals the room being cleared, because tickPlayer only reaches here when room
        // == progress.
        int room = progress(instance, player.getUUID());
        PlayerUtil.giveLoot(player, ROOM_REWARD);
        EconomyRewards.reward(player, EconomyConfig.get().trialRoom, "telrelin.chips.reason.room");
        PlayerUtil.level(player).playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Room 4 has no door, so clearing it skips the door and the message.
        if (room < ROOMS - 1) {
            setDoor(player.level().getServer(), player.getUUID(), center(data), room, Blocks.AIR.defaultBlockState());
            player.sendSystemMessage(ChaosText.tr("telrelin.trial.room_cleared").withStyle(ChatFormatting.GREEN));
        }
        // Advancing progress makes tickPlayer ignore this room and wait for the player to cross
        // into the next one.
        setProgress(instance, player, room + 1);
        if (room + 1 >= ROOMS) {
            // Granted once the fifth room is cleared.
            ChaosAdvancements.grant(player, "mythic/trial");
        }
    }

    /* ---- ticking --------------------------------------------------------- */

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Iterates a snapshot, so the loop stays valid even if the participant set changes while
        // players are failed or progress.
        for (UUID uuid : Set.copyOf(instance.participants())) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // Offline players and players whose state is not 0 are skipped.
            if (player == null || state(instance, uuid) != 0) {
                continue;
            }
            CompoundTag data = playerData(instance, uuid);
            // Players that setup skipped have no in_trial flag and are never ticked.
            if (!Nbt.getBoolean(data, "in_trial", false)) {
                continue;
            }
            // The defeated flag comes from allowDeath; leaving the arena level also fails the
            // player.
            if (Nbt.getBoolean(data, "defeated", false) || !ArenaManager.isArena(player.level())) {
                fail(instance, player);
                continue;
            }
            tickPlayer(instance, player, data);
        }
    }

    private void tickPlayer(EventInstance instance, ServerPlayer player, CompoundTag data) {
        ServerLevel level = PlayerUtil.level(player);
        BlockPos c = center(data);
        int progress = progress(instance, player.getUUID());
        // Z offset from the center, e.g. 40 lands in room 2 at local 4.
        int lz = player.getBlockZ() - c.getZ();
        // floorDiv maps positions behind the start, such as lz = -1, to room -1 rather than 0.
        int room = Math.floorDiv(lz, LENGTH);
        int local = lz - room * LENGTH;

        // Room transitions: entering the next room triggers its setup.
        if (room != progress) {
            // Also ignores players walking back into rooms they have already cleared.
            return; // Not in the room the player is currently working on.
        }
        // local >= 1 keeps the door plane (local 0) from triggering entry; after room 0 is
        // cleared, stepping to z = 19 starts room 1.
        if (Nbt.getInt(data, "room_started", -1) != room && local >= 1) {
            enterRoom(instance, player, room);
            return;
        }

        switch (room) {
            case 0 -> {
                // Parkour: a fall teleports back to the room start. Standing on the gold platform clears it.
                if (player.getY() < c.getY() - 3) {
                    // A 2-damage penalty, then a reset to the room start at z + 2.
                    player.hurt(level.damageSources().fall(), 2.0F);
                    ArenaManager.teleportIn(player, c.offset(0, 0, 2), 0);
                    player.sendSystemMessage(ChaosText.tr("telrelin.trial.fell").withStyle(ChatFormatting.GRAY), true);
                } else if (player.onGround() && level.getBlockState(player.blockPosition().below()).is(Blocks.GOLD_BLOCK)) {
                    // Only while grounded on gold, so jumping over the platform does not count.
                    clearRoom(instance, player);
                }
            }
            case 1 -> {
                // Checked every 10 ticks; the next wave comes only after all recorded mobs are
                // dead or gone.
                if (player.tickCount % 10 == 0 && !anyAlive(level, data)) {
                    // Trace: after wave 3 dies, wave < 3 is false, so the room clears.
                    int wave = Nbt.getInt(data, "wave", 1);
                    if (wave < WAVES) {
                        spawnWave(instance, player, wave + 1);
                    } else {
                        clearRoom(instance, player);
                    }
                }
            }
            case 2 -> {
                // Reaching local 16 or beyond, near the far door, clears the trap room.
                if (local >= LENGTH - 2) {
                    clearRoom(instance, player);
                    return;
                }
                traps(level, player, c);
            }
            case 3 -> simon(instance, player, data, level);
            case 4 -> {
                // The champion lookup runs every 10 ticks only.
                if (player.tickCount % 10 != 0) {
                    return;
                }
                Entity champion = entity(level, Nbt.getString(data, "champion", ""));
                // A champion that is missing, not loaded or dead all count as beaten.
                if (champion == null || !champion.isAlive()) {
                    clearRoom(instance, player);
                }
            }
            default -> {
            }
        }
    }

    private static Entity entity(ServerLevel level, String id) {
        // Guards the missing-key default, since UUID.fromString cannot parse an empty string.
        if (id.isEmpty()) {
            return null;
        }
        // Looked up only in the player's own level.
        return level.getEntity(UUID.fromString(id));
    }

    /**
     * Unknown, unloaded or dead mobs all count as gone.
     */
    private static boolean anyAlive(ServerLevel level, CompoundTag data) {
        ListTag mobs = Nbt.list(data, "mobs");
        for (int i = 0; i < mobs.size(); i++) {
            Entity mob = entity(level, Nbt.getString(mobs, i, ""));
            if (mob != null && mob.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Room 2: periodic falling anvils and fire bursts around the player. */
    private static void traps(ServerLevel level, ServerPlayer player, BlockPos c) {
        Random r = new Random();
        // Every 30 ticks, an anvil at y = center + 4, within one block of the player's x and 0 to
        // 2 blocks ahead in z.
        if (player.tickCount % 30 == 0) {
            BlockPos above = new BlockPos(player.getBlockX() + r.nextInt(3) - 1, c.getY() + HEIGHT - 2, player.getBlockZ() + r.nextInt(3));
            // Placed only into air, so it never overwrites the ceiling or a previous block.
            if (level.getBlockState(above).isAir()) {
                FallingBlockEntity anvil = FallingBlockEntity.fall(level, above, Blocks.ANVIL.defaultBlockState());
                // 2 damage per block fallen, capped at 12.
                anvil.setHurtsEntities(2.0F, 12);
                // The anvil leaves no item if it breaks.
                anvil.disableDrop();
                ArenaManager.claim(level.getServer(), player.getUUID(), anvil);
            }
        }
        // Every 20 ticks three flame columns appear, anywhere across the width (x -6 to 6,
        // block-centred) and from 2 blocks behind to 4 ahead of the player.
        if (player.tickCount % 20 == 0) {
            for (int i = 0; i < 3; i++) {
                double bx = c.getX() + r.nextInt(HALF_WIDTH * 2 + 1) - HALF_WIDTH + 0.5;
                double bz = player.getZ() + r.nextInt(7) - 2.0;
                level.sendParticles(ParticleTypes.FLAME, bx, c.getY() + 0.5, bz, 40, 0.3, 1.2, 0.3, 0.02);
                // A hit needs the player within 1 block on both axes of a column: 3 seconds of
                // fire and 2 damage.
                if (Math.abs(player.getX() - bx) < 1.0 && Math.abs(player.getZ() - bz) < 1.0) {
                    player.igniteForSeconds(3.0F);
                    player.hurt(level.damageSources().inFire(), 2.0F);
                }
            }
        }
    }

    /** Room 3: play back the sequence, then accept steps on the pads. */
    private void simon(EventInstance instance, ServerPlayer player, CompoundTag data, ServerLevel level) {
        // No input is accepted while the sequence is playing back.
        if (tickShow(player, data, level)) {
            return;
        }
        BlockState below = level.getBlockState(player.blockPosition().below());
        // -1 means the player is not on any pad.
        int pad = -1;
        for (int i = 0; i < PADS.length; i++) {
            if (below.is(PADS[i])) {
                pad = i;
            }
        }
        // Remembering the last pad means standing on one pad counts as a single press until the
        // player steps off.
        int last = Nbt.getInt(data, "simon_last", -1);
        data.putInt("simon_last", pad);
        if (pad < 0 || pad == last) {
            return; // Standing off the pads, or still on the same one.
        }
        String sequence = Nbt.getString(data, "simon", "");
        int index = Nbt.getInt(data, "simon_index", 0);
        // Guards against extra steps once the sequence is complete.
        if (index >= sequence.length()) {
            return;
        }
        if (sequence.charAt(index) - '0' == pad) {
            index++;
            data.putInt("simon_index", index);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 1.0F, 0.8F + index * 0.15F);
            player.sendSystemMessage(ChaosText.tr("telrelin.trial.simon_step", index, sequence.length())
                    .withStyle(ChatFormatting.GREEN), true);
            // The whole sequence entered in order clears the room.
            if (index >= sequence.length()) {
                clearRoom(instance, player);
            }
        } else {
            // Wrong pad: replay the sequence all over.
            data.putInt("simon_index", 0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 1.0F, 0.5F);
            player.sendSystemMessage(ChaosText.tr("telrelin.trial.simon_wrong").withStyle(ChatFormatting.RED), true);
            // Cleared so that after the replay, the pad the player is standing on counts as a new
            // press.
            data.putInt("simon_last", -1);
            // Restarts playback; input is blocked again until it ends.
            showSequence(data);
        }
    }

    /* ---- events ---------------------------------------------------------- */

    @Override
    public boolean allowDeath(EventInstance instance, ServerPlayer player, DamageSource source) {
        // Lethal damage during the trial, inside the arena, is cancelled.
        CompoundTag data = playerData(instance, player.getUUID());
        if (Nbt.getBoolean(data, "in_trial", false) && ArenaManager.isArena(player.level())) {
            ArenaManager.heal(player);
            // Picked up by the next tick, which fails the player.
            data.putBoolean("defeated", true);
            return false;
        }
        // Deaths outside the trial or the arena proceed normally.
        return true;
    }

    @Override
    protected void reward(EventInstance instance, ServerPlayer player) {
        // The arena slot is freed before the prize is handed over.
        ArenaManager.release(player.level().getServer(), player.getUUID());
        // The prize is one random mythic item.
        ItemStack item = ChaosItems.randomMythic(new Random());
        PlayerUtil.giveOrDrop(player, item);
        // Announced to every online player, naming the winner and the item.
        player.level().getServer().getPlayerList().broadcastSystemMessage(
                ChaosText.tr("telrelin.trial.completed", player.getDisplayName(), item.getHoverName())
                        .withStyle(ChatFormatting.GOLD), false);
    }

    @Override
    protected void punish(EventInstance instance, ServerPlayer player) {
        // Only players who actually entered the trial are punished or released.
        if (Nbt.getBoolean(playerData(instance, player.getUUID()), "in_trial", false)) {
            // Set by end when the event was stopped.
            if (!Nbt.getBoolean(instance.data(), "no_punishment", false)) {
                ArenaManager.punish(player);
            }
            // The slot is released whether or not the punishment applied.
            ArenaManager.release(player.level().getServer(), player.getUUID());
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // A stopped event does not punish its participants.
        if (reason == EndReason.STOPPED) {
            // Set before super.end runs, so the flag is already present if punishment happens
            // there.
            instance.data().putBoolean("no_punishment", true);
        }
        super.end(instance, server, reason);
        // Each player who entered the trial has their slot released once the event ends.
        for (UUID uuid : instance.participants()) {
            if (Nbt.getBoolean(playerData(instance, uuid), "in_trial", false)) {
                ArenaManager.release(server, uuid);
            }
        }
    }
}
