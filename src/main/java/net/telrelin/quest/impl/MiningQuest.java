/*
 * Counts each broken block that WorldUtil.isOre accepts, adding one to that player's progress
 * toward a goal of at least one ore.
 */
package net.telrelin.quest.impl;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.WorldUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

public class MiningQuest extends QuestEvent {
    public MiningQuest(String path) {
        super(path, Tier.RARE, 180);
        param("ores", 10);
    }

    @Override
    protected int rollGoal(EventContext ctx) {
        // The ores parameter defaults to 10; a value of 0 or below becomes 1.
        return Math.max(1, ctx.params().getInt("ores"));
    }

    @Override
    public void onBlockBroken(EventInstance instance, ServerPlayer player, BlockPos pos, BlockState state) {
        if (WorldUtil.isOre(state)) {
            setProgress(instance, player, progress(instance, player.getUUID()) + 1);
        }
    }
}
