/*
 * Writes common.json and events.json into the config directory, reloads through the console and
 * checks what the mod writes back and how the countdown, the event list, the world borders and the
 * choice of event targets follow. Each test pauses the countdown first; afterwards it stops all
 * events, deletes both files and reloads, so every test starts from defaults.
 */
package net.telrelin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.stream.Collectors;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.telrelin.GameTest;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The config files as an operator edits them and reloads: clamping, event settings, the border and the AFK rule. */
class ChaosConfigTest extends GameTest {
    /**
     * Creates the config directory if needed, writes the whole file and reloads at once, so the
     * caller's next step already sees the new settings.
     */
    private static void write(String name, String json) throws Exception {
        Files.createDirectories(configFile(name).getParent());
        Files.writeString(configFile(name), json);
        input("/chaos reload");
    }

    @BeforeEach
    void pause() {
        input("/chaos pause");
    }

    @AfterEach
    void defaults() throws Exception {
        input("/chaos stop all");
        Files.deleteIfExists(configFile("common.json"));
        Files.deleteIfExists(configFile("events.json"));
        input("/chaos reload");
    }

    @Test
    void aBadCommonJsonIsClampedAndWrittenBack() throws Exception {
        // Every value here is out of range or invalid; the file read back shows both intervals at
        // 10, the roulette capped at 9, the chance capped at 1.0, antiRepeat floored at 0,
        // historySize raised to 10, the negative weight set to 0, an unknown difficulty turned to
        // normal, the border size raised to 10000 and the centre capped at 2.9e7.
        write("common.json", "{\"minIntervalSeconds\": 1, \"maxIntervalSeconds\": 5, \"rouletteSeconds\": 99, \"positiveChance\": 7,"
                + " \"antiRepeat\": -3, \"historySize\": 1, \"tierWeights\": {\"basic\": -2}, \"difficulty\": \"insane\","
                + " \"border\": {\"overworldSize\": 5, \"centerX\": 1e12}}");
        JsonObject saved = JsonParser.parseString(Files.readString(configFile("common.json"))).getAsJsonObject();
        assertEquals(10, saved.get("minIntervalSeconds").getAsInt());
        assertEquals(10, saved.get("maxIntervalSeconds").getAsInt());
        assertEquals(9, saved.get("rouletteSeconds").getAsInt());
        assertEquals(1.0, saved.get("positiveChance").getAsDouble());
        assertEquals(0, saved.get("antiRepeat").getAsInt());
        assertEquals(10, saved.get("historySize").getAsInt());
        assertEquals(0.0, saved.getAsJsonObject("tierWeights").get("basic").getAsDouble());
        // rare was absent from the file, so it is written back with its default weight 25 beside
        // the clamped basic weight.
        assertEquals(25.0, saved.getAsJsonObject("tierWeights").get("rare").getAsDouble());
        assertEquals("normal", saved.get("difficulty").getAsString());
        assertEquals(10000, saved.getAsJsonObject("border").get("overworldSize").getAsDouble());
        assertEquals(2.9e7, saved.getAsJsonObject("border").get("centerX").getAsDouble());
        // The clamped roulette is used at once: a skip lands one second before it.
        input("/chaos skip", "/chaos timer");
        assertTrue(printed("Next event in 0:10"));
    }

    @Test
    void anUnreadableFileKeepsTheLastGoodConfigAndTheFile() throws Exception {
        // The truncated JSON cannot be parsed: the file stays exactly as written, and the skip
        // still lands at 0:06, as with the default 5 second roulette, so the previous config
        // remains in use.
        write("common.json", "{ \"rouletteSeconds\": ");
        assertEquals("{ \"rouletteSeconds\": ", Files.readString(configFile("common.json")));
        input("/chaos skip", "/chaos timer");
        assertTrue(printed("Next event in 0:06"));
    }

