package net.telrelin.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.telrelin.GameTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Advancements for the events a player takes part in, with the tiers seen kept across a restart (others: where their jobs are tested). */
class ChaosAdvancementsTest extends GameTest {
    @AfterEach
    void stopAll() {
        input("/chaos stop all");
    }

    @Test
    void theFirstEventGrantsTheRootAndAMythicOneAfterTheOtherTiersGrantsMythAndAllTiers() {
        input("/chaos pause", "/chaos trigger speed");
        assertTrue(ChaosAdvancements.has(player(), ChaosAdvancements.ROOT));
        input("/chaos trigger iron_guardian", "/chaos trigger legendary_item");
        assertFalse(ChaosAdvancements.has(player(), ChaosAdvancements.ALL_TIERS));
        game.restart();
        input("/chaos trigger death_arena");
        assertTrue(ChaosAdvancements.has(player(), ChaosAdvancements.MYTH));
        assertTrue(ChaosAdvancements.has(player(), ChaosAdvancements.ALL_TIERS));
    }
}
