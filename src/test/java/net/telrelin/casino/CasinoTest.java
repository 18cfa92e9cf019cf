package net.telrelin.casino;

import static org.junit.jupiter.api.Assertions.*;

import net.chaoscore.ChaosCore;
import net.chaoscore.casino.CasinoSavedData;
import net.chaoscore.casino.CasinoStats;
import net.chaoscore.economy.Chips;
import net.chaoscore.entity.DiceSlimeEntity;
import net.minecraft.world.entity.Entity;
import net.telrelin.GameTest;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.client.screen.DealligerChoiceScreen;
import net.telrelin.entity.ChaosEntities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The casino as the mod hooks it: the Dealliger visit and its slots, the casino boosts, the advancements, the dice slime. */
class CasinoTest extends GameTest {
    @BeforeEach
    void fresh() {
        input("/chaos pause", "/chaos stop all");
        // The console has no /clear, /advancement or /kill: each test starts from an empty inventory,
        // none of the casino advancements and no Dealliger (a visit comes only where none is).
        player().getInventory().clearContent();
        overworld().getAllEntities().forEach(e -> { if (e.getType() == ChaosEntities.DEALLIGER) e.discard(); });
        for (String id : new String[] {"casino/dealliger", "casino/first_spin", "casino/jackpot", "mobs/six"})
            player().getAdvancements().revoke(ChaosAdvancements.holder(server(), id), "done");
        stats().freeSpins = 0;
        LINES.clear();
    }

    private static CasinoStats stats() {
        return CasinoSavedData.get(server()).stats(player().getUUID());
    }

    /** A Dealliger on a visit, with the player moved up to it. */
    private static Entity dealliger() {
        input("/chaos trigger dealliger_visit");
        for (Entity e : overworld().getAllEntities()) {
            if (e.getType() == ChaosEntities.DEALLIGER && e.isAlive()) {
                input("/tp " + (e.getX() + 2) + " " + e.getY() + " " + e.getZ());
                return e;
            }
        }
        return fail("no Dealliger came");
    }

    @Test
    void slotsAtTheDealligerTakeTheBetAndRecordTheSpin() {
        input("/give chaoscore:chip_100 1");
        dealliger();
        long wagered = stats().wagered, won = stats().won;
        input("wait 1", "interact dealliger");
        assertTrue(printed("[chat] Dev: A Dealliger has come to trade!"));
        assertInstanceOf(DealligerChoiceScreen.class, game.client().screen);
        input("click Play Slots");
        assertTrue(ChaosAdvancements.has(player(), "casino/dealliger"));
        assertTrue(ChaosAdvancements.has(player(), "casino/first_spin"));
        assertEquals(wagered + 10, stats().wagered);
        assertEquals(100 - 10 + stats().won - won, Chips.value(player()), "the bet taken, the win paid");
        input("key journal", "click Casino");
        assertTrue(printed("| Wagered: " + stats().wagered + " chips |"));
        assertTrue(printed("| Roulette: 0 plays |"));
    }

    @Test
    void luckyHourRaisesThePairPayout() {
        input("/give chaoscore:chip_100 10");
        dealliger();
        input("/chaos trigger lucky_hour", "wait 1");
        String pair = null;
        for (int spin = 0; spin < 60 && pair == null; spin++) {
            LINES.clear();
            input("interact dealliger", "click Play Slots");
            // Two alike of three symbols, not three.
            pair = LINES.stream().filter(l -> l.matches(".*Slots: (\\w+ )?(\\w+) (\\w+ )?\\2\\b.*") && !l.matches(".*Slots: (\\w+) \\1 \\1.*"))
                    .findFirst().orElse(null);
        }
        assertNotNull(pair, "a pair within 60 spins");
        assertTrue(pair.endsWith(" +30"), "a pair pays 2 x 10 x 1.5: " + pair);
    }

    @Test
    void theJackpotAdvancementComesWithTheJackpotOnly() {
        dealliger();
        input("wait 1");
        // Free spins (the console cannot give them) keep the player spinning until a jackpot.
        stats().freeSpins = 1_000_000;
        boolean jackpot = false;
        for (int i = 0; i < 20_000 && !jackpot; i++) {
            LINES.clear();
            input("interact dealliger", "click Play Slots");
            jackpot = printed("JACKPOT!");
            assertEquals(jackpot, ChaosAdvancements.has(player(), "casino/jackpot"));
        }
        assertTrue(jackpot);
    }

    @Test
    void aDiceSlimeRollOfSixGrantsSix() {
        // The console cannot summon: a dice slime next to the player.
        DiceSlimeEntity die = ChaosCore.DICE_SLIME.create(overworld());
        die.moveTo(player().getX() + 1, player().getY(), player().getZ(), 0, 0);
        overworld().addFreshEntity(die);
        boolean six = false;
        for (int i = 0; i < 500 && !six; i++) {
            LINES.clear();
            input("attack dice_slime");
            assertTrue(printed("The dice slime rolls a "));
            six = printed("The dice slime rolls a 6");
            assertEquals(six, ChaosAdvancements.has(player(), "mobs/six"));
        }
        assertTrue(six);
        die.discard();
    }
}
