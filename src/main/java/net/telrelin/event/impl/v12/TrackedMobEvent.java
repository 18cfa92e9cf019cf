/*
 * For each living target, spawns one mob of the supplied type 4 to 8 blocks away, tracks it under
 * MOBS, then passes it to the Setup callback along with the instance, the player and the context.
 * At the end every tracked mob is discarded. Mobs still alive first go through onLeave, which does
 * nothing here unless a subclass overrides it.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;
import java.util.function.Supplier;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.epic.EpicEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** One mob of a supplied type, spawned near every living target and discarded when
 *  the event ends. */
public class TrackedMobEvent<T extends Mob> extends ChaosEvent {

    static final String MOBS = "mobs";

    /**
     * Called once per target during start(), so the entity type is resolved only when mobs spawn.
     */
    private final Supplier<EntityType<T>> type;
    private final Setup<T> setup;

    public TrackedMobEvent(String path, Tier tier, Polarity polarity, int seconds,
                           Supplier<EntityType<T>> type, Setup<T> setup) {
        super(TelreLin.id(path), tier, polarity, EventType.TIMED, Scope.PER_PLAYER, Set.of());
        this.type = type;
        this.setup = setup;
        param("seconds", seconds);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Ticks with a five second floor: seconds 2 gives 100 ticks, and 30 gives 600.
        return Math.max(5, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead targets get no mob.
            if (!player.isAlive()) {
                continue;
            }
            T mob = V12.spawnNear(player, type.get(), 4, 8, ctx.random());
            if (mob == null) {
                continue;
            }
            // Tracking happens before setup runs, so the mob is already listed under MOBS when the
            // callback sees it.
            EpicEvent.track(instance, MOBS, mob);
            setup.apply(instance, mob, player, ctx);
        }
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        EpicEvent.forEachTracked(instance, MOBS, server, mob -> {
            // Mobs still standing when the event ends go through onLeave;
            // each subclass decides what that does.
            if (mob.isAlive()) {
                onLeave(instance, server, mob);
            }
            // Dead mobs are discarded too, but without onLeave.
            V12.discard(mob);
        });
    }

    /** Called for mobs still alive when the event ends, before they disappear. */
    protected void onLeave(EventInstance instance, MinecraftServer server, Entity mob) {
    }

    /**
     * Per-mob hook run right after a mob is spawned and tracked; it receives that mob together
     * with the player it was spawned for.
     */
    public interface Setup<T> {
        void apply(EventInstance instance, T mob, ServerPlayer player, EventContext ctx);
    }
}
