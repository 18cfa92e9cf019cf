/*
 * Restarts the game and logs the player out and in to check what is kept: the countdown, the
 * history and running events with their remaining ticks, the mobs an event spawned, and how an
 * event that ended while the player was offline is undone when he logs in. Each test ends by
 * stopping all events.
 */
package net.telrelin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.entity.duck.DuckEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The chaos state and the mobs kept in the world across a restart, and the late end of an event missed offline. */
class ChaosSavedDataTest extends GameTest {
    @AfterEach
    void stopAll() {
        input("/chaos stop all");
    }

    @Test
    void aRestartKeepsTheTimerTheHistoryAndRunningEvents() {
        input("/chaos timer set 1234", "/chaos pause", "/chaos trigger glowing");
        // 1234 seconds show as 20:34 and stay so while paused, while these 2400 ticks (two
        // minutes) age glowing so the history reads it as two minutes old against speed's zero.
        game.tick(2 * 1200);
        input("/chaos stop all", "/chaos trigger speed");
        // The remaining ticks are read just before the restart and must match afterwards, so a
        // running event loses no time across it.
        int left = ChaosServer.get().events().running().getFirst().remainingTicks();
        game.restart();
        input("/chaos timer", "/chaos active", "/chaos history");
        assertTrue(printed("Next event in 20:34 (paused)"));
        assertTrue(printed("[chat] Dev: - Speed "));
        assertEquals(left, ChaosServer.get().events().running().getFirst().remainingTicks());
        assertTrue(printed("Speed 0 min ago, 1 player(s)"));
        assertTrue(printed("Glowing 2 min ago, 1 player(s)"));
        // The player logging in to the new server joins the running event again.
        assertTrue(player().hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void theMobsOfARunningEventComeBackAfterARestartAndGoAtItsEnd() {
        input("/chaos trigger inner_duck");
        game.restart();
        game.tick(1);
        // One tick after the restart, the five ducks of inner_duck are back within 32 blocks of
        // the player, and stopping the event removes every one.
        assertEquals(5, overworld().getEntitiesOfClass(DuckEntity.class, player().getBoundingBox().inflate(32)).size());
        input("/chaos stop inner_duck");
        assertEquals(0, overworld().getEntitiesOfClass(DuckEntity.class, player().getBoundingBox().inflate(32)).size());
    }

    @Test
    void anEventEndingWhilePlayersAreOfflineIsUndoneWhenTheyReturn() {
        ServerPlayer player = player();
        Vec3 home = player.position();
        input("/chaos trigger dimension_shift", "/chaos trigger slowness", "/chaos trigger speed");
        assertNotEquals(Level.OVERWORLD, player.level().dimension());
        // 300 seconds of ticks plus 20 more (6020 ticks) let the events end while the player is
        // away; his dimension and slowness stay untouched until he returns.
        input("logout", "wait " + (300 * 20 + 20));
        assertNotEquals(Level.OVERWORLD, player.level().dimension());
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        input("login");
        // At login he is sent back to the overworld at the exact position he held before the
        // dimension shift.
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(home, player.position());
        // A negative effect event strips what it gave; a positive one leaves it to run out.
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
    }
}
