package net.telrelin.event.impl.v18;

import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.BlockSnapshot;
import net.telrelin.util.BuildUtil;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.StructureSpacing;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/** Registers the epic build events of this set: fortress. */
final class Epic18Builds {
    /** Half the side of the fortress wall ring. */
    private static final int RADIUS = 5;

    private Epic18Builds() {
    }

    static void register() {
        // A three-high stone-brick wall rises around each participant and comes down at the end.
        V18.timed("fortress", Tier.EPIC, Polarity.POSITIVE, 180).onApply((instance, player) -> {
            ServerLevel level = PlayerUtil.level(player);
            // Every online participant's spot is reserved first and the wall is built as this
            // player's, so it stops short of another participant and other structures keep clear.
            StructureSpacing.reservePlayers(level, StructureSpacing.online(level.getServer(), instance.participants()),
                    RADIUS + 1, instance.totalTicks() + 20);
            BlockPos base = player.blockPosition();
            BuildUtil.walls(level, base.offset(-RADIUS, 0, -RADIUS), base.offset(RADIUS, 2, RADIUS),
                    Blocks.STONE_BRICKS.defaultBlockState(), instance.data(), player.getUUID());
        }).onBreak((instance, player, pos, state) ->
                // A wall block a participant breaks is theirs from then on: the end leaves that spot as it is.
                BlockSnapshot.forget(instance.data(), PlayerUtil.level(player), pos)
        ).onEnd((instance, server) -> BlockSnapshot.restoreAll(instance.data(), server, true));
    }
}
