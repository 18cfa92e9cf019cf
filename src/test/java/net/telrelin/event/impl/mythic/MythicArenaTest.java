/*
 * Sends the player into the arena dimension by triggering a mythic event, then checks the boss,
 * the end of the fight and the trip home. boss scans every entity in the arena level for a living
 * ChaosBoss. A win pays chips, then after a short wait returns the player to the overworld at the
 * exact spot they left. A death in the arena counts as a defeat: the player is kept alive, healed,
 * given negative effects and sent home without pay. cleanUp stops events and clears effects and
 * inventory after each test.
 */
package net.telrelin.event.impl.mythic;

import static org.junit.jupiter.api.Assertions.*;

import net.chaoscore.economy.Chips;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.telrelin.ChaosServer;
import net.telrelin.GameTest;
import net.telrelin.arena.ArenaManager;
import net.telrelin.entity.boss.ChaosBoss;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mythic arena fights: into the arena dimension, the fight, and back. */
class MythicArenaTest extends GameTest {
    @AfterEach
    void cleanUp() {
        input("/chaos stop all");
        player().removeAllEffects();
        player().getInventory().clearContent();
    }

    private static ChaosBoss boss() {
        for (var entity : ArenaManager.level(server()).getAllEntities())
            if (entity instanceof ChaosBoss boss && boss.isAlive()) return boss;
        return null;
    }

    @Test
    void deathArenaWinPaysAndBringsThePlayerHome() {
        Vec3 home = player().position();
        input("/chaos trigger death_arena");
        assertTrue(ArenaManager.isArena(player().level()));
        ChaosBoss boss = boss();
        assertSame(player(), boss.getTarget());
        // The boss is placed 10 blocks from the player, within 0.01.
        assertEquals(10, Math.sqrt(boss.distanceToSqr(player())), 0.01);

        boss.setHealth(1); // a whole fight is not what is tested here
        input("attack " + boss.getId());
        assertTrue(boss.isRemoved());
        // Compared as a total, so the player must hold no chips before the kill.
        assertEquals(150, Chips.value(player()), "arena boss kill");
        assertTrue(printed("[broadcast] Dev defeated ") && printed("[advancement] Dev: Gladiator"));

        // After 99 ticks the player is still in the arena; by tick 101 they are home, so the wait
        // is about 100 ticks.
        game.tick(99);
        assertTrue(ArenaManager.isArena(player().level()), "five seconds of victory first");
        game.tick(2);
        assertEquals(Level.OVERWORLD, player().level().dimension());
        // The player goes back to the exact position saved before the trigger.
        assertEquals(home, player().position());
        assertTrue(ChaosServer.get().events().running().isEmpty());
    }

    @Test
    void arenaTrialDeathIsADefeatThatSendsThePlayerHomePunished() {
        input("/chaos trigger stone_colossus");
        assertTrue(ArenaManager.isArena(player().level()));
        assertNotNull(boss());

        // 100 magic damage is more than the player's max health, but the player stays alive at
        // full health, with poison and weakness.
        player().hurt(player().damageSources().magic(), 100);
        assertTrue(player().isAlive());
        assertEquals(player().getMaxHealth(), player().getHealth());
        assertTrue(player().hasEffect(MobEffects.POISON) && player().hasEffect(MobEffects.WEAKNESS));

        // The defeat is handled on the next tick, which prints the message and sends the player to
        // the overworld; the event is cleared one tick later.
        game.tick(1);
        assertTrue(printed("[chat] Dev: You were defeated"));
        assertEquals(Level.OVERWORLD, player().level().dimension());
        game.tick(1);
        assertTrue(ChaosServer.get().events().running().isEmpty());
        assertEquals(0, Chips.value(player()), "arena events pay no survival reward");
    }
}
