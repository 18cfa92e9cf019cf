/*
 * Triggers one event from each family through the console. Each test checks what the event changed
 * on the player or the world, and where the event ends, what its end puts back. cleanUp stops all
 * events and resets effects, inventory and health, because several events leave traces on the
 * player. It removes no entities, so a test that spawns mobs has to discard them itself. near
 * lists living entities of one type in a box around the player.
 */
package net.telrelin.event.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.chaoscore.economy.Chips;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.telrelin.GameTest;
import net.telrelin.client.ClientState;
import net.telrelin.item.ChaosItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One event of each family, triggered from the console (casino boost and Dealliger visit: CasinoTest). */
class EventFamiliesTest extends GameTest {
    @AfterEach
    void cleanUp() {
        input("/chaos stop all");
        player().removeAllEffects();
        player().getInventory().clearContent();
        // Papercut lowers health and another test sets it to 1 by hand, so health goes back to
        // full here.
        player().setHealth(20);
    }

    static <T extends Entity> List<T> near(Class<T> type, double radius) {
        return overworld().getEntitiesOfClass(type, new AABB(player().blockPosition()).inflate(radius), Entity::isAlive);
    }

    @Test
    void effectEventGivesEveryEffectForTheEventsTimeAndAStopStripsThem() {
        input("/chaos trigger sluggish");
        // Read just after the trigger, the remaining ticks equal the length of each effect it
        // gave.
        int ticks = running("sluggish").remainingTicks();
        // At 20 ticks a second, 600 to 1800 ticks is 30 to 90 seconds.
        assertTrue(ticks >= 600 && ticks <= 1800, "30..90 s");
        assertEquals(ticks, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(ticks, player().getEffect(MobEffects.DIG_SLOWDOWN).getDuration());
        input("/chaos stop sluggish");
        // Stopping removes both effects even though time was left on them.
        assertFalse(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN) || player().hasEffect(MobEffects.DIG_SLOWDOWN));
    }

    @Test
    void gladiatorsPutsTwoPlayersInItsArena() {
        // A second player joins so the event has two players, and leaves right after the trigger;
        // the order of the names in the broadcast is not fixed, so both orders pass.
        input("join Alex", "/chaos trigger gladiators", "leave Alex");
        assertTrue(printed("[broadcast] Duel! Alex vs Dev!") || printed("[broadcast] Duel! Dev vs Alex!"), String.join("\n", LINES));
        assertTrue(printed("Started Gladiators for 2 player(s)."));
    }

    @Test
    void mobEventSpawnsZombiesAroundThePlayer() {
        input("/chaos trigger zombie_ambush");
        List<Mob> zombies = near(Mob.class, 15).stream().filter(m -> m.getType() == EntityType.ZOMBIE).toList();
        assertTrue(zombies.size() >= 2 && zombies.size() <= 5, "2..5 zombies, got " + zombies.size());
        for (Mob zombie : zombies) {
            double d = Math.sqrt(zombie.distanceToSqr(player()));
            assertTrue(d >= 5 && d <= 15, "6..14 blocks away, got " + d);
            // Discarded here because cleanUp removes no entities.
            zombie.discard();
        }
    }

    @Test
    void papercutHurtsButNeverKills() {
        input("/chaos trigger papercut");
        // Worked: 20 minus 4 gives 16.
        assertEquals(16, player().getHealth());
        player().setHealth(1); // the console cannot hurt the player
        input("/chaos trigger papercut");
        // At 1 health the hit leaves health at 1.
        assertEquals(1, player().getHealth());
    }

    @Test
    void hungerDrainTakesSixFoodThatACookedDuckGivesBack() {
        int food = player().getFoodData().getFoodLevel();
        input("/chaos trigger hunger_drain");
        assertEquals(food - 6, player().getFoodData().getFoodLevel());
        // Eating the one duck given restores the same 6 food that the event took.
        input("/give telrelin:cooked_duck", "use");
        assertEquals(food, player().getFoodData().getFoodLevel());
        assertEquals(0, player().getInventory().countItem(ChaosItems.COOKED_DUCK));
    }

