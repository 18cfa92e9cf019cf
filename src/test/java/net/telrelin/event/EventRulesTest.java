/*
 * Checks when the event manager admits an event. A second event is refused while a running one
 * shares its id or a tag. canStart needs a target list that is not empty, and a zone needs its
 * target in the overworld. Every test ends by stopping all events so none carries over into the
 * next.
 */
package net.telrelin.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.world.level.Level;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.active.ActiveEventManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules every event rests on: when it may start (its parameters: ChaosConfigTest; its end: EconomyTest). */
class EventRulesTest extends GameTest {
    @AfterEach
    void stopAll() {
        input("/chaos stop all");
    }

    @Test
    void anEventSharingATagOrIdWithARunningOneIsRefused() {
        // Shrink is refused because of giant, and the second giant because of its own id;
        // afterwards only the first giant runs.
        input("/chaos trigger giant", "/chaos trigger shrink", "/chaos trigger giant");
        assertTrue(printed("[error] Dev: Shrink cannot run right now."));
        assertTrue(printed("[error] Dev: Giant cannot run right now."));
        assertNull(running("shrink"));
        assertEquals(1, ChaosServer.get().events().running().size());
        // Once giant stops, the same shrink trigger is accepted.
        input("/chaos stop giant", "/chaos trigger shrink");
        assertNotNull(running("shrink"));
    }

    @Test
    void canStartNeedsATargetAndTheEventsOwnCondition() {
        ActiveEventManager events = ChaosServer.get().events();
        ChaosEvent zone = EventRegistry.find("hell_zone");
        // An empty target list is refused even for a valid event.
        assertFalse(events.canStart(zone, List.of()));
        assertTrue(events.canStart(zone, List.of(player())));
        // The console cannot change dimension: a zone needs a target in the overworld.
        player().teleportTo(server().getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        // The finally block brings the player back to the overworld even when the assertion fails,
        // so later tests do not start in the nether.
        try {
            assertFalse(events.canStart(zone, List.of(player())));
        } finally {
            player().teleportTo(overworld(), 0.5, 64, 0.5, 0, 0);
        }
    }
}
