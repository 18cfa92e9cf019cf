/*
 * Builds five arena encounters, each an ArenaEvent18 subclass registered with EventRegistry by
 * register(). Each setup() places blocks around the centre c through set(), spawns the adds and
 * any boss, teleports the player in and shows a title, returning false if a required boss fails to
 * spawn. Some events override tickFighter() to check a win or progress condition each tick.
 * Per-fighter state lives in the fighter CompoundTag between setup and ticks: trap spots, a packed
 * treasure position or the current tower floor. The shared helpers tag() and alive() let an event
 * count only the living adds spawned for one player.
 */
package net.telrelin.event.impl.v18;

import java.util.List;
import java.util.Random;

import net.chaoscore.util.Nbt;
import net.telrelin.arena.ArenaManager;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.boss.ChaosBoss;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;

/**
 * Registers five mythic arena events: the stone colossus, the pharaoh's tomb, the sky
 * citadel, the chaos tower and the last stand.
 */
final class Mythic18Arenas {

    /**
     * Only static members and nested classes; the private constructor keeps the holder from being
     * instantiated.
     */
    private Mythic18Arenas() {}

    /**
     * Adds one instance of each of the five events to EventRegistry; nothing in this class calls
     * it, so it must be invoked for the events to exist.
     */
    static void register() {
        EventRegistry.register(new ColossusFight());
        EventRegistry.register(new PharaohTomb());
        EventRegistry.register(new SkyCitadel());
        EventRegistry.register(new ChaosTower());
        EventRegistry.register(new LastStand());
    }

    /** Living mobs carrying the given tag within the arena box around the origin. */
    static int alive(ServerLevel level, BlockPos origin, String tag) {
        // AABB(origin) is the single block at origin, and inflate(40, 60, 40) grows it to 81 by
        // 121 by 81 blocks. A tagged mob that has wandered more than about 40 blocks sideways is
        // not counted and so looks dead to callers. SkyCitadel uses a zero result to unlock the
        // treasure, and ChaosTower uses it to clear a floor.
        return level.getEntitiesOfClass(Mob.class,
                new AABB(origin).inflate(40, 60, 40),
                mob -> mob.isAlive() && mob.getTags().contains(tag)).size();
    }

    /** The fighter's private tag for one kind of adds. */
    static String tag(ServerPlayer player, String what) {
        // The UUID makes the tag unique per fighter, for example "telrelin_floor2_" followed by
        // the UUID, so one player's adds never count toward another's check.
        return "telrelin_" + what + "_" + player.getUUID();
    }

    /** The goliath: a stone colossus on an open rubble field with rock pillars for cover. */
    static final class ColossusFight extends ArenaEvent18 {

        ColossusFight() {
            super("stone_colossus", Polarity.NEGATIVE, 600, "event/mythic/stone_colossus", 150);
        }

