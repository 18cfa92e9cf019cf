// Stand-in for Minecraft 1.21.1 (host): a bed; using it asks NeoForge's CanPlayerSleepEvent whether the player may sleep (only at night).
package net.minecraft.world.level.block;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer sleeper)) return InteractionResult.SUCCESS;
        // Night is the second half of the day, from 13000 on.
        Player.BedSleepingProblem problem = level.getDayTime() % 24000 >= 13000 ? null : Player.BedSleepingProblem.NOT_POSSIBLE_NOW;
        problem = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(sleeper, pos, problem)).getProblem();
        Host.log("sleep", sleeper.getName().getString() + (problem == null ? " sleeps in the bed at " : " cannot sleep (" + problem + ") at ")
                + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        return InteractionResult.SUCCESS;
    }
}
