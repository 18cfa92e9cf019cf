/*
 * Triggers basic, rare and epic events from the console and checks each effect while it runs and
 * after it stops. The console cannot summon mobs, so zombie creates one directly in front of the
 * player. The zombie is kept in a field so that cleanUp can discard it after each test, as well as
 * stopping events and clearing the inventory.
 */
package net.telrelin.event.impl.v18;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.telrelin.GameTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The v18 basic, rare and epic families, from the console. */
class V18EventsTest extends GameTest {
    /**
     * Holds the last zombie spawned; it stays null in tests that spawn none, and cleanUp checks
     * for that.
     */
    private Mob zombie;

    @AfterEach
    void cleanUp() {
        input("/chaos stop all");
        if (zombie != null) zombie.discard();
        player().getInventory().clearContent();
    }

    /** A zombie three blocks in front of the player: the console cannot summon mobs. */
    private Mob zombie() {
        zombie = EntityType.ZOMBIE.create(overworld());
        zombie.moveTo(player().getX(), player().getY(), player().getZ() + 3, 0, 0);
        overworld().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void basicPacifistFlagStopsThePlayersBlowsUntilItEnds() {
        Mob mob = zombie();
        input("/chaos trigger pacifist", "attack zombie");
        // While pacifist runs, the blow does no damage at all.
        assertEquals(mob.getMaxHealth(), mob.getHealth());
        input("/chaos stop pacifist", "attack zombie");
        // After the stop, one console attack takes exactly 1 health.
        assertEquals(mob.getMaxHealth() - 1, mob.getHealth());
    }

    @Test
    void rareSnowDayLaysSnowAndTakesItBack() {
        BlockPos feet = player().blockPosition();
        input("/chaos trigger snow_day");
        assertTrue(overworld().getBlockState(feet).is(Blocks.SNOW));
        // Worked: (10, 3) is √109 ≈ 10.44 from the feet, inside 10.5, while (10, 4) is √116 ≈
        // 10.77, outside it.
        assertTrue(overworld().getBlockState(feet.offset(10, 0, 3)).is(Blocks.SNOW));
        assertTrue(overworld().getBlockState(feet.offset(10, 0, 4)).isAir(), "a disc of radius 10.5");
        assertEquals(16, player().getInventory().countItem(Items.SNOWBALL));
        input("/chaos stop snow_day");
        // Stopping the event takes the snow back.
        assertTrue(overworld().getBlockState(feet).isAir());
    }

    @Test
    void epicPetrifyFreezesNearbyMobsUntilItEnds() {
        Mob mob = zombie();
        input("/chaos trigger petrify");
        assertTrue(mob.isNoAi());
        input("/chaos stop petrify");
        // The stop gives the mob its AI back.
        assertFalse(mob.isNoAi());
    }

    private static int witches(AABB around) {
        // The null excluded entity means every witch in the box counts.
        return overworld().getEntities((net.minecraft.world.entity.Entity) null, around, e -> e.getType() == EntityType.WITCH).size();
    }

    @Test
    void basicWitchDoctorTakesItsWitchAwayWhenItEnds() {
        AABB around = player().getBoundingBox().inflate(32);
        input("/chaos trigger witch_doctor");
        assertEquals(1, witches(around));
        input("/chaos stop witch_doctor");
        assertEquals(0, witches(around));
    }

    @Test
    void rareYetiAttackFreezesThePlayerDespiteTheThaw() {
        // In creative the yeti leaves the player alone, so only the event freezes him.
        player().gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        try {
            // The wait of 200 ticks gives the event time to freeze the player fully.
            input("/chaos trigger yeti_attack", "wait 200");
            assertTrue(player().isFullyFrozen());
        } finally {
            player().gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        }
    }
}
