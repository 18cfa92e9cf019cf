/*
 * Spawns angered wardens around each living target for a timed period and removes them all when
 * the event ends. start rolls one count for the whole event, spawns that many near each target and
 * records each warden under a shared key with track. end looks them up again with forEachTracked,
 * shows a soul particle burst at each one and discards it, whatever the end reason.
 */
package net.telrelin.event.impl.epic;

import java.util.Set;

import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.telrelin.util.SpawnUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenInvasionEvent extends EpicEvent {

    private static final String WARDENS = "wardens";

    public WardenInvasionEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.TIMED, Set.of("wardens"));
        param("min_count", 1);
        param("max_count", 4);
        param("seconds", 180);
    }

    @Override
    public int rollDuration(EventContext ctx) { return seconds(ctx, "seconds"); }

    @Override
    public void start(EventInstance inst, EventContext ctx) {
        int[] range = ctx.params().getRange("min_count", "max_count");
        // The count is drawn once and shared by all targets. With the defaults 1 and 4, nextInt(4)
        // gives 0 to 3, so each target faces 1 to 4 wardens.
        int count = range[0] + ctx.random().nextInt(range[1] - range[0] + 1);
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) continue;
            ServerLevel level = PlayerUtil.level(player);
            for (int i = 0; i < count; i++) {
                Mob warden = SpawnUtil.spawnNear(level, EntityType.WARDEN, player, 6, 14, MobSpawnType.TRIGGERED, ctx.random());
                // A spawn result that is not a Warden, including null, is skipped and never
                // tracked.
                if (warden instanceof Warden w) {
                    // Pre-anger so they actively chase instead of roaming harmlessly.
                    w.increaseAngerAt(player, 150, false);
                    // Keeps the warden from despawning before end can discard it.
                    w.setPersistenceRequired();
                    track(inst, WARDENS, warden);
                }
            }
        }
    }

    @Override
    public void end(EventInstance inst, MinecraftServer server, EndReason reason) {
        forEachTracked(inst, WARDENS, server, e -> {
            if (e.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, e.getX(), e.getY() + 1.0, e.getZ(), 30, 0.6, 1.0, 0.6, 0.02);
            }
            // Runs for every tracked warden on any end reason, so none outlive the event.
            e.discard();
        });
    }
}
