/*
 * Registers the op-only `/chaos` command tree with Brigadier and sends each subcommand to a static
 * handler. Most handlers first get the live `ChaosServer` through `chaos()`, which turns a missing
 * instance into a command error. They then act on its event manager, scheduler or saved data and
 * report back through `ok` or `info`. Tab completion draws on the event registry, the tier enum
 * and the event instances now running. Each handler's return value becomes the command's result
 * count, such as events listed, instances stopped or seconds left.
 */
package net.telrelin.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.chaoscore.casino.CasinoConfig;
import net.telrelin.ChaosServer;
import net.telrelin.border.BorderManager;
import net.telrelin.config.ChaosConfig;
import net.telrelin.data.HistoryEntry;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The full {@code /chaos} command tree. Every subcommand requires op level 2.
 */
public final class ChaosCommand {

    /**
     * Suggests only the path part of each registered event id, the same bare name that `trigger`
     * hands to `EventRegistry.find`.
     */
    private static final SuggestionProvider<CommandSourceStack> EVENTS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(EventRegistry.all().stream().map(e -> e.id().getPath()), builder);

    private static final SuggestionProvider<CommandSourceStack> TIERS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(Arrays.stream(Tier.values()).map(Tier::key), builder);

    /**
     * Runs while a player is still typing, so when no `ChaosServer` exists it returns an empty
     * suggestion list instead of throwing.
     */
    private static final SuggestionProvider<CommandSourceStack> RUNNING = (ctx, builder) -> {
        ChaosServer chaos = ChaosServer.get();
        if (chaos == null) {
            return builder.buildFuture();
        }
        return SharedSuggestionProvider.suggest(
                chaos.events().running().stream().map(i -> i.eventId().getPath()), builder);
    };

    private ChaosCommand() {
    }

    /**
     * The single `requires` check on the root literal gates every branch below it. Argument bounds
     * are enforced by Brigadier before any handler runs: the timer takes 1 to 86,400 seconds (one
     * day), the history count takes 1 to 100 and defaults to 10, and the border size takes 16 to
     * 59,999,968. The `list` and `roll` branches pass a null tier when the tier argument is
     * omitted.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("chaos")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))

                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx, null))
                        .then(Commands.argument("tier", StringArgumentType.word())
                                .suggests(TIERS)
                                .executes(ctx -> list(ctx, tier(ctx)))))

                .then(Commands.literal("trigger")
                        .then(Commands.argument("event", StringArgumentType.word())
                                .suggests(EVENTS)
                                .executes(ctx -> trigger(ctx, null))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> trigger(ctx, EntityArgument.getPlayers(ctx, "targets"))))))

                .then(Commands.literal("roll")
                        .executes(ctx -> roll(ctx, null))
                        .then(Commands.argument("tier", StringArgumentType.word())
                                .suggests(TIERS)
                                .executes(ctx -> roll(ctx, tier(ctx)))))

                .then(Commands.literal("skip")
                        .executes(ChaosCommand::skip))

                .then(Commands.literal("pause")
                        .executes(ctx -> pause(ctx, true)))
                .then(Commands.literal("resume")
                        .executes(ctx -> pause(ctx, false)))

                .then(Commands.literal("timer")
                        .executes(ChaosCommand::timer)
                        .then(Commands.literal("set")
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86_400))
                                        .executes(ctx -> setTimer(ctx, IntegerArgumentType.getInteger(ctx, "seconds"))))))

                .then(Commands.literal("active")
                        .executes(ChaosCommand::active))

                .then(Commands.literal("stop")
                        .then(Commands.literal("all")
                                .executes(ctx -> stop(ctx, null)))
                        .then(Commands.argument("event", StringArgumentType.word())
                                .suggests(RUNNING)
                                .executes(ctx -> stop(ctx, StringArgumentType.getString(ctx, "event")))))

                .then(Commands.literal("history")
                        .executes(ctx -> history(ctx, 10))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> history(ctx, IntegerArgumentType.getInteger(ctx, "count")))))

                .then(Commands.literal("reload")
                        .executes(ChaosCommand::reload))

                .then(Commands.literal("border")
                        .then(Commands.literal("reset")
                                .executes(ChaosCommand::borderReset))
                        .then(Commands.literal("set")
                                .then(Commands.argument("dimension", DimensionArgument.dimension())
                                        .then(Commands.argument("size", DoubleArgumentType.doubleArg(16, 59_999_968))
                                                .executes(ChaosCommand::borderSet))))));
    }

    /**
     * Throwing a `CommandSyntaxException` aborts the handler and lets Brigadier show the message
     * to the sender as a failure. Callers therefore never see a null result.
     */
    private static ChaosServer chaos(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ChaosServer chaos = ChaosServer.get();
        if (chaos == null) {
            throw new SimpleCommandExceptionType(Component.literal("Broken Mayhem is not running")).create();
        }
        return chaos;
    }

