/*
 * Builds a separate plank course ending in a gold block in front of each living target, and
 * records each player's gold block in their player data. Every fifth remaining tick, a participant
 * standing on their own gold block completes the quest. Blocks are placed through BuildUtil with
 * the instance data, and end later passes that data to BlockSnapshot.restoreAll.
 */
package net.telrelin.quest.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.chaoscore.util.Nbt;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/**
 * A generated jump course: reach the gold block.
 */
public class ParkourQuest extends QuestEvent {
    /**
     * The number of jumps after the first plank, so each course has 11 blocks.
     */
    private static final int JUMPS = 10;

    public ParkourQuest(String path) {
        super(path, Tier.RARE, 120);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        return 0;
    }

    @Override
    protected void setup(EventInstance instance, EventContext ctx) {
        // Each living player gets their own course.
        for (ServerPlayer player : ctx.targets()) {
            if (player.isAlive()) build(instance, player, ctx);
        }
    }

    private void build(EventInstance instance, ServerPlayer player, EventContext ctx) {
        ServerLevel level = PlayerUtil.level(player);

        // Pick the first direction where every step and the two blocks above it can be placed.
        List<BlockPos> best = null;
        // StructureSpacing picks the start from the player's position, and every direction tried
        // below uses the same start.
        BlockPos start = StructureSpacing.place(level, player.blockPosition(), 2,
                instance.totalTicks() + 20, true, null);
        // Each direction rolls a fresh random plan, so a rejected layout is not reused.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            List<BlockPos> course = plan(start, direction, ctx);
            if (course.stream().allMatch(pos -> BuildUtil.canPlace(level, pos)
                    && BuildUtil.canPlace(level, pos.above())
                    && BuildUtil.canPlace(level, pos.above(2)))) {
                best = course;
                break;
            }
        }
        // When no direction fits, nothing is built and the player gets no goal_block, so tick can
        // never complete them.
        if (best == null) return;

        for (int i = 0; i < best.size(); i++) {
            boolean last = i == best.size() - 1;
            BuildUtil.place(level, best.get(i), (last ? Blocks.GOLD_BLOCK : Blocks.OAK_PLANKS).defaultBlockState(),
                    instance.data());
        }
        // Remember this player's goal block.
        playerData(instance, player.getUUID()).putLong("goal_block", best.getLast().asLong());
    }

    private static List<BlockPos> plan(BlockPos start, Direction direction, EventContext ctx) {
        List<BlockPos> course = new ArrayList<>();
        // The first plank sits two blocks out from the start.
        BlockPos current = start.relative(direction, 2);
        course.add(current);
        Direction side = direction.getClockWise();
        for (int i = 0; i < JUMPS; i++) {
            // One jump in three rises one block over a 3-block gap, and the others stay level over
            // 4 blocks. Heading east from a plank at (2,64,0), an up jump lands at (5,65,0).
            boolean up = ctx.random().nextInt(3) == 0;
            current = current.relative(direction, up ? 3 : 4).above(up ? 1 : 0);
            // One jump in three also shifts one block to the left or right, chosen at random.
            if (ctx.random().nextInt(3) == 0) {
                current = current.relative(ctx.random().nextBoolean() ? side : side.getOpposite());
            }
            course.add(current);
        }
        return course;
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Only every fifth remaining tick is checked.
        if (instance.remainingTicks() % 5 != 0) return;
        for (UUID uuid : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            CompoundTag data = playerData(instance, uuid);
            // getOnPos is the block under the player's feet, so this matches only while the player
            // stands on the ground on their own gold block.
            if (player != null && state(instance, uuid) == 0
                    && data.contains("goal_block")
                    && player.onGround()
                    && player.getOnPos().asLong() == Nbt.getLong(data, "goal_block", 0)) {
                complete(instance, player);
            }
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        super.end(instance, server, reason);
        BlockSnapshot.restoreAll(instance.data(), server, true);
    }
}
