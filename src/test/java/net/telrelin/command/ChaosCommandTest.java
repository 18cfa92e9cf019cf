/*
 * Types each /chaos subcommand into the console as the operator test player and checks the chat
 * and error lines, the effects given and the saved chaos state. Before each test the countdown is
 * paused and the captured lines cleared. Afterwards every event is stopped and 25 ticks pass, so a
 * player killed by a rolled event has respawned before the next test.
 */
package net.telrelin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every /chaos subcommand as an operator types it, with its errors. */
class ChaosCommandTest extends GameTest {
    @BeforeEach
    void pause() {
        input("/chaos pause");
        LINES.clear();
    }

    @AfterEach
    void stopAll() {
        input("/chaos stop all");
        // A rolled event may have killed the player: the respawn comes 20 ticks after a death.
        game.tick(25);
    }

    @Test
    void listShowsATiersEventsAndRejectsAnUnknownTier() {
        input("/chaos list mythic");
        // Each listed event is one chat line beginning "- ", so the count must equal the
        // registry's mythic events, and every such line must carry the Mythic tier name.
        long lines = LINES.stream().filter(line -> line.startsWith("[chat] Dev: - ")).count();
        assertEquals(EventRegistry.byTier(Tier.MYTHIC).size(), lines);
        assertEquals(lines, LINES.stream().filter(line -> line.contains(", Mythic, ")).count());
        assertTrue(printed("[chat] Dev: " + lines + " events."));
        input("/chaos list legendary");
        assertTrue(printed("[error] Dev: Unknown tier: legendary"));
    }

    @Test
    void triggerStartsAnEventForAllOrTheNamedPlayersAndRefusesAnUnknownOne() {
        input("/chaos trigger speed");
        assertTrue(player().hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(printed("Started Speed for 1 player(s)."));
        input("/chaos trigger nothing_at_all");
        assertTrue(printed("[error] Dev: Unknown event: nothing_at_all"));
        input("/chaos trigger glowing Dev");
        assertTrue(player().hasEffect(MobEffects.GLOWING));
    }

    @Test
    void rollStartsAnEventOfTheGivenTier() {
        // The history size is read first, so the roll is proved by exactly one new entry, whose
        // tier is stored in lower case.
        int before = ChaosServer.get().data().history.size();
        input("/chaos roll basic");
        assertEquals(before + 1, ChaosServer.get().data().history.size());
        assertEquals("basic", ChaosServer.get().data().history.getLast().tier());
        input("/chaos roll legendary");
        assertTrue(printed("[error] Dev: Unknown tier: legendary"));
    }

    @Test
    void timerPauseResumeAndSkipDriveTheCountdown() {
        input("/chaos timer set 100");
        // The countdown was set to 100 seconds while paused, so 40 ticks leave it at 1:40; after
        // resuming, 20 ticks (one second) bring it to 1:39.
        game.tick(40);
        input("/chaos timer");
        assertTrue(printed("Next event in 1:40 (paused)"));
        input("/chaos resume");
        game.tick(20);
        input("/chaos timer");
        assertTrue(printed("Next event in 1:39"));
        // Skipping lands one second before the 5 second roulette.
        input("/chaos skip", "/chaos timer");
        assertTrue(printed("Next event in 0:06"));
        input("/chaos timer set 0");
        // The timer argument has a minimum of 1, so 0 is refused by the argument parser itself.
        assertTrue(printed("[error] Dev: Integer must not be less than 1"));
    }

    @Test
    void activeAndStopListAndEndRunningEvents() {
        input("/chaos trigger speed", "/chaos trigger glowing", "/chaos active");
        assertTrue(printed("[chat] Dev: - Speed "));
        assertTrue(printed("[chat] Dev: - Glowing "));
        input("/chaos stop speed");
        assertTrue(printed("Stopped 1 event(s)."));
        assertFalse(player().hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(player().hasEffect(MobEffects.GLOWING));
        // The commands run in order: after stop all, active finds nothing running, and stopping an
        // unknown id is an error.
        input("/chaos stop all", "/chaos active", "/chaos stop nothing_at_all");
        assertFalse(player().hasEffect(MobEffects.GLOWING));
        assertTrue(printed("No events are running."));
        assertTrue(printed("[error] Dev: Unknown event: nothing_at_all"));
    }

    @Test
    void historyListsTheNewestFirstWithTierTotals() {
        input("/chaos trigger speed", "/chaos trigger glowing");
        LINES.clear();
        input("/chaos history 2");
        // Asking for two entries prints three lines: Glowing, the newer, then Speed, then the
        // per-tier totals.
        assertEquals(3, LINES.size());
        assertTrue(LINES.get(0).contains("Glowing") && LINES.get(1).contains("Speed"), LINES.toString());
        assertTrue(LINES.get(2).matches(".*Events per tier: Basic: \\d+ Rare: \\d+ Epic: \\d+ Mythic: \\d+"), LINES.get(2));
    }

    @Test
    void borderSetChangesOneLevelAndResetRestoresTheConfig() {
        input("/chaos border set minecraft:the_nether 100");
        // Only the nether border changes; reset brings back 2500, its configured size, and an
        // unknown dimension id gives an error and leaves it at 2500.
        assertEquals(100, server().getLevel(Level.NETHER).getWorldBorder().getSize());
        input("/chaos border reset");
        assertEquals(2500, server().getLevel(Level.NETHER).getWorldBorder().getSize());
        input("/chaos border set minecraft:nowhere 100");
        assertTrue(printed("[error] Dev: "));
        assertEquals(2500, server().getLevel(Level.NETHER).getWorldBorder().getSize());
    }

    @Test
    void nonOperatorsAndAStoppedChaosStateAreRefused() {
        // The console has no /deop: the operator level is taken away and given back directly.
        server().getPlayerList().setOp(player().getUUID(), 0);
        input("/chaos list");
        // The op level is given back before any assertion, so a failing check cannot leave later
        // tests without operator rights; with level 0 the /chaos command was not found at all.
        server().getPlayerList().setOp(player().getUUID(), 4);
        assertTrue(printed("[error] Dev: Unknown command"));
        assertFalse(printed("events."));
        // The chaos state stops only with the server; it is stopped alone here.
        ChaosServer.stop();
        try {
            // With the chaos state stopped, timer reports it is not running while reload still
            // succeeds.
            input("/chaos timer", "/chaos reload");
            assertTrue(printed("[error] Dev: Broken Mayhem is not running"));
            assertTrue(printed("Config reloaded."));
        } finally {
            // Restarting in finally keeps the chaos state running on the same server for the tests
            // that follow.
            ChaosServer.start(server());
        }
    }
}