    @Test
    void eventsJsonSetsParamsAndWeightsDropsUnknownParamsAndAnInvertedRangeStartsNothing() throws Exception {
        // speed gets weight 2.5, a fixed 7 second duration and an unknown colour param; slowness
        // gets a minimum above its maximum.
        write("events.json", "{\"telrelin:speed\": {\"weight\": 2.5, \"params\": {\"min_seconds\": 7, \"max_seconds\": 7, \"colour\": 3}},"
                + " \"telrelin:slowness\": {\"params\": {\"min_seconds\": 5, \"max_seconds\": 2}}}");
        input("/chaos list basic", "/chaos trigger speed", "/chaos trigger slowness", "/chaos active");
        assertTrue(printed("(speed, Basic, Positive, w=2.5)"));
        assertTrue(printed("[chat] Dev: - Speed 0:07"));
        // 7 seconds at 20 ticks a second gives the 140 tick effect duration.
        assertEquals(140, player().getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertTrue(running("slowness") == null && !player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        JsonObject params = JsonParser.parseString(Files.readString(configFile("events.json"))).getAsJsonObject()
                .getAsJsonObject("telrelin:speed").getAsJsonObject("params");
        // The reload rewrites the file: the unknown colour is dropped and params not given, such
        // as min_amplifier, are filled in with defaults.
        assertFalse(params.has("colour"));
        assertEquals(0, params.get("min_amplifier").getAsInt());
    }

    @Test
    void disabledEventsAreListedButNeverRolled() throws Exception {
        // Builds one JSON object that disables each mythic event, taking the ids from the registry
        // so the list always covers every one of them.
        write("events.json", EventRegistry.byTier(Tier.MYTHIC).stream().map(e -> "\"" + e.id() + "\": {\"enabled\": false}")
                .collect(Collectors.joining(",", "{", "}")));
        input("/chaos list mythic", "/chaos roll mythic");
        assertEquals(EventRegistry.byTier(Tier.MYTHIC).size(), LINES.stream().filter(line -> line.endsWith(" [disabled]")).count());
        assertTrue(printed("[error] Dev: No event could be started."));
    }

    @Test
    void theBorderComesFromTheConfigAtTheFirstStartOnlyUnlessAskedEveryTime() throws Exception {
        // Before any file is written the borders are 20000, 2500 and 20000; with applyOnce at its
        // default the 30000 written next is ignored after the restart, since the border was
        // already set at the first start.
        assertEquals(20000, overworld().getWorldBorder().getSize());
        assertEquals(2500, server().getLevel(Level.NETHER).getWorldBorder().getSize());
        assertEquals(20000, server().getLevel(Level.END).getWorldBorder().getSize());
        write("common.json", "{\"border\": {\"overworldSize\": 30000}}");
        game.restart();
        assertEquals(20000, overworld().getWorldBorder().getSize());
        // With applyOnce false the config is applied at every start; the nether follows the
        // overworld at one eighth, so 30000 gives 3750 and a centre of 800 gives 100.
        write("common.json", "{\"border\": {\"applyOnce\": false, \"overworldSize\": 30000, \"endSize\": 4000, \"centerX\": 800}}");
        game.restart();
        assertEquals(30000, overworld().getWorldBorder().getSize());
        WorldBorder nether = server().getLevel(Level.NETHER).getWorldBorder();
        assertEquals(3750, nether.getSize());
        assertEquals(100, nether.getCenterX());
        assertEquals(4000, server().getLevel(Level.END).getWorldBorder().getSize());
    }

    @Test
    void idlePlayersAreLeftOutOfEvents() throws Exception {
        // With afkSeconds at 2, 60 ticks without moving leave the player idle, so speed starts for
        // no one; after the teleport and 20 ticks he counts as active again.
        write("common.json", "{\"afkSeconds\": 2}");
        game.tick(60);
        input("/chaos trigger speed");
        assertTrue(printed("Started Speed for 0 player(s)."));
        assertFalse(player().hasEffect(MobEffects.MOVEMENT_SPEED));
        input("/tp 5.5 64 5.5", "wait 20");
        input("/chaos trigger glowing");
        assertTrue(printed("Started Glowing for 1 player(s)."));
    }
}
