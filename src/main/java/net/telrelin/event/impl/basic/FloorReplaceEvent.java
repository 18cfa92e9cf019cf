/*
 * A timed per-player event that, every fifth tick, swaps the solid full block under each grounded
 * participant for the configured block. Before each block is overwritten, it is recorded into the
 * instance's data through BlockSnapshot. At the end, that same data goes to
 * BlockSnapshot.restoreAll, so this snapshot store is the state shared between tick and end. New
 * conversions stop once the store holds the cap.
 */
package net.telrelin.event.impl.basic;

import java.util.Set;
import java.util.UUID;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Periodically converts the floor a player is standing on into the event's block, preserving the
 * original state so everything is restored when the event ends.
 */
public class FloorReplaceEvent extends ChaosEvent {

    /**
     * Cap on snapshots in one instance's data, checked before each save, so it is one budget
     * shared by all participants rather than a per-player limit.
     */
    private static final int MAX_BLOCKS = 400;

    private final Block block;

    public FloorReplaceEvent(String name, Tier tier, Polarity polarity, Block block,
                             int minSeconds, int maxSeconds) {
        super(TelreLin.id(name), tier, polarity, EventType.TIMED, Scope.PER_PLAYER, Set.of("floor"));
        this.block = block;
        param("min_seconds", minSeconds);
        param("max_seconds", maxSeconds);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        int[] range = ctx.params().getRange("min_seconds", "max_seconds");
        // Duration in ticks is a uniform whole-second roll from min to max inclusive, times 20;
        // for example min 10 and max 30 gives nextInt(21), so 10 to 30 seconds, or 200 to 600
        // ticks.
        return (range[0] + ctx.random().nextInt(range[1] - range[0] + 1)) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Blocks are converted over the course of the event.
    }

    @Override
    public void tick(EventInstance instance, MinecraftServer server) {
        // Work happens only when remaining ticks is a multiple of 5, so each player converts at
        // most one block every 5 ticks.
        if (instance.remainingTicks() % 5 != 0) {
            return;
        }
        for (UUID id : instance.participants()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null || !player.isAlive() || player.isSpectator()) {
                continue;
            }
            // Once the shared cap is reached, every remaining participant is skipped, but blocks
            // already converted stay converted until end.
            if (BlockSnapshot.size(instance.data()) >= MAX_BLOCKS) {
                continue;
            }
            if (!player.onGround()) {
                continue;
            }
            ServerLevel level = PlayerUtil.level(player);
            BlockPos pos = player.getOnPos();
            BlockState state = level.getBlockState(pos);

            // Skips a block that is already the target block, air, or anything without a full-cube
            // collision shape, so only solid floor is swapped.
            if (state.is(block) || state.isAir() || !state.isCollisionShapeFullBlock(level, pos)) {
                continue;
            }
            // Blocks with a block entity and unbreakable blocks, which report a negative destroy
            // speed, are left untouched.
            if (level.getBlockEntity(pos) != null || state.getDestroySpeed(level, pos) < 0) {
                continue;
            }
            // The snapshot must be taken before the block is set; in the other order the saved
            // state would be the new block and restore would not bring back the floor.
            BlockSnapshot.save(instance.data(), level, pos);
            level.setBlockAndUpdate(pos, block.defaultBlockState());
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Every saved position is restored whatever the end reason.
        BlockSnapshot.restoreAll(instance.data(), server);
    }
}
