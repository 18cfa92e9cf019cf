package net.telrelin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.telrelin.advancement.ChaosAdvancements;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The game hooks: respawn after a death, sleeping, block break and entity load (chat: QuestTest; death veto: MythicArenaTest). */
class HooksTest extends GameTest {
    @BeforeEach
    void pause() {
        input("/chaos pause");
    }

    @AfterEach
    void stopAll() {
        input("/chaos stop all");
        game.tick(25);
    }

    /** The console cannot hurt the player: a lethal blow is dealt directly. */
    private static void kill() {
        player().hurt(player().damageSources().generic(), 1000);
    }

    @Test
    void aRespawnedPlayerGetsTheRunningEffectBack() {
        input("/chaos trigger speed");
        kill();
        assertTrue(printed("[death] Dev"));
        game.tick(25);
        assertTrue(printed("[respawn] Dev"));
        assertTrue(player().hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void insomniaRefusesTheBedAtNight() {
        input("/setblock 2 64 0 minecraft:red_bed", "/chaos trigger night_falls", "use 2 64 0");
        assertTrue(printed("[sleep] Dev sleeps"));
        input("/chaos trigger insomnia", "use 2 64 0");
        assertTrue(printed("[sleep] Dev cannot sleep (OTHER_PROBLEM)"));
        assertTrue(printed("[actionbar] Dev: You can't sleep!"));
    }

    @Test
    void breakingChipOreGrantsChipMiner() {
        input("/setblock 3 63 3 telrelin:chip_ore", "break 3 63 3");
        game.tick(1);
        assertTrue(overworld().getBlockState(new BlockPos(3, 63, 3)).is(Blocks.AIR));
        assertTrue(ChaosAdvancements.has(player(), "chips/chip_miner"));
    }

    @Test
    void eventMobsWhoseEventIsOverAreDiscardedOnLoad() {
        input("/chaos trigger speed");
        UUID running = ChaosServer.get().events().running().getFirst().uuid();
        // No event leaves its mobs when it ends, and the console cannot tag mobs: two zombies in the world get the
        // owner tag event mobs carry, one of an event long gone, and load again at the next start.
        Entity orphan = EntityType.ZOMBIE.create(overworld());
        Entity owned = EntityType.ZOMBIE.create(overworld());
        overworld().addFreshEntity(orphan);
        overworld().addFreshEntity(owned);
        orphan.addTag("telrelin_owner:" + UUID.randomUUID());
        owned.addTag("telrelin_owner:" + running);
        game.restart();
        game.tick(1);
        assertNull(overworld().getEntity(orphan.getUUID()));
        Entity back = overworld().getEntity(owned.getUUID());
        assertNotNull(back);
        back.discard();
    }
}
