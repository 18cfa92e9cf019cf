package net.telrelin.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.client.ClientState;
import net.telrelin.data.HistoryEntry;
import net.telrelin.event.EventRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The countdown: roulette, firing by itself, the HUD sync and the wait while nobody is online. */
class EventSchedulerTest extends GameTest {
    @AfterEach
    void stopAll() {
        input("/chaos stop all");
        // The fired event may have killed the player: the respawn comes 20 ticks after a death.
        game.tick(25);
    }

    @Test
    void theTimerSpinsTheRouletteThenFiresItsResult() {
        input("/chaos resume", "/chaos timer set 5");
        game.tick(1);
        assertTrue(ClientState.rouletteActive());
        String result = ClientState.rouletteSequence.getLast().id();
        input("hud");
        assertTrue(printed("Rolling the next event..."));
        game.tick(100);
        List<HistoryEntry> history = ChaosServer.get().data().history;
        assertTrue(history.stream().anyMatch(entry -> entry.eventId().equals(result)), result);
        assertEquals(EventRegistry.find(result).displayName().getString(), game.client().gui.title.getString());
        // A new interval of 5 to 10 minutes is drawn (absolute chaos pins its own) and reaches the HUD.
        int left = ChaosServer.get().data().ticksLeft;
        assertTrue(left >= 300 * 20 - 2 && left <= 600 * 20 || result.equals("telrelin:absolute_chaos"), "interval " + left);
        assertEquals(left, ClientState.ticksLeft, 1);
    }

    @Test
    void theCountdownWaitsWhileNobodyIsOnline() {
        input("/chaos resume", "/chaos timer set 100", "logout", "wait 200", "login", "/chaos timer");
        assertTrue(printed("Next event in 1:40"));
        game.tick(20);
        input("/chaos timer");
        assertTrue(printed("Next event in 1:39"));
    }
}
