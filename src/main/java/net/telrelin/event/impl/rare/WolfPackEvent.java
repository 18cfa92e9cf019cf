/*
 * For each living target, the configured number of wolves is spawned around the player, tamed to
 * them and left standing. Each wolf searches for its own spawn spot, so the pack is scattered
 * rather than stacked.
 */
package net.telrelin.event.impl.rare;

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
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Wolf;

/** A small pack of wolves, tamed to the player, spawns beside each player. */
public class WolfPackEvent extends RareEvent {
    public WolfPackEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.INSTANT, Set.of());
        param("wolves", 3);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // A zero or negative setting still spawns one wolf.
        int count = Math.max(1, ctx.params().getInt("wolves"));
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) continue;
            ServerLevel level = PlayerUtil.level(player);
            for (int i = 0; i < count; i++) {
                // Searches 1 to 3 blocks around the player and falls back to the player's own
                // block when nothing is found.
                BlockPos pos = SpawnUtil.findSpawnPos(level, player.blockPosition(), 1, 3, ctx.random())
                    .orElse(player.blockPosition());
                Wolf wolf = EntityType.WOLF.create(level);
                // A failed creation skips only this one wolf.
                if (wolf == null) continue;
                wolf.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, ctx.random().nextFloat() * 360.0F, 0.0F);
                // Finishes the spawn setup as an event spawn before taming the wolf and adding it
                // to the world.
                wolf.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
                wolf.tame(player);
                // Set to standing so the wolf does not stay sitting.
                wolf.setOrderedToSit(false);
                level.addFreshEntity(wolf);
            }
        }
    }
}
