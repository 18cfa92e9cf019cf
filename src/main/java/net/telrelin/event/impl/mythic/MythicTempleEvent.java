/*
 * Builds a temporary walled temple in front of each eligible target player and tears it down when
 * the timed event ends. start calls build once per alive player outside an arena, and build lays
 * every block through the place, dispenser and chest helpers, which pass the instance's data so
 * end can later restore the terrain. The guardians it spawns are tracked under one key in that
 * same instance data, which is how end finds and removes them. The event finishes at once if no
 * temple was built.
 */
package net.telrelin.event.impl.mythic;

import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.telrelin.TelreLin;
import net.telrelin.arena.ArenaManager;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.event.impl.rare.EliteMobEvent;
import net.telrelin.item.ChaosItems;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.ChaosText;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Builds a treasure temple in front of the player:
 * <ul>
 *   <li>17x17 room with a deepslate-tile floor and ceiling, sea lanterns set into the
 *       ceiling;</li>
 *   <li>arrow-dispenser trap walls flanking the entrance corridor, with pressure plates
 *       between them;</li>
 *   <li>cobwebs across the middle of the room, a gold-block altar with a chest holding a
 *       legendary item, and lesser loot chests near the back wall;</li>
 *   <li>an elite guardian squad and soul lanterns.</li>
 * </ul>
 * All placed blocks are snapshotted and restored when the event ends.
 */
public class MythicTempleEvent extends MythicEvent {

    /**
     * Loot table used to fill the three lesser chests; the altar chest is placed without one.
     */
    public static final ResourceKey<LootTable> LOOT =
            TelreLin.lootTable("event/mythic/temple");

    /**
     * Edge length of the square temple; SIZE / 2 is 8 by integer division, so local x and z run
     * 0..16 with x = 8 on the centre line.
     */
    public static final int SIZE = 17;

    /**
     * Key under which guardians are tracked in the instance, shared by build and end.
     */
    private static final String GUARDIANS = "guardians";

