package net.telrelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.chaoscore.economy.Chips;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.telrelin.advancement.ChaosAdvancements;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The game hooks the mod listens to: death, chat, respawn, block break and entity load. */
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
    void anArenaFightCancelsTheDeathAndOnlyAmethystBreaks() {
        input("/chaos trigger last_stand");
        BlockPos floor = player().blockPosition().below();
        input("break " + floor.getX() + " " + floor.getY() + " " + floor.getZ());
        assertFalse(player().level().getBlockState(floor).isAir());
        input("/setblock " + floor.getX() + " " + (floor.getY() + 2) + " " + floor.getZ() + " minecraft:amethyst_block",
                "break " + floor.getX() + " " + (floor.getY() + 2) + " " + floor.getZ());
        assertTrue(player().level().getBlockState(floor.above(2)).isAir());
        kill();
        assertTrue(player().isAlive());
        assertFalse(printed("[death] Dev"));
        assertEquals(player().getMaxHealth(), player().getHealth());
        assertTrue(player().hasEffect(MobEffects.POISON), "the defeat penalty");
    }

    @Test
    void aChatAnswerSolvesTheMathQuiz() {
        input("/chaos trigger math_quiz");
        Matcher problem = Pattern.compile("(\\d+) × (\\d+) \\+ (\\d+)").matcher(String.join("\n", LINES));
        assertTrue(problem.find());
        int answer = Integer.parseInt(problem.group(1)) * Integer.parseInt(problem.group(2)) + Integer.parseInt(problem.group(3));
        long chips = Chips.value(player());
        input(String.valueOf(answer + 1));
        assertTrue(printed("Wrong answer!"));
        input(String.valueOf(answer));
        assertTrue(printed("Quest complete: Math Quiz"));
        assertTrue(Chips.value(player()) > chips);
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
        // The console cannot tag mobs: both carry the owner tag event mobs get, one of an event long gone.
        Entity orphan = EntityType.ZOMBIE.create(overworld());
        Entity owned = EntityType.ZOMBIE.create(overworld());
        orphan.addTag("telrelin_owner:" + UUID.randomUUID());
        owned.addTag("telrelin_owner:" + running);
        overworld().addFreshEntity(orphan);
        overworld().addFreshEntity(owned);
        assertTrue(orphan.isRemoved());
        assertFalse(owned.isRemoved());
        owned.discard();
    }
}
