/*
 * Sets the server tick rate from the tick_rate param at start and sets it back to NORMAL at end,
 * whatever the end reason or the rate before the event.
 */
package net.telrelin.event.impl.v12;

import java.util.Set;

import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.impl.epic.EpicEvent;
import net.minecraft.server.MinecraftServer;

/** Sets the server tick rate for the event's duration and restores the normal
 *  rate when it ends. */
public class TickRateEvent extends EpicEvent {

    public static final float NORMAL = 20.0F;

    /**
     * The rate passed to the constructor only becomes the default for the tick_rate param.
     */
    public TickRateEvent(String path, float rate) {
        super(path, Polarity.MIXED, EventType.TIMED, Scope.WORLD, Set.of("tick_rate"));
        param("seconds", 30);
        param("tick_rate", rate);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        return seconds(ctx, "seconds");
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Clamped to 2..100 ticks per second: 0.5 becomes 2 and 500 becomes 100.
        float rate = (float) Math.clamp(ctx.params().getDouble("tick_rate"), 2.0, 100.0);
        ctx.server().tickRateManager().setTickRate(rate);
    }

    @Override
    public void end(EventInstance instance, MinecraftServer server, EndReason reason) {
        // Always NORMAL, not a rate saved at start.
        server.tickRateManager().setTickRate(NORMAL);
    }
}