        @Override
        protected boolean setup(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, Random random) {
            // One of these four states is picked uniformly for each floor column.
            BlockState[] rubble = {
                    Blocks.STONE.defaultBlockState(),
                    Blocks.COBBLESTONE.defaultBlockState(),
                    Blocks.ANDESITE.defaultBlockState(),
                    Blocks.GRAVEL.defaultBlockState()
            };
            // Scans a 41 by 41 square and keeps only columns within radius 20.5, giving a round
            // field over a stone base two layers deep.
            for (int dx = -20; dx <= 20; dx++) {
                for (int dz = -20; dz <= 20; dz++) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    if (r > 20.5) {
                        continue;
                    }
                    set(player, c.offset(dx, -1, dz), rubble[random.nextInt(rubble.length)]);
                    set(player, c.offset(dx, -2, dz), Blocks.STONE.defaultBlockState());
                    // The band 19.5 < r <= 20.5 gets a stone brick wall six blocks high. For
                    // example (20, 0) with r = 20 and (14, 14) with r ≈ 19.8 become wall, while
                    // (19, 0) with r = 19 stays floor.
                    if (r > 19.5) { // the walls: no escaping
                        for (int dy = 0; dy < 6; dy++) {
                            set(player, c.offset(dx, dy, dz), Blocks.STONE_BRICKS.defaultBlockState());
                        }
                    }
                }
            }
            // Eight cover pillars around the field.
            for (int i = 0; i < 8; i++) {
                // Pillars sit at 45° steps on radius 11. The int cast truncates toward zero, so i
                // = 1 gives 7.78 → (7, 7) rather than (8, 8). Each pillar is 2 by 2, growing
                // toward +x and +z from its base, and 2 to 5 blocks tall.
                double angle = 2 * Math.PI * i / 8;
                BlockPos base = c.offset((int) (Math.cos(angle) * 11), 0, (int) (Math.sin(angle) * 11));
                int height = 2 + random.nextInt(4);
                for (int dx = 0; dx <= 1; dx++) {
                    for (int dz = 0; dz <= 1; dz++) {
                        for (int dy = 0; dy < height; dy++) {
                            set(player, base.offset(dx, dy, dz), Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                        }
                    }
                }
            }

            // A null boss aborts the event before the teleport and the title, so the player is
            // never moved in; the blocks already placed stay.
            ChaosBoss colossus = boss(arena, player, ChaosEntities.STONE_COLOSSUS, c, fighter, 1.0);
            if (colossus == null) {
                return false;
            }
            // The entry point is 15 blocks toward -z, inside the wall ring and between pillars at
            // radius 11.
            ArenaManager.teleportIn(player, c.offset(0, 0, -15), 0f);
            title(player,
                    colossus.getDisplayName().copy().withStyle(ChatFormatting.GRAY),
                    ChaosText.tr("telrelin.stone_colossus.hint"));
            return true;
        }
    }

    /** The buried king: a dim tomb with sunken traps, mummies, and the pharaoh behind. */
    static final class PharaohTomb extends ArenaEvent18 {

        PharaohTomb() {
            super("pharaoh_tomb", Polarity.MIXED, 600, "event/mythic/pharaoh_tomb", 150);
        }

        @Override
        protected boolean setup(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, Random random) {
            // Cut sandstone falls on diagonals where (dx + dz) % 4 == 0. Java's remainder keeps
            // the sign, but -4 and 4 both give 0, so the stripes repeat every four diagonals on
            // both sides of the centre.
            BlockState smooth = Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            BlockState cut = Blocks.CUT_SANDSTONE.defaultBlockState();
            // Each entry is a compound whose "p" holds the packed position of a trap's floor
            // block; tickFighter later marks entries "sprung".
            ListTag traps = new ListTag();
            for (int dx = -13; dx <= 13; dx++) {
                for (int dz = -16; dz <= 16; dz++) {
                    // The wall is the rim of a 27 by 33 rectangle.
                    boolean wall = Math.abs(dx) == 13 || Math.abs(dz) == 16;
                    // Each interior cell with |dz| < 12 has a 1 in 14 chance of being a trap. This
                    // keeps the entry strip at dz = -14 and the dais at dz 12 to 15 free. The &&
                    // short-circuit means the random draw happens only for those cells.
                    boolean trap = !wall && Math.abs(dz) < 12 && random.nextInt(14) == 0;
                    // Traps are marked with chiselled sandstone, so they are visible.
                    BlockState floor = trap ? Blocks.CHISELED_SANDSTONE.defaultBlockState()
                            : (((dx + dz) % 4 == 0) ? cut : smooth);
                    set(player, c.offset(dx, -1, dz), floor);
                    if (trap) {
                        CompoundTag spot = new CompoundTag();
                        spot.putLong("p", c.offset(dx, -1, dz).asLong());
                        traps.add(spot);
                    }
                    // Low ceiling over the chamber, lower still at the corners.
                    int ceiling = 9 - Math.max(0, Math.max(Math.abs(dx) - 6, Math.abs(dz) - 9));
                    set(player, c.offset(dx, Math.max(4, ceiling), dz), Blocks.SANDSTONE.defaultBlockState());
                    // The wall columns are placed after the ceiling in the same cell, so at the
                    // rim they overwrite it. Every third layer (dy 1, 4 and 7) is chiselled.
                    if (wall) {
                        for (int dy = 0; dy < 10; dy++) {
                            set(player, c.offset(dx, dy, dz),
                                    (dy % 3 == 1 ? Blocks.CHISELED_SANDSTONE : Blocks.SANDSTONE).defaultBlockState());
                        }
                    }
                }
            }
            // Six obelisks lighting the way.
            for (int[] obelisk : new int[][]{{-7, -8}, {7, -8}, {-7, 0}, {7, 0}, {-7, 8}, {7, 8}}) {
                for (int dy = 0; dy < 5; dy++) {
                    set(player, c.offset(obelisk[0], dy, obelisk[1]), Blocks.CUT_SANDSTONE.defaultBlockState());
                }
                set(player, c.offset(obelisk[0], 5, obelisk[1]), Blocks.GLOWSTONE.defaultBlockState());
            }
            // The gold dais the pharaoh stands on.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = 12; dz <= 15; dz++) {
                    set(player, c.offset(dx, 0, dz), Blocks.GOLD_BLOCK.defaultBlockState());
                }
            }
            // Stored under "traps" for tickFighter, which matches the player's footing against
            // each "p".
            fighter.put("traps", traps);

