package net.telrelin.event.impl.basic;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.telrelin.TelreLin;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.event.Scope;
import net.telrelin.event.Tier;

/**
 * A one-shot action run once for the whole target list, the counterpart of
 * {@link PlayerActionEvent}. Use {@link #requires(Predicate)} to add an extra run condition.
 */
public class GlobalActionEvent extends ChaosEvent {
    private final Consumer<EventContext> action;
    private Predicate<EventContext> condition = ctx -> true;

    public GlobalActionEvent(String name, Tier tier, Polarity polarity, Set<String> tags,
                             Consumer<EventContext> action) {
        super(TelreLin.id(name), tier, polarity, EventType.INSTANT, Scope.WORLD, tags);
        this.action = action;
    }

    /** Replaces any earlier condition, so the last call wins. */
    public GlobalActionEvent requires(Predicate<EventContext> condition) {
        this.condition = condition;
        return this;
    }

    @Override
    public boolean canRun(EventContext ctx) {
        return super.canRun(ctx) && condition.test(ctx);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        action.accept(ctx);
    }
}
