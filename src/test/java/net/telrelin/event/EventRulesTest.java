package net.telrelin.event;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.chaoscore.economy.Chips;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.active.ActiveEventManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules every event rests on: its parameters, when it may start, and how it ends. */
class EventRulesTest extends GameTest {
    @AfterEach
    void stopAll() throws Exception {
        if (saved != null) slownessSeconds(null, null);
        input("/chaos stop all");
        player().removeAllEffects();
    }

    /** Sets slowness's seconds range in events.json and reloads it; null puts the file back. */
    private static void slownessSeconds(Double min, Double max) throws Exception {
        Path file = configFile("events.json");
        if (saved == null) saved = Files.readString(file);
        JsonObject json = JsonParser.parseString(saved).getAsJsonObject();
        JsonObject params = json.getAsJsonObject("telrelin:slowness").getAsJsonObject("params");
        if (min != null) {
            params.addProperty("min_seconds", min);
            params.addProperty("max_seconds", max);
        }
        Files.writeString(file, json.toString());
        input("/chaos reload");
    }

    private static String saved;

    @Test
    void paramsComeFromEventsJsonRoundedAndAnInvertedRangeStartsNothing() throws Exception {
        slownessSeconds(2.4, 2.4);
        input("/chaos trigger slowness");
        assertEquals(40, running("slowness").totalTicks(), "2.4 s rounds to 2 s");
        assertEquals(40, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        input("/chaos stop all");

        slownessSeconds(5.0, 2.0);
        LINES.clear();
        input("/chaos trigger slowness");
        assertNull(running("slowness"));
        assertFalse(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(printed("[broadcast] [Basic] Slowness"));
    }

    @Test
    void expiryPaysTheSurvivalRewardAndAStopDoesNot() throws Exception {
        slownessSeconds(1.0, 1.0);
        long chips = Chips.value(player());
        input("/chaos trigger slowness");
        game.tick(21);
        assertNull(running("slowness"));
        assertEquals(chips + 1, Chips.value(player()), "basic survival reward");

        input("/chaos trigger slowness", "/chaos stop slowness");
        game.tick(21);
        assertEquals(chips + 1, Chips.value(player()), "no reward after a stop");
    }

    @Test
    void anEventSharingATagOrIdWithARunningOneIsRefused() {
        input("/chaos trigger giant", "/chaos trigger shrink", "/chaos trigger giant");
        assertTrue(printed("[error] Dev: Shrink cannot run right now."));
        assertTrue(printed("[error] Dev: Giant cannot run right now."));
        assertNull(running("shrink"));
        assertEquals(1, ChaosServer.get().events().running().size());
        input("/chaos stop giant", "/chaos trigger shrink");
        assertNotNull(running("shrink"));
    }

    @Test
    void canStartNeedsATargetAndTheEventsOwnCondition() {
        ActiveEventManager events = ChaosServer.get().events();
        ChaosEvent zone = EventRegistry.find("hell_zone");
        assertFalse(events.canStart(zone, List.of()));
        assertTrue(events.canStart(zone, List.of(player())));
        // The console cannot change dimension: a zone needs a target in the overworld.
        player().teleportTo(server().getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        try {
            assertFalse(events.canStart(zone, List.of(player())));
        } finally {
            player().teleportTo(overworld(), 0.5, 64, 0.5, 0, 0);
        }
    }
}
