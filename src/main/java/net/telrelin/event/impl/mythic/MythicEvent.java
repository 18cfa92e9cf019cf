package net.telrelin.event.impl.mythic;

import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;

/** Mythic events: the rarest tier, per-player scope. */
public abstract class MythicEvent extends ChaosEvent {

    protected MythicEvent(String path, Polarity polarity, EventType type, Set<String> tags) {
        super(TelreLin.id(path), Tier.MYTHIC, polarity, type, Scope.PER_PLAYER, tags);
    }

    /** Reads a seconds param as game ticks, with a minimum of 5 seconds, like EpicEvent.seconds. */
    protected static int seconds(EventContext ctx, String key) {
        return Math.max(5, ctx.params().getInt(key)) * 20;
    }
}