            // Four mummies spawn at x in -9..9 and z in -2..6 and are aimed at the player; failed
            // spawns (null) are skipped.
            for (int i = 0; i < 4; i++) {
                Mob mummy = spawn(arena, player, ChaosEntities.MUMMY,
                        c.offset(random.nextInt(19) - 9, 0, random.nextInt(9) - 2), 0f);
                if (mummy != null) {
                    mummy.setTarget(player);
                }
            }
            // If the pharaoh fails to spawn, setup returns false, but any mummies already spawned
            // remain.
            ChaosBoss pharaoh = boss(arena, player, ChaosEntities.PHARAOH, c.offset(0, 1, 13), fighter, 1.0);
            if (pharaoh == null) {
                return false;
            }
            // The entry at dz = -14 is inside the wall at -16 and outside the trap band, so the
            // player never lands on a trap.
            ArenaManager.teleportIn(player, c.offset(0, 0, -14), 0f);
            title(player,
                    ChaosText.tr("telrelin.pharaoh_tomb.title").withStyle(ChatFormatting.GOLD),
                    ChaosText.tr("telrelin.pharaoh_tomb.subtitle"));
            return true;
        }

        @Override
        protected void tickFighter(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, int age) {
            // Traps are checked only every 5 ticks and only while the player is on the ground. A
            // player who crosses a trap between checks, or is airborne at a check, does not
            // trigger it.
            if (age % 5 != 0 || !player.onGround()) {
                return;
            }
            BlockPos under = player.blockPosition().below();
            ListTag traps = Nbt.list(fighter, "traps");
            for (int i = 0; i < traps.size(); i++) {
                CompoundTag spot = Nbt.compound(traps, i);
                // The "sprung" flag makes each trap fire at most once; later steps on it do
                // nothing.
                if (Nbt.getLong(spot, "p", 0) == under.asLong() && !Nbt.getBoolean(spot, "sprung", false)) {
                    spot.putBoolean("sprung", true);
                    // A trap deals 3 magic damage and 100 ticks of Poison at amplifier 0, which is
                    // 5 seconds at 20 ticks per second.
                    player.hurt(arena.damageSources().magic(), 3.0F);
                    PlayerUtil.effect(player, MobEffects.POISON, 100, 0);
                    arena.sendParticles(ParticleTypes.CRIT,
                            player.getX(), player.getY() + 1.0, player.getZ(), 20, 0.5, 0.5, 0.5, 0.3);
                    arena.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT,
                            SoundSource.HOSTILE, 1.5F, 0.6F);
                    V18.actionBar(player, "telrelin.pharaoh_tomb.trap", ChatFormatting.RED);
                }
            }
        }
    }

    /** A floating citadel three tiers high, guarded by sky knights, with a treasure at the top. */
    static final class SkyCitadel extends ArenaEvent18 {

        SkyCitadel() {
            super("sky_citadel", Polarity.MIXED, 600, "event/mythic/sky_citadel", 150);
        }

        @Override
        protected boolean setup(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, Random random) {
            BlockState platform = Blocks.QUARTZ_BRICKS.defaultBlockState();
            BlockState cloud = Blocks.WHITE_WOOL.defaultBlockState();

            // The island and its connecting ramp.
            disc(player, c.offset(0, -1, -20), 3, cloud);
            // A two-wide ramp climbs one block every two steps, since (i + 1) / 2 is integer
            // division. i = 0 gives y -1, i = 1..2 gives 0, and i = 7..8 gives 3. It runs from z
            // -17 to z -9 and ends level with the first tier's floor at y 3, on its edge.
            for (int i = 0; i <= 8; i++) {
                set(player, c.offset(0, -1 + (i + 1) / 2, -17 + i), Blocks.QUARTZ_BLOCK.defaultBlockState());
                set(player, c.offset(1, -1 + (i + 1) / 2, -17 + i), Blocks.QUARTZ_BLOCK.defaultBlockState());
            }

            // Each row is {height offset, radius}. The standing level is offset + 4 and the
            // platform lies one below, so the tiers stand at y 4, 9 and 14 with radii 9, 7 and 4.
            int[][] tiers = {{0, 9}, {5, 7}, {10, 4}};
            for (int t = 0; t < tiers.length; t++) {
                int y = tiers[t][0] + 4;
                int radius = tiers[t][1];
                // Tiers are built bottom-up, so a higher tier's disc overwrites any ladder pillar
                // already placed at its floor level.
                disc(player, c.offset(0, y - 1, 0), radius, platform);
                // A rail around the tier.
                for (int a = 0; a < 48; a++) {
                    double angle = 2 * Math.PI * a / 48;
                    int rx = (int) Math.round(Math.cos(angle) * radius);
                    int rz = (int) Math.round(Math.sin(angle) * radius);
                    if (Math.abs(rx) > 1 || rz >= 0) { // leave a gap on the north side
                        set(player, c.offset(rx, y, rz), Blocks.QUARTZ_PILLAR.defaultBlockState());
                    }
                }
                // Every tier but the top gets a pillar at z = -nextRadius and a ladder one block
                // further out. The ladder faces north, so it leans on the pillar's -z face. It
                // runs from this tier's standing level up to the block below the next tier's
                // standing level.
                if (t < tiers.length - 1) {
                    int nextRadius = tiers[t + 1][1];
                    int nextY = tiers[t + 1][0] + 4;
                    for (int ly = y; ly < nextY; ly++) {
                        set(player, c.offset(0, ly, -nextRadius), Blocks.QUARTZ_PILLAR.defaultBlockState());
                        set(player, c.offset(0, ly, -nextRadius - 1),
                                Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
                    }
                }
                // Two knights guard each of the lower tiers and one guards the top, five in total.
                // All carry the citadel tag that alive() counts.
                int guards = t == 2 ? 1 : 2;
                for (int i = 0; i < guards; i++) {
                    Mob knight = spawn(arena, player, ChaosEntities.SKY_KNIGHT,
                            c.offset(i == 0 ? 2 : -2, y, 1), 180f);
                    if (knight != null) {
                        knight.addTag(Mythic18Arenas.tag(player, "citadel"));
                    }
                }
            }
            // The treasure is a gold block at the top tier's standing level (y 14) with a beacon
            // above it. Its packed position is saved for tickFighter.
            BlockPos treasure = c.offset(0, tiers[2][0] + 4, 0);
            set(player, treasure, Blocks.GOLD_BLOCK.defaultBlockState());
            set(player, treasure.above(), Blocks.BEACON.defaultBlockState());
            fighter.putLong("treasure", treasure.asLong());

            ArenaManager.teleportIn(player, c.offset(0, 0, -20), 0f);
            title(player,
                    ChaosText.tr("telrelin.sky_citadel.title").withStyle(ChatFormatting.AQUA),
                    ChaosText.tr("telrelin.sky_citadel.subtitle"));
            return true;
        }

        private static void disc(ServerPlayer player, BlockPos origin, int radius, BlockState state) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz <= radius * radius + radius) {
                        set(player, origin.offset(dx, 0, dz), state);
                    }
                }
            }
        }

        @Override
        protected void tickFighter(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, int age) {
            // The treasure position comes back from the packed long stored in setup.
            BlockPos treasure = BlockPos.of(Nbt.getLong(fighter, "treasure", 0));
            // End rod particles rise above the beacon every 10 ticks as a marker.
            if (age % 10 == 0) {
                arena.sendParticles(ParticleTypes.END_ROD,
                        treasure.getX() + 0.5, treasure.getY() + 2, treasure.getZ() + 0.5, 3, 0.3, 1.0, 0.3, 0.01);
            }
            // distSqr compares block positions, so the player must be within 3 blocks. For
            // example, an offset of (2, 0, 2) gives 8 and passes, while (3, 0, 1) gives 10 and
            // returns.
            if (player.blockPosition().distSqr(treasure) > 9) {
                return;
            }
            // While any tagged knight inside alive()'s box still lives, the treasure is locked.
            // The warning shows only on ticks that are multiples of 40, even though the check runs
            // every tick near the treasure.
            if (Mythic18Arenas.alive(arena, c, Mythic18Arenas.tag(player, "citadel")) > 0) {
                if (age % 40 == 0) {
                    V18.actionBar(player, "telrelin.sky_citadel.guarded", ChatFormatting.RED);
                }
                return;
            }
            win(instance, arena.getServer(), player, fighter,
                    ChaosText.tr("telrelin.sky_citadel.treasure"));
        }
    }

    /** Seven stacked floors, each with its challenge, leading to the titan on the top. */
    static final class ChaosTower extends ArenaEvent18 {

        /**
         * The tower has seven floors, each HEIGHT blocks tall, and walls at ±R enclosing a 15 by
         * 15 footprint. Floor f stands at y = 6f with its tiles at 6f − 1.
         */
        private static final int FLOORS = 7;
        private static final int HEIGHT = 6;
        private static final int R = 7;

        ChaosTower() {
            super("chaos_tower", Polarity.MIXED, 600, "event/mythic/chaos_tower", 200);
        }

        /** The hole in a floor's ceiling where the ladder to the next floor comes up. */
        private static BlockPos hole(BlockPos c, int floor) {
            // This is the tile of the floor above at x 5, z 6, directly over the ladder column.
            // For floor 0 it is y 5, which is also floor 1's tile layer.
            return c.offset(5, (floor + 1) * HEIGHT - 1, 6);
        }

        @Override
        protected boolean setup(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, Random random) {
            BlockState[] walls = {
                    Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                    Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),
                    Blocks.PURPUR_BLOCK.defaultBlockState(),
                    Blocks.PRISMARINE_BRICKS.defaultBlockState()
            };
            for (int floor = 0; floor < FLOORS; floor++) {
                int y = floor * HEIGHT;
                // Wall material cycles every four floors, so floors 0 and 4 share deepslate
                // bricks.
                BlockState wall = walls[floor % walls.length];
                for (int dx = -R; dx <= R; dx++) {
                    for (int dz = -R; dz <= R; dz++) {
                        boolean rim = Math.abs(dx) == R || Math.abs(dz) == R;
                        // Floor: magma on the second floor, except along the rim.
                        BlockState tile = floor == 1 && !rim ? Blocks.MAGMA_BLOCK.defaultBlockState() : wall;
                        set(player, c.offset(dx, y - 1, dz), tile);
                        // Rim columns fill the whole floor height. Glass windows sit at dy = 2
                        // where the rim crosses the x or z axis, one per side.
                        if (rim) {
                            for (int dy = 0; dy < HEIGHT; dy++) {
                                set(player, c.offset(dx, y + dy, dz),
                                        dy == 2 && (dx == 0 || dz == 0)
                                                ? Blocks.GLASS.defaultBlockState() : wall);
                            }
                        }
                    }
                }
                // Light, and the ladder up.
                set(player, c.offset(0, y + HEIGHT - 2, 0), Blocks.SEA_LANTERN.defaultBlockState());
                // The ladder faces north, so it rests on the rim at z 7. Its top block at dy = 5
                // lands on the next floor's tile layer and is overwritten, first by that floor's
                // tiles and then by the iron bars below.
                for (int dy = 0; dy < HEIGHT; dy++) {
                    set(player, c.offset(5, y + dy, 6),
                            Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
                }
            }
            // Holes through the roof of every floor but the last, walled off until conquered.
            for (int floor = 0; floor < FLOORS - 1; floor++) {
                set(player, hole(c, floor), Blocks.IRON_BARS.defaultBlockState());
            }
            // Floor two: the parkour.
            for (int i = 0; i < 6; i++) {
                set(player, c.offset(-5 + i * 2, 5 + (i % 2), -5 + i * 2), Blocks.GOLD_BLOCK.defaultBlockState());
            }
            // Floor four: three levers.
            for (int i = 0; i < 3; i++) {
                set(player, c.offset(-4 + i * 4, 3 * HEIGHT + 1, -R + 1),
                        Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.WALL)
                                .setValue(LeverBlock.FACING, Direction.SOUTH));
            }

            // The floor index starts at 0 and is read and advanced by tickFighter. startFloor must
            // run here because tickFighter only ever starts floors from 1 upward.
            fighter.putInt("floor", 0);
            startFloor(arena, player, c, 0, fighter);
            // The player enters at the corner (-5, -5), away from the ladder at (5, 6).
            ArenaManager.teleportIn(player, c.offset(-5, 0, -5), 0f);
            title(player,
                    ChaosText.tr("telrelin.chaos_tower.title").withStyle(ChatFormatting.DARK_PURPLE),
                    ChaosText.tr("telrelin.chaos_tower.floor", 1, FLOORS));
            return true;
        }

        private static void startFloor(ServerLevel arena, ServerPlayer player, BlockPos c,
                int floor, CompoundTag fighter) {
            // Mobs spawn in a row at z +3 on this floor, at x -3, -1, 1 and 3 for a four-mob wave.
            BlockPos base = c.offset(0, floor * HEIGHT, 0);
            String tag = Mythic18Arenas.tag(player, "floor" + floor);
            // Floors 1 and 3 have no wave because floorDone judges them by position and levers.
            // The top floor (6) gets only the titan.
            List<EntityType<? extends Mob>> wave = switch (floor) {
                case 0 -> List.of(EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.HUSK);
                case 2 -> List.of(EntityType.SKELETON, EntityType.SKELETON, EntityType.SPIDER, EntityType.SPIDER);
                case 4 -> List.<EntityType<? extends Mob>>of(ChaosEntities.SKY_KNIGHT);
                case 5 -> List.of(EntityType.BLAZE, EntityType.BLAZE, ChaosEntities.FIRE_IMP);
                default -> List.of(); // no regular mobs on the other floors
            };
            for (int i = 0; i < wave.size(); i++) {
                Mob mob = spawn(arena, player, wave.get(i), base.offset(-3 + i * 2, 0, 3), 180f);
                if (mob != null) {
                    mob.addTag(tag);
                    mob.setTarget(player);
                }
            }
            // The titan carries the same floor tag as the regular mobs. tickFighter never checks
            // floor 6 for completion, since it stops once the index reaches FLOORS - 1.
            if (floor == FLOORS - 1) {
                ChaosBoss titan = boss(arena, player, ChaosEntities.ZOMBIE_TITAN, base.offset(0, 0, 2), fighter, 0.5);
                if (titan != null) {
                    titan.addTag(tag);
                }
            }
        }

        /** Whether the floor's challenge is met. */
        private static boolean floorDone(ServerLevel arena, ServerPlayer player, BlockPos c, int floor) {
            // Floors 0, 2, 4 and 5 clear when alive() finds no tagged mob. If every spawn of a
            // wave failed, such a floor clears on the next check.
            BlockPos base = c.offset(0, floor * HEIGHT, 0);
            return switch (floor) {
                // closerThan compares block positions by squared distance below 1.8² = 3.24. An
                // offset of (1, 1, 1) with a squared distance of 3 counts, while (2, 0, 0) with 4
                // does not. The target is the gold step's top at the corner opposite the ladder.
                case 1 -> player.getY() >= base.getY()
                        && player.blockPosition().closerThan(c.offset(-5, floor * HEIGHT, -5), 1.8);
                case 3 -> {
                    boolean all = true;
                    for (int i = 0; i < 3; i++) {
                        // The three levers sit on floor 3 at y 19 against the -z rim, at x -4, 0
                        // and 4. All three must still be levers and powered.
                        BlockState lever = arena.getBlockState(c.offset(-4 + i * 4, 3 * HEIGHT + 1, -R + 1));
                        all &= lever.is(Blocks.LEVER) && lever.getValue(LeverBlock.POWERED);
                    }
                    yield all;
                }
                default -> Mythic18Arenas.alive(arena, c, Mythic18Arenas.tag(player, "floor" + floor)) == 0;
            };
        }

        @Override
        protected void tickFighter(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, int age) {
            // The floor index comes from the fighter tag written in setup and on each advance.
            int floor = Nbt.getInt(fighter, "floor", 0);
            // Checks run every 10 ticks and stop once the top floor is reached.
            if (floor >= FLOORS - 1 || age % 10 != 0) {
                return;
            }
            if (!floorDone(arena, player, c, floor)) {
                return;
            }
            set(player, hole(c, floor), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
            fighter.putInt("floor", floor + 1);
            startFloor(arena, player, c, floor + 1, fighter);
            arena.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1.2f);
            // The bar counts floors from 1, so clearing index 0 shows 2 of 7.
            V18.actionBar(player, "telrelin.chaos_tower.floor", ChatFormatting.LIGHT_PURPLE, floor + 2, FLOORS);
            // The hints refer to the floor just entered: index 1 is the magma floor and index 3
            // the lever floor.
            if (floor + 1 == 3) {
                V18.say(player, "telrelin.chaos_tower.levers", ChatFormatting.YELLOW);
            }
            if (floor + 1 == 1) {
                V18.say(player, "telrelin.chaos_tower.parkour", ChatFormatting.YELLOW);
            }
        }
    }

    /** Escalating waves inside a walled ring. Surviving to the end is the win. */
    static final class LastStand extends ArenaEvent18 {

        LastStand() {
            super("last_stand", Polarity.NEGATIVE, 300, "event/mythic/last_stand", 200);
        }

        @Override
        protected boolean setup(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, Random random) {
            for (int dx = -16; dx <= 16; dx++) {
                for (int dz = -16; dz <= 16; dz++) {
                    // Builds a disc of radius 16.5 with a polished andesite centre for r < 4 and
                    // coarse dirt beyond.
                    double r = Math.sqrt(dx * dx + dz * dz);
                    if (r > 16.5) {
                        continue;
                    }
                    set(player, c.offset(dx, -1, dz),
                            r < 4 ? Blocks.POLISHED_ANDESITE.defaultBlockState()
                                    : Blocks.COARSE_DIRT.defaultBlockState());
                    // The band 15.5 < r <= 16.5 becomes a spruce log wall four blocks high.
                    if (r > 15.5) { // a ring wall of logs
                        for (int dy = 0; dy < 4; dy++) {
                            set(player, c.offset(dx, dy, dz), Blocks.SPRUCE_LOG.defaultBlockState());
                        }
                    }
                }
            }
            // Two iron golems to hold the line with you.
            for (int i = 0; i < 2; i++) {
                // Two golems spawn at x ±3. Marking them player-created applies only when the
                // spawn returned an IronGolem.
                Mob golem = spawn(arena, player, EntityType.IRON_GOLEM, c.offset(i == 0 ? 3 : -3, 0, 0), 0f);
                if (golem instanceof IronGolem iron) {
                    iron.setPlayerCreated(true);
                }
            }
            ArenaManager.teleportIn(player, c, 0f);
            title(player,
                    ChaosText.tr("telrelin.last_stand.title").withStyle(ChatFormatting.DARK_RED),
                    ChaosText.tr("telrelin.last_stand.subtitle"));
            return true;
        }

        @Override
        protected void tickFighter(EventInstance instance, ServerLevel arena, ServerPlayer player,
                BlockPos c, CompoundTag fighter, int age) {
            // A wave starts when age % 900 == 40, at ages 40, 940, 1840 and so on.
            if (age % 900 != 40) {
                return;
            }
            // The wave number is age / 900 + 1, so age 40 gives wave 1 and age 940 gives wave 2.
            int wave = age / 900 + 1;
            // A fresh Random is created for each wave, since the setup Random is not passed to
            // ticks.
            Random random = new Random();
            // Each wave spawns 2 + 2 × wave mobs, so wave 1 has 4 and wave 3 has 8. Each mob
            // appears at a random angle on radius 13, truncated to whole blocks, inside the log
            // wall.
            for (int i = 0; i < 2 + wave * 2; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                BlockPos spot = c.offset((int) (Math.cos(angle) * 13), 0, (int) (Math.sin(angle) * 13));
                // Waves from 5 onward share the last mix: one ravager first, then vindicators at
                // even indices and evokers at odd ones.
                EntityType<? extends Mob> type = switch (Math.min(wave, 5)) {
                    case 1 -> EntityType.ZOMBIE;
                    case 2 -> i % 2 == 0 ? EntityType.SKELETON : EntityType.ZOMBIE;
                    case 3 -> i % 3 == 0 ? EntityType.VINDICATOR : EntityType.HUSK;
                    case 4 -> i % 2 == 0 ? EntityType.WITHER_SKELETON : EntityType.PILLAGER;
                    default -> i == 0 ? EntityType.RAVAGER : (i % 2 == 0 ? EntityType.VINDICATOR : EntityType.EVOKER);
                };
                Mob mob = spawn(arena, player, type, spot, 0f);
                if (mob != null) {
                    mob.setTarget(player);
                }
            }
            // The action bar shows the current wave against a fixed total of 6.
            V18.actionBar(player, "telrelin.last_stand.wave", ChatFormatting.RED, wave, 6);
            arena.playSound(null, player.blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 2f, 1f);
        }

        /**
         * The timeout is the win path here: reaching it calls win() with no check on the remaining
         * mobs.
         */
        @Override
        protected void onTimeout(EventInstance instance, MinecraftServer server, ServerPlayer player,
                CompoundTag fighter) {
            // Surviving to the end is the win.
            win(instance, server, player, fighter, ChaosText.tr("telrelin.last_stand.survived"));
        }
    }
}