    @Test
    void attributeEventChangesScaleUntilItEnds() {
        input("/chaos trigger giant");
        // Giant doubles scale and sets step height to 1.1; after the stop both read the defaults
        // again, 1.0 and 0.6.
        assertEquals(2.0, player().getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(1.1, player().getAttributeValue(Attributes.STEP_HEIGHT), 1e-9);
        input("/chaos stop giant");
        assertEquals(1.0, player().getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(0.6, player().getAttributeValue(Attributes.STEP_HEIGHT), 1e-9);
    }

    @Test
    void lootKitGivesItsTable() {
        input("/chaos trigger archer_kit");
        assertEquals(1, player().getInventory().countItem(Items.BOW));
        assertTrue(player().getInventory().countItem(Items.ARROW) >= 16);
    }

    @Test
    void rareIronGuardianComesAndGoesWithTheEvent() {
        input("/chaos trigger iron_guardian");
        // 180 seconds at 20 ticks a second.
        assertEquals(180 * 20, running("iron_guardian").totalTicks());
        IronGolem golem = near(IronGolem.class, 5).getFirst();
        assertTrue(golem.isPlayerCreated(), "does not attack players");
        input("/chaos stop iron_guardian");
        // Stopping the event removes the golem it brought.
        assertTrue(golem.isRemoved());
    }

    @Test
    void epicLegendaryItemGivesOneLegendary() {
        input("/chaos trigger legendary_item");
        long legendaries = List.of(ChaosItems.THUNDER_BLADE, ChaosItems.EXCAVATOR, ChaosItems.BLAST_BOW, ChaosItems.CLOUD_BOOTS)
                .stream().mapToInt(player().getInventory()::countItem).sum();
        assertEquals(1, legendaries);
        assertTrue(printed("[chat] Dev: You received "));
    }

    @Test
    void extraCartoonMomentStunsShakesAndGivesTheJumpBack() {
        input("/chaos trigger cartoon_moment");
        // Amplifier 9 is Slowness X, and jump strength 0 leaves no jump at all.
        assertEquals(9, player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(0, player().getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
        // The client state is read directly, so the shake payload must already have been handled
        // in this process.
        assertEquals(0.6f, ClientState.shakeIntensity, "the shake payload reached the client");
        // 81 ticks take the event past its end; jump strength then reads 0.42 again.
        game.tick(81);
        assertNull(running("cartoon_moment"));
        assertEquals(0.42, player().getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
    }

    @Test
    void v12LuckyPennyPaysChipsAndLuck() {
        input("/chaos trigger lucky_penny");
        // The inventory was cleared after the last test, so all 3 chips come from the event.
        assertEquals(3, Chips.value(player()));
        // 2400 ticks is 120 seconds of Luck.
        assertEquals(2400, player().getEffect(MobEffects.LUCK).getDuration());
        assertTrue(printed("[actionbar] Dev: +3 chips"));
    }

    @Test
    void zoneReshapesTheGroundAndRestoresIt() {
        // The block the player stands on.
        BlockPos ground = player().blockPosition().below();
        input("/chaos trigger hell_zone");
        assertTrue(List.of(Blocks.NETHERRACK, Blocks.SOUL_SAND, Blocks.MAGMA_BLOCK).contains(overworld().getBlockState(ground).getBlock()));
        List<Entity> mobs = overworld().getEntitiesOfClass(Entity.class, new AABB(ground).inflate(12),
                e -> e.getType() == EntityType.BLAZE || e.getType() == EntityType.WITHER_SKELETON);
        // Exactly four blazes or wither skeletons within 12 blocks.
        assertEquals(4, mobs.size());
        input("/chaos stop hell_zone");
        // After the stop, the ground is grass again and every spawned mob is gone.
        assertEquals(Blocks.GRASS_BLOCK, overworld().getBlockState(ground).getBlock());
        assertTrue(mobs.stream().allMatch(Entity::isRemoved));
    }
}
