/*
 * Counts a saved tick timer down once per server tick. When the countdown enters the roulette
 * window, it picks an event and broadcasts a roulette start with decoy tiles. At zero it starts
 * that event and draws a new interval. Picking keeps enabled, positively weighted events that can
 * start for their targets, then hands them to EventSelector with tier weights, positive chance,
 * recent history and the shared random. One-shot overrides (forced tier, forced positive) wait in
 * fields until a pick succeeds. Each timer change clears the pending pick and broadcasts a
 * TimerSyncPayload.
 */
package net.telrelin.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.chaoscore.util.Nbt;
import net.telrelin.ChaosServer;
import net.telrelin.active.ActiveEventManager;
import net.telrelin.config.ChaosConfig;
import net.telrelin.data.ChaosSavedData;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.extra.AbsoluteChaosEvent;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.EventEntry;
import net.telrelin.network.RouletteStartPayload;
import net.telrelin.network.TimerSyncPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Decides <em>when</em> the next event fires and runs the suspense + pick sequence. */
public final class EventScheduler {
    /** Number of decoy tiles shown in the roulette. */
    private static final int DECOYS = 12;

    private final ChaosServer chaos;
    /**
     * Event chosen when the roulette started, or null if none has been picked this countdown; fire
     * and every timer change reset it so the next countdown picks afresh.
     */
    private ChaosEvent pending;
    /**
     * Null means the configured tier weights apply; both overrides survive until pickNext gets a
     * result.
     */
    private Tier nextTier;
    private boolean nextPositive;

    public EventScheduler(ChaosServer chaos) {
        this.chaos = chaos;
    }

    private MinecraftServer server() {
        return chaos.server();
    }

    private ChaosSavedData data() {
        return chaos.data();
    }

    /**
     * Seconds become ticks at 20 per second, e.g. 5 seconds gives a 100-tick roulette window.
     */
    private int rouletteTicks() {
        return ChaosConfig.common().rouletteSeconds * 20;
    }

    public int rouletteSeconds() {
        return ChaosConfig.common().rouletteSeconds;
    }

    // Next-event steering (force/skip)

    /** Forces the very next pick to come from {@code tier}. */
    public void forceNextTier(Tier tier) {
        this.nextTier = tier;
    }

    public Tier forcedNextTier() {
        return nextTier;
    }

    public void forceNextPositive() {
        this.nextPositive = true;
    }

    private Optional<ChaosEvent> pickNext() {
        // Only consume a one-shot filter when it actually produced something, otherwise a
        // miss would discard the pending override.
        Optional<ChaosEvent> picked = pick(nextTier, nextPositive);
        if (picked.isPresent()) {
            nextTier = null;
            nextPositive = false;
        }
        return picked;
    }

    // Countdown

    public void tick() {
        ChaosSavedData data = data();
        // A negative countdown marks a timer that was never started, so the first interval is
        // drawn even while paused.
        if (data.ticksLeft < 0) {
            resetTimer(); // first start
        }
        if (data.paused) {
            return;
        }
        if (ChaosConfig.common().pauseWhenEmpty && server().getPlayerList().getPlayers().isEmpty()) {
            return;
        }

        data.ticksLeft--;
        // The countdown drops every tick, but the saved data is flagged dirty only once per 20
        // server ticks.
        if (server().getTickCount() % 20 == 0) {
            data.setDirty();
        }

        // Suspense: pick the event and start the roulette once the countdown enters its window.
        if (pending == null && data.ticksLeft > 0 && data.ticksLeft <= rouletteTicks()) {
            // Runs on the first counting tick inside the window; if nothing can be picked, pending
            // stays null and the pick is retried on every later tick of the window. The ticksLeft
            // > 0 check leaves the zero tick to fire.
            pending = pickNext().orElse(null);
            if (pending != null) {
                // The remaining ticks go out with the payload, so the client's roulette runs for
                // whatever part of the window is left.
                ChaosNetworking.sendToAll(server(), new RouletteStartPayload(
                        ActiveEventManager.entry(pending), decoys(pending), data.ticksLeft));
            }
        }

        // fire comes before resetTimer, because resetTimer clears pending and draws the next
        // interval.
        if (data.ticksLeft <= 0) {
            fire();
            resetTimer();
        } else if (server().getTickCount() % 200 == 0) {
            syncTimer();
        }
    }

    private void fire() {
        ChaosEvent event = pending;
        pending = null;
        ActiveEventManager events = chaos.events();
        // The roulette pick is checked again at fire time, since targets may have changed during
        // the suspense. A fresh pick replaces it, and if that is empty too no event starts this
        // cycle.
        if (event == null || !events.canStart(event, events.targetsFor(event))) {
            event = pickNext().orElse(null);
        }
        if (event != null) {
            events.start(event, events.targetsFor(event));
        }
    }

