/*
 * Holds client-side copies of server state in static fields. Payload handlers overwrite them, and
 * tick() counts them down between syncs. Timer and active-event payloads mark the client
 * connected, and nothing advances before that or while the game is paused. Besides the event
 * timer, it keeps quest progress and waypoints keyed by id, timed visual effects (flash, shake,
 * blood moon) and the roulette spin, whose strip position is read through rouletteIndex. reset()
 * restores every field to its starting value.
 */
package net.telrelin.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telrelin.network.ActiveEventsPayload;
import net.telrelin.network.ClientEffectPayload;
import net.telrelin.network.EventEntry;
import net.telrelin.network.QuestProgressPayload;
import net.telrelin.network.RouletteStartPayload;
import net.telrelin.network.ScreenShakePayload;
import net.telrelin.network.TimerSyncPayload;
import net.telrelin.network.WaypointPayload;
import net.minecraft.client.Minecraft;

/** All synced world state the overlay reads from. Client-side only. */
public final class ClientState {
    private ClientState() {}

    public static boolean connected;
    public static int ticksLeft;
    /**
     * Starts at 1 and is clamped to at least 1 on every timer sync, so a zero or negative interval
     * from the server becomes 1.
     */
    public static int interval = 1;
    public static boolean paused;

    public static final List<ActiveEvent> ACTIVE = new ArrayList<>();
    public static final Map<String, QuestProgressPayload> QUESTS = new LinkedHashMap<>();
    public static final Map<String, WaypointPayload> WAYPOINTS = new LinkedHashMap<>();

    public static int bloodMoonTicks;
    /**
     * flashDuration starts at 1, so it is non-zero before the first flash.
     */
    public static int flashTicks, flashDuration = 1, flashColor;
    public static float shakeIntensity;
    public static int shakeTicks;

    /** Shuffled decoys shown during the spin, ending with the server-chosen result. */
    public static List<EventEntry> rouletteSequence = List.of();
    public static int rouletteDuration;
    /** Ticks since the spin started; negative when idle. */
    public static int rouletteAge = -1;

    public static final class ActiveEvent {
        public final EventEntry event;
        public final int totalTicks;
        /**
         * Counted down locally each tick between syncs; entries that reach zero are removed in
         * tick().
         */
        public int remainingTicks;

        ActiveEvent(EventEntry event, int remainingTicks, int totalTicks) {
            this.event = event;
            this.remainingTicks = remainingTicks;
            this.totalTicks = totalTicks;
        }
    }

    public static void reset() {
        connected = false;
        ticksLeft = 0;
        interval = 1;
        paused = false;
        ACTIVE.clear();
        QUESTS.clear();
        WAYPOINTS.clear();
        flashTicks = 0;
        shakeTicks = 0;
        bloodMoonTicks = 0;
        stopRoulette();
    }

    public static void onQuest(QuestProgressPayload payload) {
        // Keyed by event id, so a newer payload for the same event replaces the older one and
        // keeps its original insertion position.
        QUESTS.put(payload.eventId(), payload);
    }

    public static void onWaypoint(WaypointPayload payload) {
        if (payload.remove()) WAYPOINTS.remove(payload.id());
        else WAYPOINTS.put(payload.id(), payload);
    }

    public static void onEffect(ClientEffectPayload payload) {
        // Only the blood_moon effect is recognized. Any other effect name is ignored, and a repeat
        // payload restarts the countdown.
        if ("blood_moon".equals(payload.effect())) bloodMoonTicks = payload.ticks();
    }

    public static void onShake(ScreenShakePayload payload) {
        shakeIntensity = payload.intensity();
        shakeTicks = payload.ticks();
    }

    public static void onTimer(TimerSyncPayload payload) {
        connected = true;
        ticksLeft = payload.ticksLeft();
        interval = Math.max(1, payload.interval());
        paused = payload.paused();
    }

    public static boolean isActive(String id) {
        return ACTIVE.stream().anyMatch(a -> a.event.id().equals(id));
    }

