package net.telrelin.casino;

import static org.junit.jupiter.api.Assertions.*;

import net.chaoscore.ChaosCore;
import net.chaoscore.casino.CasinoSavedData;
import net.chaoscore.casino.CasinoStats;
import net.chaoscore.economy.Chips;
import net.chaoscore.entity.DiceSlimeEntity;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.telrelin.GameTest;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.client.screen.DealligerChoiceScreen;
import net.telrelin.entity.ChaosEntities;
import net.telrelin.network.DealligerChoicePayload;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The casino as the mod hooks it: slots at the Dealliger, its advancements, the dice slime. */
class CasinoTest extends GameTest {
    @BeforeEach
    void fresh() {
        input("/chaos pause", "/chaos stop all");
        // The console has no /clear or /advancement: each test starts from an empty inventory
        // and none of the casino advancements.
        player().getInventory().clearContent();
        for (String id : new String[] {"casino/dealliger", "casino/first_spin", "casino/jackpot", "mobs/six"})
            player().getAdvancements().revoke(ChaosAdvancements.holder(server(), id), "done");
        LINES.clear();
    }

    private static CasinoStats stats() {
        return CasinoSavedData.get(server()).stats(player().getUUID());
    }

    /** A Dealliger on a visit, with the player walked up to it (the console cannot walk). */
    private static Entity dealliger() {
        input("/chaos trigger dealliger_visit");
        for (Entity e : overworld().getAllEntities()) {
            if (e.getType() == ChaosEntities.DEALLIGER) {
                player().teleportTo(e.getX() + 2, e.getY(), e.getZ());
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
        assertInstanceOf(DealligerChoiceScreen.class, game.client().screen);
        input("click Play Slots");
        assertTrue(ChaosAdvancements.has(player(), "casino/dealliger"));
        assertTrue(ChaosAdvancements.has(player(), "casino/first_spin"));
        assertEquals(wagered + 10, stats().wagered);
        assertEquals(100 - 10 + stats().won - won, Chips.value(player()), "the bet taken, the win paid");
        input("key journal", "click Casino");
        assertTrue(printed("| Wagered: " + stats().wagered + " chips |"));
    }

    @Test
    void theJackpotAdvancementComesWithTheJackpotOnly() {
        int id = dealliger().getId();
        // Free spins (the console cannot give them) keep the player spinning until a jackpot.
        stats().freeSpins = 1_000_000;
        boolean jackpot = false;
        for (int i = 0; i < 20_000 && !jackpot; i++) {
            LINES.clear();
            PacketDistributor.sendToServer(new DealligerChoicePayload(id, DealligerChoicePayload.SLOTS));
            jackpot = printed("JACKPOT!");
            assertEquals(jackpot, ChaosAdvancements.has(player(), "casino/jackpot"));
        }
        assertTrue(jackpot);
        stats().freeSpins = 0;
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
