/*
 * Moves each living target that is outside the End to a random surface spot within a configured
 * distance band, in the player's current level, then applies Slow Falling. canRun rejects the
 * event when no target is outside the End, and start repeats that check for each player.
 */
package net.telrelin.event.impl.rare;

import java.util.Optional;
import java.util.Set;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.LocationUtil;
import net.telrelin.util.PlayerUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

/** Instantly teleports each player to a random surface location in the same dimension. */
public class RandomTeleportEvent extends RareEvent {

    /**
     * The default distance band is 200 to 800 blocks; start reads it back as a range.
     */
    public RandomTeleportEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.INSTANT, Set.of("teleport"));
        param("min_distance", 200);
        param("max_distance", 800);
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // skip if everyone is in the End
        return ctx.targets().stream().anyMatch(p -> p.level().dimension() != Level.END);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        int[] range = ctx.params().getRange("min_distance", "max_distance");
        for (ServerPlayer player : ctx.targets()) {
            // Dead players and players in the End are skipped one by one, since canRun only needs
            // one eligible target.
            if (!player.isAlive() || player.level().dimension() == Level.END) {
                continue;
            }
            ServerLevel level = PlayerUtil.level(player);
            Optional<BlockPos> pos = LocationUtil.randomSurface(
                    level, player.blockPosition(), range[0], range[1], ctx.random());
            // If no surface spot is found, that player stays put and the loop moves on.
            if (pos.isEmpty()) {
                continue;
            }
            player.stopRiding();
            // The level stays the same, and adding 0.5 to X and Z centres the player on the chosen
            // block.
            player.teleportTo(level, pos.get().getX() + 0.5, pos.get().getY(),
                    pos.get().getZ() + 0.5, player.getYRot(), player.getXRot());
            PlayerUtil.effect(player, MobEffects.SLOW_FALLING, 200, 0);
        }
    }
}