    /**
     * Replaces the whole list instead of merging, then drops quest progress for every event that
     * is no longer active.
     */
    public static void onActive(ActiveEventsPayload payload) {
        connected = true;
        ACTIVE.clear();
        for (ActiveEventsPayload.Active a : payload.events()) {
            ACTIVE.add(new ActiveEvent(a.event(), a.remainingTicks(), a.totalTicks()));
        }
        QUESTS.keySet().removeIf(id -> ACTIVE.stream().noneMatch(a -> a.event.id().equals(id)));
    }

    public static void onRoulette(RouletteStartPayload payload) {
        List<EventEntry> sequence = new ArrayList<>();
        if (!payload.decoys().isEmpty()) {
            java.util.Random random = new java.util.Random();
            // Whole shuffled copies of the decoys are appended until at least MIN_SPIN_LENGTH
            // entries exist. With 5 decoys that takes five rounds, 25 entries, and adding the
            // result makes 26. With no decoys the strip holds only the result.
            while (sequence.size() < MIN_SPIN_LENGTH) {
                List<EventEntry> round = new ArrayList<>(payload.decoys());
                java.util.Collections.shuffle(round, random);
                sequence.addAll(round);
            }
        }
        sequence.add(payload.result());
        rouletteSequence = sequence;
        // Clamped to 1 because rouletteIndex divides by it; ticksLeft below still takes the raw
        // value.
        rouletteDuration = Math.max(1, payload.durationTicks());
        rouletteAge = 0;
        // The timer runs down with the spin.
        ticksLeft = payload.durationTicks();
    }

    public static void stopRoulette() {
        rouletteSequence = List.of();
        rouletteAge = -1;
    }

    public static boolean rouletteActive() {
        return rouletteAge >= 0 && !rouletteSequence.isEmpty();
    }

    /** Decelerating strip position for a partial tick — fast at first, settling on the result. */
    public static int rouletteIndex(float age) {
        // Cubic ease-out. With 26 entries and a duration of 100, age 50 gives t 0.5, eased 0.875
        // and index (int)(0.875 * 25) = 21. From age 100 on, t is capped at 1 and the index rests
        // on the last entry, the result. The small offset keeps float rounding from losing a whole
        // index.
        float t = Math.min(1f, age / rouletteDuration);
        float eased = 1f - (float) Math.pow(1f - t, 3);
        return Math.min(rouletteSequence.size() - 1, (int) (eased * (rouletteSequence.size() - 1) + 0.0001f));
    }

    /** Minimum number of decoys drawn before the result. */
    private static final int MIN_SPIN_LENGTH = 24;

    /**
     * A new flash replaces any flash already running. flashDuration keeps the starting length
     * while flashTicks counts down.
     */
    public static void flash(int color, int ticks) {
        flashColor = color;
        flashTicks = ticks;
        flashDuration = ticks;
    }

    public static void tick(boolean gamePaused) {
        if (!connected || gamePaused) return; // nothing advances while disconnected or paused
        // Only the event timer obeys the server's paused flag; flash, shake, active events and
        // roulette keep counting.
        if (!paused && ticksLeft > 0) {
            ticksLeft--;
            // Countdown sound on each of the last three seconds.
            if (ticksLeft > 0 && ticksLeft <= 60 && ticksLeft % 20 == 0) {
                // At ticksLeft 60, 40 and 20 this passes 3, 2 and 1. Reaching 0 plays nothing
                // because of the ticksLeft > 0 check.
                ClientEvents.playCountdown(Minecraft.getInstance(), ticksLeft / 20);
            }
        }
        if (flashTicks > 0) flashTicks--;
        for (ActiveEvent a : ACTIVE) if (a.remainingTicks > 0) a.remainingTicks--;
        // Removal comes after the decrement, so an event synced with 1 tick left disappears on the
        // next tick, and one synced with 0 is dropped at once.
        ACTIVE.removeIf(a -> a.remainingTicks <= 0);
        if (shakeTicks > 0) shakeTicks--;
        if (bloodMoonTicks > 0) bloodMoonTicks--;
        if (rouletteActive()) {
            rouletteAge++;
            // Clear three seconds after the spin has ended.
            if (rouletteAge > rouletteDuration + 60) stopRoulette();
        }
    }
}
