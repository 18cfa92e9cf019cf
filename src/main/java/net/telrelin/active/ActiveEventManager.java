/*
 * Runs the lifecycle of chaos events on the server: starting them, counting them down each tick,
 * routing world callbacks to their participants, stopping them, and undoing them later for
 * participants who were offline. All state lives in the saved data: the active list holds running
 * instances, and the pending list holds ended instances that still owe an undo to offline players.
 * start may add to active, tick and stop remove from it, and both removal paths end instances
 * through safeEnd, which can move them to pending. onJoin drains pending for the joining player
 * before enrolling them in running events, and each path that adds or removes active instances
 * ends by resyncing clients.
 */
package net.telrelin.active;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.chaoscore.util.Nbt;
import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.config.ChaosConfig;
import net.telrelin.data.ChaosSavedData;
import net.telrelin.data.HistoryEntry;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EndReason;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.network.ActiveEventsPayload;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.EventEntry;
import net.telrelin.network.EventStartedPayload;
import net.telrelin.targeting.PlayerTargeting;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Starts events, ticks them, and routes world callbacks to them.
 * <p>
 * Running events are kept in {@link ChaosSavedData}. Events that need a late end remember the
 * participants who were offline when they ended; those players are undone the next time they join.
 */
public final class ActiveEventManager {

    /**
     * NBT key set in an instance's data by an exclusive start; onJoin reads it (default false) to
     * keep late joiners out.
     */
    private static final String EXCLUSIVE = "exclusive";

    /**
     * Source of the server, saved data and random; nothing is cached here, so every call reads the
     * current saved data.
     */
    private final ChaosServer chaos;

    public ActiveEventManager(ChaosServer chaos) {
        this.chaos = chaos;
    }

    private MinecraftServer server() {
        return chaos.server();
    }

    private ChaosSavedData data() {
        return chaos.data();
    }

    /**
     * Returns the live list itself; changes made through it skip setDirty and client sync.
     */
    public List<EventInstance> running() {
        return data().active;
    }

    // --- Eligibility ------------------------------------------------------

    /** The players an effect should reach by default. */
    public List<ServerPlayer> targetsFor(ChaosEvent event) {
        return PlayerTargeting.targets(server(), event.isLasting());
    }

    public EventContext context(ChaosEvent event, List<ServerPlayer> targets) {
        return new EventContext(server(), targets, ChaosConfig.params(event), chaos.random());
    }

    /** True when neither this event nor one sharing a tag with it is currently running. */
    public boolean isCompatible(ChaosEvent event) {
        // An event is rejected if the same id is already running or if any running event shares a
        // tag, e.g. a running event tagged weather blocks a candidate tagged weather and mob.
        // Running instances whose id is no longer registered can only block by id.
        for (EventInstance running : data().active) {
            if (running.eventId().equals(event.id())) {
                return false;
            }
            ChaosEvent other = EventRegistry.get(running.eventId());
            if (other != null && other.tags().stream().anyMatch(event.tags()::contains)) {
                return false;
            }
        }
        return true;
    }

    public boolean canStart(ChaosEvent event, List<ServerPlayer> targets) {
        // The && short-circuits, so canRun and its context are skipped for incompatible events.
        return isCompatible(event) && event.canRun(context(event, targets));
    }

    // --- Start ------------------------------------------------------------

    public EventInstance start(ChaosEvent event, List<ServerPlayer> targets) {
        return start(event, targets, false);
    }

    /**
     * @param exclusive the event reaches only {@code targets}, and players joining later do not catch it.
     */
    public EventInstance start(ChaosEvent event, List<ServerPlayer> targets, boolean exclusive) {
        EventContext ctx = context(event, targets);
        int duration;
        try {
            // Instant events get 0; lasting ones are clamped to at least 1, so a roll of 0 or -3
            // becomes 1 and the instance is still stored and ticked.
            duration = event.isLasting() ? Math.max(1, event.rollDuration(ctx)) : 0;
        } catch (RuntimeException e) {
            // A broken duration setting must not take the server down with it.
            TelreLin.LOGGER.error("Chaos event {} could not roll its duration (check events.json)", event.id(), e);
            // The returned instance is never started, stored, recorded in history or announced.
            return new EventInstance(event.id(), 0);
        }

        EventInstance instance = new EventInstance(event.id(), duration);
        // Participants are fixed to the targets here; later joiners are added only by onJoin.
        targets.forEach(p -> instance.participants().add(p.getUUID()));
        if (exclusive) {
            instance.data().putBoolean(EXCLUSIVE, true);
        }

        try {
            event.start(instance, ctx);
        } catch (Exception e) {
            TelreLin.LOGGER.error("Chaos event {} failed to start", event.id(), e);
            // Ending as STOPPED lets the event undo partial work and pays no survival reward; the
            // instance never reaches the active list.
            safeEnd(event, instance, EndReason.STOPPED);
            return instance;
        }

        // Instant events do all their work in start and are never stored or ticked.
        if (duration > 0) {
            data().active.add(instance);
            data().setDirty();
        }

        ChaosConfig.Common config = ChaosConfig.common();
        // Both recent and history are recorded for instant and lasting events alike, capped by the
        // configured sizes.
        data().addRecent(event.id().toString(), config.antiRepeat);
        data().addHistory(new HistoryEntry(server().overworld().getGameTime(), System.currentTimeMillis(),
                event.id().toString(), event.tier().key(), event.polarity().key(), targets.size()), config.historySize);

        // Let the targets' advancements react to the event.
        for (ServerPlayer player : targets) {
            // Only the original targets get advancement checks, not players who join later.
            ChaosAdvancements.onEvent(player, event);
        }

        announce(event, duration);
        // Runs after the instance was added to active, so clients receive a list that includes it.
        syncActive();
        TelreLin.LOGGER.info("Chaos event {} started for {} player(s)", event.id(), targets.size());
        return instance;
    }

