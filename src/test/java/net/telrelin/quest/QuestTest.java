/*
 * Triggers quests with chaos commands and checks their outcome through the printed chat, the
 * client's quest state, the chip count and the loot in the inventory. The math quiz is solved by
 * reading its problem from the output. The other tests let it time out, stop it, take the safe
 * gamble, and leave wave mobs behind in the overworld. After each test every event is stopped and
 * the effects and inventory are cleared, so chip and loot counts start at zero.
 */
package net.telrelin.quest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.chaoscore.economy.Chips;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.telrelin.GameTest;
import net.telrelin.client.ClientState;
import net.telrelin.client.screen.GambleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Quests: answered in chat, timed out, stopped, and the gamble offer with its screen. */
class QuestTest extends GameTest {
    /**
     * Captures a, b and c of "a × b + c"; for 7 × 6 + 5 the answer is 47.
     */
    private static final Pattern PROBLEM = Pattern.compile("Quick math: (\\d+) × (\\d+) \\+ (\\d+) = \\?");

    @AfterEach
    void cleanUp() {
        input("/chaos stop all");
        player().removeAllEffects();
        player().getInventory().clearContent();
    }

    static int questState() {
        // The client's copy of the quiz, which is 0 while open and 1 once completed, as the
        // assertions below show.
        return ClientState.QUESTS.get("telrelin:math_quiz").state();
    }

    /** Items other than chips in the inventory. */
    static long loot() {
        // Counts every non-empty stack whose chip face value is 0 and sums the stack sizes, so
        // chips never count as loot.
        return player().getInventory().items.stream().filter(s -> !s.isEmpty() && Chips.faceValue(s) == 0)
                .mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void mathQuizAnsweredInChatCompletesOnce() {
        input("/chaos trigger math_quiz");
        // The first output line holding the problem; orElseThrow fails the test if none was
        // printed.
        Matcher m = LINES.stream().map(PROBLEM::matcher).filter(Matcher::find).findFirst().orElseThrow();
        String answer = String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)));
        assertEquals(0, questState());

        input("1");
        assertTrue(printed("[chat] Dev: Wrong answer!"));
        assertEquals(0, questState());

        input(answer);
        assertTrue(printed("[chat] Dev: Quest complete: Math Quiz"));
        assertEquals(1, questState());
        assertEquals(15, Chips.value(player()), "the rare quest reward");
        long loot = loot();
        assertTrue(loot > 0);

        // A second correct answer pays nothing more: the chips stay at 15 and the loot count is
        // unchanged.
        input(answer);
        assertEquals(15, Chips.value(player()));
        assertEquals(loot, loot());
        game.tick(1);
        assertNull(running("math_quiz"), "everyone is done, so the quest ends");
    }

    @Test
    void questNotDoneInTimeFailsAndPunishes() {
        input("/chaos trigger math_quiz");
        // 45 seconds at 20 ticks each gives 900 ticks.
        assertEquals(45 * 20, running("math_quiz").totalTicks());
        game.tick(45 * 20);
        assertNull(running("math_quiz"));
        assertTrue(printed("[chat] Dev: Quest failed: Math Quiz"));
        assertNull(ClientState.QUESTS.get("telrelin:math_quiz"), "gone from the HUD");
        // Amplifier 1 is level II; the hunger lasts 1200 ticks, one minute.
        assertEquals(1, player().getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(1, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(1200, player().getEffect(MobEffects.HUNGER).getDuration());
    }

    @Test
    void aStoppedQuestNeitherRewardsNorPunishes() {
        input("/chaos trigger math_quiz", "/chaos stop math_quiz");
        assertFalse(printed("Quest failed") || printed("Quest complete"));
        assertTrue(player().getActiveEffects().isEmpty());
        // Neither chips nor loot were given, so the sum of both is 0.
        assertEquals(0, Chips.value(player()) + loot());
    }

    @Test
    void gambleOfferOpensTheScreenAndTheSafeChoiceIsPaid() {
        input("/chaos trigger gamble");
        GambleScreen screen = assertInstanceOf(GambleScreen.class, game.client().screen);
        assertTrue(printed("Take the safe reward, or risk it for a jackpot."));

        input("click Play Safe");
        // The gamble screen is closed or replaced once a choice is made.
        assertNotSame(screen, game.client().screen);
        assertTrue(printed("[chat] Dev: Quest complete: Gamble"));
        assertTrue(loot() > 0, "the safe loot");
        assertEquals(0, Chips.value(player()), "the gamble pays no chips");
    }

    @Test
    void aWaveIsNotClearedByLeavingItsMobsInAnotherDimension() {
        input("/chaos trigger wave_defense", "wait 20");
        // The console cannot change dimension.
        player().teleportTo(server().getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        try {
            input("wait 40");
            // Progress stays at 0 while the wave's mobs are left alive in the overworld.
            assertEquals(0, ClientState.QUESTS.get("telrelin:wave_defense").progress());
        } finally {
            // Returns to the overworld even when the check fails, so later tests start there.
            player().teleportTo(overworld(), 0.5, 64, 0.5, 0, 0);
        }
    }
}
