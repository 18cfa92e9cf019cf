/*
 * Shared base for rare events. Each constructor turns a path into an id through TelreLin.id and
 * fixes the tier to RARE; the first one also defaults the scope to per-player. Subclasses get two
 * helpers: one runs an action on eligible participants, and the other rolls a whole number of
 * seconds from a configured range.
 */
package net.telrelin.event.impl.rare;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Base class for rare-tier events.
 */
public abstract class RareEvent extends ChaosEvent {

    /**
     * Scope defaults to PER_PLAYER; the second constructor takes any other scope.
     */
    protected RareEvent(String path, Polarity polarity, EventType type, Set<String> tags) {
        super(TelreLin.id(path), Tier.RARE, polarity, type, Scope.PER_PLAYER, tags);
    }

    protected RareEvent(String path, Polarity polarity, EventType type,
                        Scope scope, Set<String> tags) {
        super(TelreLin.id(path), Tier.RARE, polarity, type, scope, tags);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Applies an action to every online participant that is alive and not spectating. */
    protected static void forEachAlive(Set<UUID> participants, MinecraftServer server,
                                       Consumer<ServerPlayer> action) {
        // Participants are looked up by UUID on each call, so offline players (null lookups) are
        // skipped along with dead players and spectators.
        for (UUID uuid : participants) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null && player.isAlive() && !player.isSpectator()) {
                action.accept(player);
            }
        }
    }

    /** Reads a {min,max} seconds range from the context and rolls a value in seconds within it. */
    protected static int seconds(EventContext ctx, String minKey, String maxKey) {
        int[] range = ctx.params().getRange(minKey, maxKey);
        // Both ends are inclusive: with 25 and 35, nextInt(11) gives 0 to 10, so the result runs
        // from 25 to 35.
        return (range[0] + ctx.random().nextInt(range[1] - range[0] + 1));
    }
}