    private void announce(ChaosEvent event, int duration) {
        Component tier = ChaosText.tr("telrelin.tier." + event.tier().key()).withColor(event.tier().color());
        Component message = ChaosText.tr("telrelin.chat.event", tier, event.coloredName(),
                event.description().withStyle(ChatFormatting.GRAY));
        server().getPlayerList().broadcastSystemMessage(message, false);
        // Besides the chat line, every client gets a start payload; its duration is 0 for instant
        // events.
        ChaosNetworking.sendToAll(server(), new EventStartedPayload(entry(event), duration));
    }

    // --- Tick -------------------------------------------------------------

    public void tick() {
        // Unregistered instances are dropped silently; others count down, run their tick, and are
        // removed when finished.
        boolean changed = false;
        Iterator<EventInstance> iterator = data().active.iterator();
        // Ends are deferred until iteration completes, so end callbacks can change the active list
        // without disturbing the iterator.
        List<Runnable> endings = new ArrayList<>();

        while (iterator.hasNext()) {
            EventInstance instance = iterator.next();

            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event == null) {
                // The event is no longer registered; drop it.
                iterator.remove();
                changed = true;
                continue;
            }

            // The countdown happens before the event's tick, so the tick sees the already
            // decremented time.
            instance.tickDown();
            try {
                event.tick(instance, server());
            } catch (RuntimeException e) {
                // A single misbehaving event must not be able to stop the remaining countdowns or loops.
                TelreLin.LOGGER.error("Chaos event {} failed while running and was stopped", event.id(), e);
                // Finishing the instance sends it through the same removal and EXPIRED end as a
                // normal expiry below.
                instance.finish();
            }

            if (instance.isFinished()) {
                iterator.remove();
                endings.add(() -> safeEnd(event, instance, EndReason.EXPIRED));
                changed = true;
            }
        }
        endings.forEach(Runnable::run);