    public MythicTempleEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.TIMED, Set.of("structure"));
        // Default run length of 900 seconds (15 minutes), read back by rollDuration.
        param("seconds", 900);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Runs if at least one target is outside an arena, matching the filter used in start.
        return ctx.targets().stream().anyMatch(p -> !ArenaManager.isArena(p.level()));
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        int built = 0;
        for (ServerPlayer player : ctx.targets()) {
            // The arena check repeats canRun per player because targets can be mixed; build runs
            // only when the first two checks pass.
            if (player.isAlive() && !ArenaManager.isArena(player.level())
                    && build(instance, player, ctx.random())) {
                built++;
            }
        }
        // With nothing built there is nothing to last the timer, so the instance is closed right
        // away.
        if (built == 0) instance.finish();
    }

    /** A temple position: origin at the middle of the front floor edge, with forward/right axes. */
    private record Frame(BlockPos origin, Direction forward, Direction right) {
        /**
         * Maps local coordinates to the world: z goes forward from the front edge and x is shifted
         * by 8 along right, so x = 0 is 8 blocks to the left and x = 16 is 8 blocks to the right
         * of origin.
         */
        BlockPos at(int x, int y, int z) {
            return origin.relative(forward, z).relative(right, x - SIZE / 2).above(y);
        }
    }

    /**
     * Returns true at its only exit, so start counts every player it is called for.
     */
    public boolean build(EventInstance instance, ServerPlayer player, Random random) {
        ServerLevel level = PlayerUtil.level(player);
        Direction forward = player.getDirection();
        // Pick a spaced-out spot for the temple.
        BlockPos center = StructureSpacing.place(level, player.blockPosition().relative(forward, 14), 9, instance.totalTicks() + 20, true, null);
        Optional<BlockPos> ground =
                LocationUtil.surface(level, center.getX(), center.getZ());
        // Falls back to the player's own height when no surface is found.
        int y = ground.map(p -> p.getY()).orElse(player.getBlockY());
        // Example: player at y 64 and surface at 80 differ by 16, more than 12, so the temple is
        // built at 64 instead.
        if (Math.abs(y - player.getBlockY()) > 12) y = player.getBlockY();
        // Moving the centre back by 8 puts the front edge at z = 0 and the back wall at centre +
        // 8.
        Frame f = new Frame(center.relative(forward.getOpposite(), SIZE / 2).atY(y),
                forward, forward.getClockWise());

        // --- Shell: floor, ceiling, walls --------------------------------------------------
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                boolean edgeX = x == 0 || x == SIZE - 1;
                boolean edgeZ = z == 0 || z == SIZE - 1;
                // Floor: tiles with a chiseled grid and a magma strip across the middle.
                BlockState floor = !edgeX && !edgeZ
                        ? z >= 7 && z <= 8 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                : (x + z) % 4 == 0 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                        : Blocks.DEEPSLATE_TILES.defaultBlockState()
                        : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
                place(instance, level, f.at(x, 0, z), floor);
                // Ceiling with sea lanterns in a grid.
                boolean light = !edgeX && !edgeZ && x % 4 == 0 && z % 4 == 0;
                place(instance, level, f.at(x, 6, z),
                        light ? Blocks.SEA_LANTERN.defaultBlockState()
                                : Blocks.DEEPSLATE_TILES.defaultBlockState());
                // Walls (rows 1..5) at the shell, with the entrance.
                if (edgeX || edgeZ) {
                    for (int h = 1; h <= 5; h++) {
                        // Leaves a 3 wide, 3 high doorway at x = 7..9 on the front wall; row 5
                        // above it is still built.
                        boolean entrance = z == 0 && x >= SIZE / 2 - 1
                                && x <= SIZE / 2 + 1 && h <= 3;
                        if (entrance) continue;
                        place(instance, level, f.at(x, h, z),
                                edgeX && edgeZ ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                                        : h == 5 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                                                : Blocks.DEEPSLATE_BRICKS.defaultBlockState());
                    }
                }
            }
        }

        // --- Dispenser trap walls flanking the corridor ------------------------------------
        for (int z = 1; z <= 6; z++) {
            for (int h = 1; h <= 3; h++) {
                // Corridor walls sit at x = 6 and x = 10, leaving x = 7..9 open in line with the
                // doorway.
                for (int x : new int[] {SIZE / 2 - 2, SIZE / 2 + 2}) {
                    // Four dispensers in all: floor height at z = 3 and z = 5 on each side.
                    boolean trap = h == 1 && (z == 3 || z == 5);
                    if (trap) {
                        // The left wall (x = 6) faces right and the right wall faces left, so both
                        // fire into the corridor.
                        Direction facing = x < SIZE / 2 ? f.right() : f.right().getOpposite();
                        dispenser(instance, level, f.at(x, h, z), facing);
                    } else {
                        place(instance, level, f.at(x, h, z),
                                Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                    }
                }
            }
        }
        // Pressure plates between the traps.
        for (int x = SIZE / 2 - 1; x <= SIZE / 2 + 1; x++) {
            // Each row of three plates lines up with a pair of dispensers at the same z.
            place(instance, level, f.at(x, 1, 3), Blocks.POLISHED_BLACKSTONE_PRESSURE_PLATE.defaultBlockState());
            place(instance, level, f.at(x, 1, 5), Blocks.POLISHED_BLACKSTONE_PRESSURE_PLATE.defaultBlockState());
        }

        // --- Cobwebs scattered across the middle -------------------------------------------
        for (int x = 1; x < SIZE - 1; x++) {
            if (random.nextInt(3) == 0) {
                // Each interior column has a 1 in 3 chance of one web at z 7 or 8, directly over
                // the magma strip.
                place(instance, level, f.at(x, 1, 7 + random.nextInt(2)), Blocks.COBWEB.defaultBlockState());
            }
        }
        // Soul lanterns in the back half.
        for (int[] p : new int[][] {{1, SIZE - 8}, {SIZE - 2, SIZE - 8},
                {1, SIZE - 2}, {SIZE - 2, SIZE - 2}}) {
            place(instance, level, f.at(p[0], 1, p[1]), Blocks.SOUL_LANTERN.defaultBlockState());
        }

        // --- Altar: a gold block with the best chest on it ---------------------------------
        place(instance, level, f.at(SIZE / 2, 1, SIZE - 5), Blocks.GOLD_BLOCK.defaultBlockState());
        // The altar chest sits on top of the gold block at the same x and z.
        BlockPos altar = f.at(SIZE / 2, 2, SIZE - 5);
        if (chest(instance, level, altar, null)
                && level.getBlockEntity(altar) instanceof ChestBlockEntity chest) {
            // Slot 13 is the centre of a single chest's 27 slots; the item is only set if the
            // chest was actually placed.
            chest.setItem(13, ChaosItems.randomLegendary(random));
        }
        // Lesser chests near the back wall.
        chest(instance, level, f.at(2, 1, SIZE - 3), LOOT);
        chest(instance, level, f.at(SIZE - 3, 1, SIZE - 3), LOOT);
        chest(instance, level, f.at(SIZE / 2, 1, SIZE - 2), LOOT);

        // --- Guardian squad ----------------------------------------------------------------
        EntityType<?>[] types = {EntityType.WITHER_SKELETON, EntityType.WITHER_SKELETON,
                EntityType.SKELETON, EntityType.ZOMBIE};
        // Spots pair with types by index, so both arrays must keep the same length.
        int[][] spots = {{4, SIZE - 6}, {SIZE - 5, SIZE - 6}, {4, SIZE - 3}, {SIZE - 5, SIZE - 3}};
        for (int i = 0; i < types.length; i++) {
            Mob guardian = EliteMobEvent.createChampion(level,
                    f.at(spots[i][0], 1, spots[i][1]), null, 4.0D, (EntityType<? extends Mob>) types[i], true);
            // A null champion is skipped and simply not tracked.
            if (guardian != null) EpicEvent.track(instance, GUARDIANS, guardian);
        }

        player.sendSystemMessage(ChaosText.tr("telrelin.temple.appeared").withStyle(ChatFormatting.GOLD));
        return true;
    }

    private static void place(EventInstance instance, ServerLevel level, BlockPos pos, BlockState state) {
        BuildUtil.place(level, pos, state, instance.data());
    }

    private static void dispenser(EventInstance instance, ServerLevel level, BlockPos pos, Direction facing) {
        // The arrows are only added when the dispenser was really placed at this position.
        if (!BuildUtil.place(level, pos, Blocks.DISPENSER.defaultBlockState()
                .setValue(DispenserBlock.FACING, facing), instance.data())) return;
        if (level.getBlockEntity(pos) instanceof DispenserBlockEntity dispenser) {
            dispenser.setItem(0, new ItemStack(Items.ARROW, 32));
        }
    }

    private static boolean chest(EventInstance instance, ServerLevel level, BlockPos pos,
                                 ResourceKey<LootTable> loot) {
        // Blocked positions are skipped before any snapshot is taken, and the false return lets
        // the altar code skip filling.
        if (!BuildUtil.canPlace(level, pos)) return false;
        // Snapshot is saved before the chest replaces the block so restoreAll can put the original
        // back.
        BlockSnapshot.save(instance.data(), level, pos);
        if (loot != null) {
            PlayerUtil.placeLootChest(level, pos, loot);
        } else {
            // Only the altar chest takes this branch, getting an empty chest that build fills
            // itself.
            level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        }
        return true;
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Guardians are discarded first, then the saved blocks are restored.
        EpicEvent.forEachTracked(instance, GUARDIANS, server, Entity::discard);
        BlockSnapshot.restoreAll(instance.data(), server, true);
        for (UUID uuid : instance.participants()) {
            // Players who are offline resolve to null and get no message.
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) player.sendSystemMessage(ChaosText.tr("telrelin.temple.crumbled").withStyle(ChatFormatting.GRAY));
        }
    }

}
