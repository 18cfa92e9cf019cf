/*
 * Tests mobs that come from events or spawn eggs. Each test drives a mob with console commands
 * such as attack, interact and use, and with ticks, then checks inventories, dropped items and
 * printed lines. Random events are paused once for the whole class. After each test, events stop,
 * the inventory is cleared, and every entity except the player within 40 blocks is discarded, so
 * drops cannot leak into the next test. The helpers look in a 30-block box around the player and
 * split ground stacks by whether their chip face value is zero.
 */
package net.telrelin.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.chaoscore.economy.Chips;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.telrelin.GameTest;
import net.telrelin.entity.chaosling.ChaoslingEntity;
import net.telrelin.entity.mob.ButterflyEntity;
import net.telrelin.entity.mob.ChipThiefEntity;
import net.telrelin.entity.mob.PinataEntity;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.item.ChaosItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The event mobs: what they take, drop and do for their owner. */
class EventMobsTest extends GameTest {
    @BeforeAll
    static void noRandomEvents() {
        // Runs once before all tests; no test in this class resumes events.
        input("/chaos pause");
    }

    @AfterEach
    void cleanUp() {
        input("/chaos stop all");
        player().getInventory().clearContent();
        // 40 blocks is wider than the 30 the helpers search, so nothing they could find survives
        // into the next test.
        for (Entity e : overworld().getEntitiesOfClass(Entity.class, new AABB(player().blockPosition()).inflate(40), e -> e != player()))
            e.discard();
    }

    static <T extends Entity> T nearest(Class<T> type) {
        // Only living entities are considered; getFirst throws when none is near, so the test
        // fails here instead of on a null.
        return overworld().getEntitiesOfClass(type, new AABB(player().blockPosition()).inflate(30), Entity::isAlive).getFirst();
    }

    /** The value of the chips lying on the ground nearby. */
    static long droppedChips() {
        return overworld().getEntitiesOfClass(ItemEntity.class, new AABB(player().blockPosition()).inflate(30), Entity::isAlive)
                .stream().mapToLong(i -> Chips.faceValue(i.getItem()) * i.getItem().getCount()).sum();
    }

    /** The other item stacks lying nearby. */
    static List<ItemStack> droppedItems() {
        return overworld().getEntitiesOfClass(ItemEntity.class, new AABB(player().blockPosition()).inflate(30), Entity::isAlive)
                .stream().map(ItemEntity::getItem).filter(s -> Chips.faceValue(s) == 0).toList();
    }

    @Test
    void chipThiefStealsATenthAndDropsItOnDeath() {
        input("/give chaoscore:chip_10 25");
        input("/chaos trigger chip_thief");
        // 25 tens make 250; a tenth, 25, is taken, which leaves 225.
        assertEquals(225, Chips.value(player()));
        assertTrue(printed("[chat] Dev: A thief stole 25 chips!"));
        ChipThiefEntity thief = nearest(ChipThiefEntity.class);
        thief.setHealth(1); // no chase: the kill is what is tested
        input("attack chip_thief");
        assertTrue(thief.isRemoved());
        // Exactly the stolen 25 lies on the ground; cleanUp left nothing else of chip value
        // nearby.
        assertEquals(25, droppedChips());
    }

    @Test
    void pinataDropsSweetsWhenHitAndThePrizeWhenBroken() {
        input("/chaos trigger pinata", "attack pinata");
        List<ItemStack> sweets = droppedItems();
        // A single blow drops exactly one sweet, of one of the four kinds listed below.
        assertEquals(1, sweets.size());
        assertTrue(List.of(Items.COOKIE, Items.SUGAR, Items.SWEET_BERRIES, Items.HONEY_BOTTLE).contains(sweets.getFirst().getItem()));
        PinataEntity pinata = nearest(PinataEntity.class);
        pinata.setHealth(1); // one more blow breaks it
        game.tick(11); // past the invulnerable ticks of the first blow
        // Measured before the breaking blow so that the prize shows as a rise.
        long chipsBefore = droppedChips();
        input("attack pinata");
        assertTrue(pinata.isRemoved());
        assertTrue(droppedChips() >= chipsBefore + 10, "the prize chips");
        // The one sweet from the first blow, plus at least three stacks from the loot.
        assertTrue(droppedItems().size() >= 1 + 3, "sweets plus the supply drop loot");
        assertTrue(printed("[advancement] Dev: Piñata Party"));
    }

    @Test
    void butterflyAdoptedWithASmallFlowerFetchesItemsForItsOwner() {
        // The egg is used on the block under x 2; two poppies are given so that, with one eaten,
        // one is left to count.
        input("/give telrelin:butterfly_spawn_egg", "use 2 63 0", "/give minecraft:poppy 2", "interact butterfly");
        ButterflyEntity butterfly = nearest(ButterflyEntity.class);
        assertTrue(butterfly.hasOwner());
        assertEquals(1, player().getInventory().countItem(net.minecraft.world.level.block.Blocks.POPPY.asItem()), "one flower eaten");
        // Something dropped near the owner: the console has no drop key.
        ItemEntity dropped = new ItemEntity(overworld(), player().getX() + 5, player().getY(), player().getZ() + 5, new ItemStack(Items.DIAMOND));
        overworld().addFreshEntity(dropped);
        // 300 ticks leave time for the butterfly to reach the diamond, 5 blocks off on each axis,
        // and bring it back.
        game.tick(300);
        assertEquals(1, player().getInventory().countItem(Items.DIAMOND));
        assertTrue(dropped.isRemoved());
    }

    @Test
    void chaoslingFedDucksIsTamedAndCastsGiftsOnItsOwner() {
        input("/give telrelin:chaosling_spawn_egg", "use 2 63 0", "/give telrelin:cooked_duck 64", "interact chaosling", "interact chaosling");
        ChaoslingEntity chaosling = nearest(ChaoslingEntity.class);
        assertFalse(chaosling.isTame(), "three feeds come before any roll");
        int fed = 2;
        // Keeps feeding until the mob is tamed or all 64 ducks are used; fed starts at 2 for the
        // two feeds above, and so equals the ducks eaten that the next assert checks.
        while (!chaosling.isTame() && fed < 64) {
            input("interact chaosling");
            fed++;
        }
        assertTrue(chaosling.isOwnedBy(player()));
        assertEquals(64 - fed, player().getInventory().countItem(ChaosItems.COOKED_DUCK));
        assertTrue(printed("[advancement] Dev: Best Friend"));

        game.tick(1800 + 61); // the longest wait after taming, then the charge
        ChaosEvent cast = chaosling.lastCast();
        assertNotNull(cast);
        // lastCast holds the most recent cast, which after taming should be a basic, positive
        // event.
        assertEquals(Tier.BASIC, cast.tier());
        assertEquals(Polarity.POSITIVE, cast.polarity());
        assertTrue(printed("[chat] Dev: Your Chaosling cast "));
    }
}
