/*
 * Spawns one Wither near each living target and leaves it in the world. The event is instant, so
 * all the work happens in start. A target is skipped when no spawn position is found or the entity
 * cannot be created.
 */
package net.telrelin.event.impl.epic;

import java.util.Optional;
import java.util.Set;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;

/**
 * Spawn one Wither near each target.
 */
public class WitherAttackEvent extends EpicEvent {

    public WitherAttackEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.INSTANT, Set.of());
    }

    @Override
    public void start(EventInstance inst, EventContext ctx) {
        for (ServerPlayer p : ctx.targets()) {
            if (!p.isAlive()) continue;
            ServerLevel level = PlayerUtil.level(p);
            // Searches around the player's block position with the bounds 15 and 25. An empty
            // result moves on to the next target.
            Optional<BlockPos> spot = SpawnUtil.findSpawnPos(level, p.blockPosition(), 15, 25, ctx.random());
            if (spot.isEmpty()) continue;
            WitherBoss wither = EntityType.WITHER.create(level);
            if (wither == null) continue;
            // Adding 0.5 to X and Z centers the boss on the block, and yaw and pitch start at 0.
            wither.moveTo(spot.get().getX() + 0.5, spot.get().getY(), spot.get().getZ() + 0.5, 0, 0);
            // Starts the wither's charge-up spawn sequence.
            wither.makeInvulnerable();
            level.addFreshEntity(wither);
        }
    }
}