    /**
     * `Tier.byKey` returns null for an unrecognised word, for example a typo in a tier name. That
     * case becomes a translated command error that echoes the key back, so no handler ever
     * receives a null tier from a typed argument.
     */
    private static Tier tier(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String key = StringArgumentType.getString(ctx, "tier");
        Tier tier = Tier.byKey(key);
        if (tier == null) {
            throw new SimpleCommandExceptionType(
                    net.telrelin.util.ChaosText.tr("telrelin.command.unknown_tier", key)).create();
        }
        return tier;
    }

    /**
     * Passing true to `sendSuccess` also lets the message be logged and relayed to other
     * operators. It is used for actions that change state.
     */
    private static void ok(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().sendSuccess(() -> message, true);
    }

    /**
     * Passing false keeps the feedback private to the sender. It is used for read-only output such
     * as listings.
     */
    private static void info(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().sendSuccess(() -> message, false);
    }

    /**
     * Builds the translation key `telrelin.tier.<key>` and colours it with the tier's own colour.
     * Listings and history share it so tiers look the same everywhere.
     */
    private static MutableComponent tierLabel(Tier tier) {
        return ChaosText.tr("telrelin.tier." + tier.key()).withColor(tier.color());
    }

    /**
     * Prints one line per registered event, optionally filtered to one tier, in the form "- Name
     * (path, tier, polarity, w=weight)". A total line follows. The result is the number of events
     * shown, so a tier with no events still prints the total and returns 0.
     */
    private static int list(CommandContext<CommandSourceStack> ctx, Tier filter) {
        int count = 0;
        for (ChaosEvent event : EventRegistry.all()) {
            if (filter != null && event.tier() != filter) {
                continue;
            }
            count++;
            MutableComponent line = Component.literal("- ").append(event.coloredName())
                    .append(Component.literal(" (" + event.id().getPath() + ", ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(tierLabel(event.tier()))
                    .append(Component.literal(", ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(ChaosText.tr("telrelin.polarity." + event.polarity().key()).withColor(event.polarity().color()))
                    .append(Component.literal(", w=" + ChaosConfig.weight(event) + ")").withStyle(ChatFormatting.DARK_GRAY));
            // Events disabled in the config are still listed, with a red marker appended, so
            // operators can see what exists but will not be rolled.
            if (!ChaosConfig.isEnabled(event)) {
                line.append(ChaosText.tr("telrelin.command.disabled").withStyle(ChatFormatting.RED));
            }
            info(ctx, line);
        }
        info(ctx, ChaosText.tr("telrelin.command.list.total", count));
        return count;
    }

    /**
     * When no targets are given, the event manager chooses the players for this event; an explicit
     * selector result is copied into an immutable list. The success message reports how many
     * players were targeted.
     */
    private static int trigger(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets)
            throws CommandSyntaxException {
        ChaosServer chaos = chaos(ctx);
        String name = StringArgumentType.getString(ctx, "event");
        ChaosEvent event = EventRegistry.find(name);
        if (event == null) {
            ctx.getSource().sendFailure(ChaosText.tr("telrelin.command.unknown_event", name));
            return 0;
        }
        List<ServerPlayer> list = targets == null
                ? chaos.events().targetsFor(event)
                : List.copyOf(targets);
        // The compatibility check comes after target resolution but before `start`. An
        // incompatible event therefore fails with result 0 and nothing is started.
        if (!chaos.events().isCompatible(event)) {
            ctx.getSource().sendFailure(ChaosText.tr("telrelin.command.incompatible", event.displayName()));
            return 0;
        }
        chaos.events().start(event, list);
        ok(ctx, ChaosText.tr("telrelin.command.triggered", event.coloredName(), list.size()));
        return 1;
    }

    /**
     * Lets the scheduler choose an event, restricted to a tier when one is given, and starts it at
     * once on its default targets. An empty Optional means nothing could be picked, which is
     * reported as a failure with result 0.
     */
    private static int roll(CommandContext<CommandSourceStack> ctx, Tier tier) throws CommandSyntaxException {
        ChaosServer chaos = chaos(ctx);
        Optional<ChaosEvent> event = chaos.scheduler().pick(tier);
        if (event.isEmpty()) {
            ctx.getSource().sendFailure(ChaosText.tr("telrelin.command.no_event"));
            return 0;
        }
        List<ServerPlayer> targets = chaos.events().targetsFor(event.get());
        chaos.events().start(event.get(), targets);
        ok(ctx, ChaosText.tr("telrelin.command.triggered", event.get().coloredName(), targets.size()));
        return 1;
    }

    private static int skip(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        chaos(ctx).scheduler().skip();
        ok(ctx, ChaosText.tr("telrelin.command.skipped"));
        return 1;
    }

    /**
     * Serves both `pause` and `resume`. The flag chooses both the scheduler state and the message
     * key.
     */
    private static int pause(CommandContext<CommandSourceStack> ctx, boolean paused) throws CommandSyntaxException {
        chaos(ctx).scheduler().setPaused(paused);
        ok(ctx, ChaosText.tr(paused ? "telrelin.command.paused" : "telrelin.command.resumed"));
        return 1;
    }

    /**
     * Shows the remaining countdown, plus a paused suffix when the timer is paused. The result
     * converts ticks to whole seconds at 20 ticks per second and clamps negatives to 0; for
     * example, 1,210 ticks left gives 60.
     */
    private static int timer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ChaosServer chaos = chaos(ctx);
        info(ctx, ChaosText.tr("telrelin.command.timer", ChaosText.formatTicks(chaos.data().ticksLeft))
                .append(chaos.data().paused ? ChaosText.tr("telrelin.command.timer.paused") : Component.empty()));
        return Math.max(0, chaos.data().ticksLeft / 20);
    }

    /**
     * The seconds value is multiplied by 20 only to format the confirmation. At most 86,400 × 20 =
     * 1,728,000 ticks, so the product stays well inside int range.
     */
    private static int setTimer(CommandContext<CommandSourceStack> ctx, int seconds) throws CommandSyntaxException {
        chaos(ctx).scheduler().setTimer(seconds);
        ok(ctx, ChaosText.tr("telrelin.command.timer_set", ChaosText.formatTicks(seconds * 20)));
        return seconds;
    }

    /**
     * Instances whose event id is no longer in the registry are left out of the printout. They
     * still count towards the returned `running.size()`.
     */
    private static int active(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        List<EventInstance> running = chaos(ctx).events().running();
        if (running.isEmpty()) {
            info(ctx, ChaosText.tr("telrelin.command.active.none"));
            return 0;
        }
        for (EventInstance instance : running) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event == null) {
                continue;
            }
            info(ctx, Component.literal("- ").append(event.coloredName())
                    .append(Component.literal(" " + ChaosText.formatTicks(instance.remainingTicks()))
                            .withStyle(ChatFormatting.GRAY)));
        }
        return running.size();
    }

    /**
     * A null name, from `stop all`, is passed through as a null event. An unknown name fails
     * before anything is stopped. The count returned by the event manager becomes both the message
     * argument and the command result.
     */
    private static int stop(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ChaosServer chaos = chaos(ctx);
        ChaosEvent event = null;
        if (name != null) {
            event = EventRegistry.find(name);
            if (event == null) {
                ctx.getSource().sendFailure(ChaosText.tr("telrelin.command.unknown_event", name));
                return 0;
            }
        }
        int stopped = chaos.events().stop(event);
        ok(ctx, ChaosText.tr("telrelin.command.stopped", stopped));
        return stopped;
    }

    /**
     * Walks the stored history from the end of the list backwards, showing at most `count`
     * entries. With 25 entries and a count of 10, `from` is 15, so indices 24 down to 15 are
     * printed.
     */
    private static int history(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ChaosServer chaos = chaos(ctx);
        List<HistoryEntry> history = chaos.data().history;
        if (history.isEmpty()) {
            info(ctx, ChaosText.tr("telrelin.command.history.none"));
            return 0;
        }
        long now = chaos.server().overworld().getGameTime();
        int from = Math.max(0, history.size() - count);
        for (int i = history.size() - 1; i >= from; i--) {
            HistoryEntry entry = history.get(i);
            ChaosEvent event = EventRegistry.find(entry.eventId());
            // An entry whose stored tier key no longer matches any tier is shown as BASIC instead
            // of failing.
            Tier tier = Optional.ofNullable(Tier.byKey(entry.tier())).orElse(Tier.BASIC);
            // If the event has since been removed from the registry, its raw stored id is shown in
            // place of the coloured name.
            Component name = event != null ? event.coloredName() : Component.literal(entry.eventId());
            // Elapsed game ticks are divided by 1,200, which is one minute at 20 ticks per second,
            // with integer truncation; 3,000 ticks gives 2 minutes. The max clamps to 0 when the
            // entry's time is ahead of the overworld clock.
            long minutes = Math.max(0, now - entry.gameTime()) / 1200;
            info(ctx, Component.literal("- ").append(tierLabel(tier)).append(" ").append(name)
                    .append(ChaosText.tr("telrelin.command.history.entry", minutes, entry.players())
                            .withStyle(ChatFormatting.GRAY)));
        }
        // Appends one count per tier in enum order from the saved `tierStats` map. A tier with no
        // recorded key shows 0.
        MutableComponent stats = ChaosText.tr("telrelin.command.history.stats");
        for (Tier tier : Tier.values()) {
            stats.append(" ").append(tierLabel(tier)).append(Component.literal(": "
                    + chaos.data().tierStats.getOrDefault(tier.key(), 0)));
        }
        info(ctx, stats);
        // The result is the total stored history size, not the number of lines printed.
        return history.size();
    }

    /**
     * Reloads the chaos, economy and casino configs in that order. It does not go through
     * `chaos()`, so it works even when no `ChaosServer` instance exists.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        ChaosConfig.load();
        EconomyConfig.load();
        CasinoConfig.load();
        ok(ctx, ChaosText.tr("telrelin.command.reloaded"));
        return 1;
    }

    /**
     * Delegates to `BorderManager.applyAll` for the whole server. Only this border path needs a
     * running `ChaosServer`, because it uses it to reach the server.
     */
    private static int borderReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BorderManager.applyAll(chaos(ctx).server());
        ok(ctx, ChaosText.tr("telrelin.command.border_reset"));
        return 1;
    }

    /**
     * Applies the size straight to the chosen dimension without needing a `ChaosServer`. The
     * confirmation casts the size to long, so a fractional size such as 100.7 is reported as 100.
     */
    private static int borderSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = DimensionArgument.getDimension(ctx, "dimension");
        double size = DoubleArgumentType.getDouble(ctx, "size");
        BorderManager.apply(level, size);
        ok(ctx, ChaosText.tr("telrelin.command.border_set",
                level.dimension().location().toString(), (long) size));
        return 1;
    }
}
