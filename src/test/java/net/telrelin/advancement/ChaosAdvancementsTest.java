package net.telrelin.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import host.Host;
import net.telrelin.GameTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Advancements granted by events and kills, and kept in the world folder. */
class ChaosAdvancementsTest extends GameTest {
    @AfterEach
    void stopAll() {
        input("/chaos stop all");
    }

    @Test
    void anEventGrantsTheRootOnceAndItIsSaved() throws Exception {
        input("/chaos pause", "/chaos trigger speed");
        assertTrue(ChaosAdvancements.has(player(), ChaosAdvancements.ROOT));
        game.restart();
        String saved = Files.readString(Host.gameDir().resolve("world/advancements/" + player().getUUID() + ".json"));
        assertTrue(saved.contains("telrelin:root"), saved);
        assertTrue(ChaosAdvancements.has(player(), ChaosAdvancements.ROOT));
        LINES.clear();
        input("/chaos trigger haste");
        assertFalse(printed("[advancement] Dev: Broken Mayhem"));
    }

    @Test
    void killingAPinataGrantsItsAdvancement() {
        input("/chaos trigger pinata", "/give minecraft:diamond_sword");
        for (int hit = 0; hit < 6 && !printed("[death] Piñata"); hit++) {
            input("attack pinata");
            game.tick(11);
        }
        assertTrue(printed("[advancement] Dev: Piñata Party"));
        assertTrue(ChaosAdvancements.has(player(), ChaosAdvancements.PINATA));
    }
}
