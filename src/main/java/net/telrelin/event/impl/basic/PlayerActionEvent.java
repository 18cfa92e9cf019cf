/*
 * Wraps a caller-supplied action as an instant per-player event, and start runs that action once
 * for each living target. canRun combines the base class check with the predicate set through
 * requires. Each call to requires replaces the previous predicate, so calling it twice keeps only
 * the second condition.
 */
package net.telrelin.event.impl.basic;

import java.util.Set;
import java.util.function.BiConsumer;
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
import net.minecraft.server.level.ServerPlayer;

/**
 * A one-shot action applied to each living target player. By default it can always run;
 * use {@link #requires(Predicate)} to add an extra run condition.
 */
public class PlayerActionEvent extends ChaosEvent {
    private final BiConsumer<ServerPlayer, EventContext> action;
    /**
     * The default predicate accepts every context, so without requires only the base class check
     * applies.
     */
    private Predicate<EventContext> condition = ctx -> true;

    public PlayerActionEvent(String name, Polarity polarity, Consumer<ServerPlayer> action) {
        // The short form fixes the tier at BASIC with no tags and adapts a player-only action by
        // ignoring the context argument.
        this(name, Tier.BASIC, polarity, Set.of(), (player, ctx) -> action.accept(player));
    }

    public PlayerActionEvent(String name, Tier tier, Polarity polarity, Set<String> tags,
                             BiConsumer<ServerPlayer, EventContext> action) {
        super(TelreLin.id(name), tier, polarity, EventType.INSTANT, Scope.PER_PLAYER, tags);
        this.action = action;
    }

    public PlayerActionEvent requires(Predicate<EventContext> condition) {
        this.condition = condition;
        return this;
    }

    @Override
    public boolean canRun(EventContext ctx) {
        // Short-circuits, so the custom condition is evaluated only when the base check has
        // already passed.
        return super.canRun(ctx) && condition.test(ctx);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead targets are skipped and the action is not applied to them.
            if (player.isAlive()) {
                action.accept(player, ctx);
            }
        }
    }
}