        // Any removal saves and resyncs; otherwise the remaining time is marked for saving every
        // 20 server ticks while events run.
        if (changed) {
            data().setDirty();
            syncActive();
        } else if (!data().active.isEmpty() && server().getTickCount() % 20 == 0) {
            // Mark the remaining time for saving once a second.
            data().setDirty();
        }
    }

    // --- Dispatch world callbacks ----------------------------------------

    public void dispatchDeath(LivingEntity victim, DamageSource source) {
        // Iterates a copy so callbacks may start or stop events. The participant death reward
        // applies per instance the player belongs to, while onEntityDeath receives every victim,
        // participant or not.
        for (EventInstance instance : List.copyOf(data().active)) {
            if (victim instanceof ServerPlayer player && instance.participants().contains(player.getUUID())) {
                EconomyRewards.onParticipantDeath(instance, player);
            }
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished()) {
                event.onEntityDeath(instance, server(), victim, source);
            }
        }
    }

    public void dispatchDamage(ServerPlayer player, DamageSource source, float amount) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            // Only instances the player participates in, that are registered and not finished,
            // receive the callback; the dispatchers below follow the same filter.
            if (event != null && !instance.isFinished() && instance.participants().contains(player.getUUID())) {
                event.onPlayerDamaged(instance, player, source, amount);
            }
        }
    }

    public void dispatchAttack(ServerPlayer attacker, LivingEntity victim, float amount) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished() && instance.participants().contains(attacker.getUUID())) {
                event.onPlayerAttack(instance, attacker, victim, amount);
            }
        }
    }

    public void dispatchCasinoWager(ServerPlayer player, long amount) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished() && instance.participants().contains(player.getUUID())) {
                event.onCasinoWager(instance, player, amount);
            }
        }
    }

    public void dispatchChat(ServerPlayer player, String message) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished() && instance.participants().contains(player.getUUID())) {
                event.onChat(instance, player, message);
            }
        }
    }

    /**
     * The first event that refuses stops the search; with no running events, or none refusing,
     * death is allowed.
     */
    public boolean dispatchAllowDeath(ServerPlayer player, DamageSource source) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished() && instance.participants().contains(player.getUUID())
                    && !event.allowDeath(instance, player, source)) {
                return false;
            }
        }
        return true;
    }

    public void dispatchBlockBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished() && instance.participants().contains(player.getUUID())) {
                event.onBlockBroken(instance, player, pos, state);
            }
        }
    }

    public void dispatchEntityLoad(Entity entity, ServerLevel level) {
        // Skips copying the list for every loaded entity when nothing is running.
        if (data().active.isEmpty()) {
            return;
        }
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && !instance.isFinished()) {
                event.onEntityLoad(instance, entity, level);
            }
        }
    }

    // --- Stop -------------------------------------------------------------

    public int stop(ChaosEvent event) {
        // A null event matches every instance, so stop(null) ends all running events.
        List<EventInstance> stopped = new ArrayList<>();
        data().active.removeIf(i -> {
            boolean match = event == null || i.eventId().equals(event.id());
            if (match) {
                stopped.add(i);
            }
            return match;
        });
        for (EventInstance instance : stopped) {
            // Unregistered instances are removed without an end call but still count in the
            // returned number.
            ChaosEvent def = EventRegistry.get(instance.eventId());
            if (def != null) {
                safeEnd(def, instance, EndReason.STOPPED);
            }
        }
        if (!stopped.isEmpty()) {
            data().setDirty();
            syncActive();
        }
        return stopped.size();
    }

    private void safeEnd(ChaosEvent event, EventInstance instance, EndReason reason) {
        try {
            event.end(instance, server(), reason);
            // Survival rewards are paid only on EXPIRED, and are skipped if end throws first.
            if (reason == EndReason.EXPIRED) {
                EconomyRewards.eventSurvived(event, instance, server());
            }
        } catch (RuntimeException e) {
            TelreLin.LOGGER.error("Chaos event {} failed to end cleanly", event.id(), e);
        }

        if (!event.needsLateEnd()) {
            return;
        }
        // Online players were handled by the end call; the offline rest get undone when they next join.
        instance.participants().removeIf(uuid -> server().getPlayerList().getPlayer(uuid) != null);
        if (!instance.participants().isEmpty()) {
            data().pending.add(instance);
            data().setDirty();
        }
    }

    // --- Player lifecycle -------------------------------------------------

    public void onRespawn(ServerPlayer player) {
        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null && instance.participants().contains(player.getUUID())) {
                event.onPlayerRespawn(instance, player);
            }
        }
    }

    public void onJoin(ServerPlayer player) {
        // First undo events that ended while this player was offline.
        for (EventInstance pending : List.copyOf(data().pending)) {
            // remove returns false when the player is not owed an undo, and removing them first
            // means each player is undone only once per pending instance.
            if (!pending.participants().remove(player.getUUID())) {
                continue;
            }
            ChaosEvent event = EventRegistry.get(pending.eventId());
            if (event != null) {
                try {
                    event.onLateEnd(pending, player);
                } catch (RuntimeException e) {
                    TelreLin.LOGGER.error("Chaos event {} failed to undo itself for {}", pending.eventId(), player.getName().getString(), e);
                }
            }
            // The pending instance is dropped once its last offline participant has rejoined.
            if (pending.participants().isEmpty()) {
                data().pending.remove(pending);
            }
            data().setDirty();
        }

        for (EventInstance instance : List.copyOf(data().active)) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            // Spectators are not enrolled. A non-exclusive event enrolls every other joiner, and
            // onPlayerJoin also runs for players who were already participants.
            if (event != null && !player.isSpectator()) {
                if (Nbt.getBoolean(instance.data(), EXCLUSIVE, false) && !instance.participants().contains(player.getUUID())) {
                    continue;  // Exclusive events reach only their original targets.
                }
                instance.participants().add(player.getUUID());
                event.onPlayerJoin(instance, player);
            }
        }

        // Sent only to the joiner, after enrollment, so their client gets the current list.
        ChaosNetworking.send(player, activePayload());
    }

    // --- Network ----------------------------------------------------------

    public void syncActive() {
        ChaosNetworking.sendToAll(server(), activePayload());
    }

    private ActiveEventsPayload activePayload() {
        List<ActiveEventsPayload.Active> list = new ArrayList<>();
        // Unregistered instances are left out of the payload.
        for (EventInstance instance : data().active) {
            ChaosEvent event = EventRegistry.get(instance.eventId());
            if (event != null) {
                list.add(new ActiveEventsPayload.Active(entry(event), instance.remainingTicks(), instance.totalTicks()));
            }
        }
        return new ActiveEventsPayload(list);
    }

    public static EventEntry entry(ChaosEvent event) {
        // Tier and polarity travel as enum ordinals, so reordering those enum constants changes
        // what clients decode.
        return new EventEntry(event.id().toString(), event.tier().ordinal(), event.polarity().ordinal());
    }
}