    // Selection

    public Optional<ChaosEvent> pick(Tier forcedTier) {
        return pick(forcedTier, false);
    }

    /** {@code positive} forces a positive event (100% positive chance). */
    public Optional<ChaosEvent> pick(Tier forcedTier, boolean positive) {
        ActiveEventManager events = chaos.events();
        // The two target lists are computed lazily and reused across events.
        List<net.minecraft.server.level.ServerPlayer> alive = null;
        List<net.minecraft.server.level.ServerPlayer> withDead = null;
        List<EventSelector.Candidate> candidates = new ArrayList<>();
        for (ChaosEvent event : EventRegistry.all()) {
            if (!ChaosConfig.isEnabled(event)) {
                continue;
            }
            double weight = ChaosConfig.weight(event);
            if (weight <= 0) {
                continue;
            }
            List<net.minecraft.server.level.ServerPlayer> targets;
            if (event.isLasting()) {
                if (withDead == null) {
                    withDead = events.targetsFor(event);
                }
                targets = withDead;
            } else {
                if (alive == null) {
                    alive = events.targetsFor(event);
                }
                targets = alive;
            }
            if (!events.canStart(event, targets)) {
                continue;
            }
            // Candidates carry the id as a string, which is mapped back to the event through
            // EventRegistry.find after selection.
            candidates.add(new EventSelector.Candidate(event.id().toString(), event.tier(), event.polarity(), weight));
        }
        Map<Tier, Double> weights = ChaosConfig.tierWeights();
        // A forced tier replaces the whole weight map with that single tier at weight 1.0.
        if (forcedTier != null) {
            weights = new EnumMap<>(Tier.class);
            weights.put(forcedTier, 1.0); // only this tier
        }
        double positiveChance = positive ? 1.0 : ChaosConfig.common().positiveChance;
        return EventSelector
                .select(candidates, weights, positiveChance, data().recent, chaos.random())
                .map(c -> EventRegistry.find(c.id()));
    }

    /**
     * Decoys are every enabled event except the result, shuffled with the shared random and cut to
     * DECOYS. Weight and canStart are not checked here, and fewer enabled events give fewer tiles.
     */
    private List<EventEntry> decoys(ChaosEvent result) {
        List<ChaosEvent> pool = new ArrayList<>(
                EventRegistry.all().stream().filter(e -> e != result && ChaosConfig.isEnabled(e))
                        .toList());
        Collections.shuffle(pool, chaos.random());
        return pool.stream().limit(DECOYS).map(ActiveEventManager::entry).toList();
    }

    // Timer control

    public void resetTimer() {
        ChaosConfig.Common config = ChaosConfig.common();
        int min = config.minIntervalSeconds * 20;
        int max = config.maxIntervalSeconds * 20;
        // Both bounds are inclusive, e.g. 60 and 120 seconds give 1200 to 2400 ticks.
        // maxIntervalSeconds must not be below minIntervalSeconds, or nextInt gets a bound of zero
        // or less and throws.
        int interval = min + chaos.random().nextInt(max - min + 1);

        // An active absolute-interval event pins the cadence instead.
        for (EventInstance instance : chaos.events().running()) {
            // Each running AbsoluteChaosEvent overwrites the random interval with its stored
            // "interval" seconds (60 if absent), so with several the last one in running() wins.
            if (EventRegistry.get(instance.eventId()) instanceof AbsoluteChaosEvent) {
                interval = Nbt.getInt(instance.data(), "interval", 60) * 20;
            }
        }

        data().ticksLeft = interval;
        data().interval = interval;
        data().setDirty();
        pending = null;
        syncTimer();
    }

    public void setTimer(int seconds) {
        // Clamped to at least one tick. The interval is raised when needed so the synced countdown
        // never exceeds it.
        int ticks = Math.max(1, seconds * 20);
        data().ticksLeft = ticks;
        data().interval = Math.max(ticks, data().interval);
        data().setDirty();
        pending = null;
        syncTimer();
    }

    public void skip() {
        // Lands one second past the roulette window, e.g. 5 roulette seconds gives 6 seconds, so
        // the roulette still plays before the event fires.
        setTimer(Math.max(1, ChaosConfig.common().rouletteSeconds + 1));
    }

    public void setPaused(boolean paused) {
        data().paused = paused;
        data().setDirty();
        syncTimer();
    }

    public void syncTimer() {
        ChaosNetworking.sendToAll(server(), timerPayload());
    }

    public void syncTimer(ServerPlayer player) {
        ChaosNetworking.send(player, timerPayload());
    }

    private TimerSyncPayload timerPayload() {
        // The countdown is clamped to zero (hiding the negative never-started value), and the
        // interval is never sent below 1.
        return new TimerSyncPayload(Math.max(0, data().ticksLeft), Math.max(1, data().interval),
                data().paused);
    }
}
