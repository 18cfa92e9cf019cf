/*
 * Defines a world-wide timed event that, on start, clamps its configured interval and pushes it to
 * the chaos scheduler timer, with its length taken from the configured seconds.
 */
package net.telrelin.event.impl.extra;

import java.util.Set;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;

/**
 * Absolute Chaos: a timed world event that sets the automatic chaos event timer to the configured
 * interval for the configured duration.
 */
public class AbsoluteChaosEvent extends ChaosEvent {
    public static final String TAG = "absolute_chaos";

    public AbsoluteChaosEvent(String path) {
        super(TelreLin.id(path), Tier.EPIC, Polarity.MIXED, EventType.TIMED, Scope.WORLD, Set.of(TAG));
        param("seconds", 300);
        param("interval_seconds", 60);
    }

    @Override
    public int rollDuration(EventContext ctx) {
        // Duration in ticks at 20 per second, with a floor of 60 seconds: seconds=300 gives 6000
        // ticks, and seconds=30 is raised to 60 and gives 1200.
        return Math.max(60, ctx.params().getInt("seconds")) * 20;
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // The interval is floored at 10 and kept in instance data, and the scheduler call below
        // reads it back from there.
        instance.data().putInt("interval", Math.max(10, ctx.params().getInt("interval_seconds")));
        ChaosServer chaos = ChaosServer.get();
        if (chaos != null) {
            // Apply the interval immediately.
            chaos.scheduler().setTimer(Nbt.getInt(instance.data(), "interval", 60));
        }
    }
}
