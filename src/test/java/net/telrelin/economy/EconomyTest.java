package net.telrelin.economy;

import static org.junit.jupiter.api.Assertions.*;

import net.chaoscore.economy.Chips;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.entity.ChaosEntities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Chips earned: surviving events, chips dropped by event mobs, chip advancements. */
class EconomyTest extends GameTest {
    @BeforeEach
    void fresh() {
        input("/chaos pause", "/chaos stop all");
        // The console has no /clear: each test starts with an empty inventory.
        player().getInventory().clearContent();
        LINES.clear();
    }

    /** Ticks until no event runs (at most ten minutes). */
    private static void tickUntilOver() {
        for (int i = 0; i < 600 && !ChaosServer.get().events().running().isEmpty(); i++) game.tick(20);
        assertTrue(ChaosServer.get().events().running().isEmpty());
    }

    @Test
    void survivingANegativeEventPaysTheTierRewardAndAPositiveOrStoppedOneNothing() {
        input("/chaos trigger slowness", "/chaos trigger speed", "/chaos trigger weakness", "/chaos stop weakness");
        tickUntilOver();
        assertEquals(1, Chips.value(player()));
        assertEquals(1, LINES.stream().filter(l -> l.contains("(survived)")).count());
        assertTrue(printed("[actionbar] Dev: +1 chips (survived)"));
    }

    @Test
    void noSurvivalRewardAfterADeathDuringTheEvent() {
        input("/chaos trigger slowness");
        // The console cannot kill the player (who respawns by himself).
        player().hurt(player().damageSources().genericKill(), Float.MAX_VALUE);
        assertTrue(printed("[death] Dev"));
        tickUntilOver();
        assertEquals(0, Chips.value(player()));
        assertFalse(printed("(survived)"));
    }

    @Test
    void theGoldenGoblinOfAnEventDropsChipsAndIngots() {
        input("/chaos trigger golden_goblin");
        Entity goblin = null;
        for (Entity e : overworld().getAllEntities()) if (e.getType() == ChaosEntities.GOBLIN) goblin = e;
        for (int i = 0; i < 40 && goblin.isAlive(); i++) {
            input("attack goblin");
            game.tick(10);
        }
        assertFalse(goblin.isAlive());
        long chips = 0, ingots = 0;
        for (Entity e : overworld().getAllEntities()) {
            if (!(e instanceof ItemEntity item) || e.isRemoved() || e.distanceTo(goblin) > 2) continue;
            chips += Chips.faceValue(item.getItem()) * item.getItem().getCount();
            if (item.getItem().is(Items.GOLD_INGOT)) ingots += item.getItem().getCount();
        }
        // 25 chips from the event, and one more when the 4% drop of any monster rolls.
        assertTrue(chips == 25 || chips == 26, "chips " + chips);
        assertTrue(ingots >= 2 && ingots <= 4, "ingots " + ingots);
    }

    @Test
    void firstChipAndRichAdvancements() {
        // The console has no /advancement: start from a player who has neither.
        for (String id : new String[] {"chips/first_chip", "chips/rich"})
            player().getAdvancements().revoke(ChaosAdvancements.holder(server(), id), "done");
        input("/give chaoscore:chip_100 9", "wait 40");
        assertTrue(ChaosAdvancements.has(player(), "chips/first_chip"));
        assertFalse(ChaosAdvancements.has(player(), "chips/rich"));
        input("/give chaoscore:chip_100 1", "wait 40");
        assertTrue(printed("[advancement] Dev: High Roller"));
        assertTrue(ChaosAdvancements.has(player(), "chips/rich"));
    }
}
