/*
 * Per-player timed event that puts DUCKS ducks near each living target, each aimed at that player,
 * and tracks them in instance data so end can discard them.
 */
package net.telrelin.event.impl.extra;

import java.util.Optional;
import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.entity.duck.DuckEntity;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.epic.EpicEvent;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;

/**
 * <strong>The Inner Duck (Basic, negative)</strong> — ducks spawn near each chosen player and target that
 * player. They vanish when the event ends.
 */
public class DuckEvent extends ChaosEvent {
    private static final int DUCKS = 5;
    /**
     * Highest offset above the base spot that the placement loop tries.
     */
    private static final int HEIGHT = 12;

    private static final String DUCKS_KEY = "ducks";

    public DuckEvent(String path) {
        super(TelreLin.id(path), Tier.BASIC, Polarity.NEGATIVE, EventType.TIMED, Scope.PER_PLAYER, Set.of());
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // 2400 ticks, two minutes.
        return 20 * 120;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) continue;
            for (int i = 0; i < DUCKS; i++) {
                spawnDuck(instance, player, ctx);
            }
        }
    }

    private static void spawnDuck(EventInstance instance, ServerPlayer player, EventContext ctx) {
        ServerLevel level = PlayerUtil.level(player);
        // The base spot is up to 3 blocks from the player on x and z, at the player's own height.
        BlockPos base = player.blockPosition().offset(ctx.random().nextInt(7) - 3, 0, ctx.random().nextInt(7) - 3);
        DuckEntity duck = ChaosEntities.DUCK.create(level);
        // If the entity type cannot create a duck, only this one is skipped.
        if (duck == null) return;

        // Try heights from HEIGHT blocks up downwards, taking the first spot inside the border without collisions.
        boolean placed = false;
        for (int height = HEIGHT; height >= 1 && !placed; height--) {
            BlockPos pos = base.above(height);
            duck.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ctx.random().nextFloat() * 360f, 0);
            // moveTo runs first because noCollision tests the duck's box where it now stands; e.g.
            // if heights 12 through 10 collide, the duck stays at base+9.
            placed = level.getWorldBorder().isWithinBounds(pos) && level.noCollision(duck);
        }
        if (!placed) {
            // Fall back to a spawn spot beside the player, or the player's own position.
            Optional<BlockPos> beside = SpawnUtil.findSpawnPos(level, player.blockPosition(), 1, 2, ctx.random());
            // When no spot is found, the player's own position is used without a collision check.
            BlockPos pos = beside.orElse(player.blockPosition());
            duck.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        }

        // finalizeSpawn runs only once the final spot is set, using the difficulty there.
        duck.finalizeSpawn(level, level.getCurrentDifficultyAt(duck.blockPosition()), MobSpawnType.EVENT, null);
        duck.addTag("telrelin_event_mob");
        duck.setTarget(player);
        level.addFreshEntity(duck);
        EpicEvent.track(instance, DUCKS_KEY, duck);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Discards the tracked ducks whatever the end reason, so they do not outlive the event.
        EpicEvent.forEachTracked(instance, DUCKS_KEY, server, Entity::discard);
    }
}
