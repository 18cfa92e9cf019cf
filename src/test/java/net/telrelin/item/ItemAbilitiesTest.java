/*
 * Checks five item abilities by driving the game with scripted console inputs, and with direct
 * calls on the player and the overworld where the console falls short: the boots' mid-air jump,
 * the bow's exploding arrows, the three-by-three dig, drops sent to the inventory, and the blade's
 * curse and kill heal. Each test gives itself its item. The after-each hook empties the inventory
 * and feet slot and puts the player back at 0.5 64 0.5, the start that the tests' fixed block
 * coordinates assume.
 */
package net.telrelin.item;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.telrelin.GameTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The legendary and mythic item abilities, used as a player would. */
class ItemAbilitiesTest extends GameTest {
    @AfterEach
    void cleanUp() {
        player().getInventory().clearContent();
        player().setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        input("/tp 0.5 64 0.5", "wait 20");
    }

    @Test
    void cloudBootsJumpAgainInMidAir() {
        input("jump", "wait 3", "jump");
        // The test reads the phantom flap sound in the output as the sign of a double jump, so a
        // plain player must not produce it.
        assertFalse(printed("minecraft:phantom_flap"), "no second jump without the boots");
        // Lets the player land before the boots go on.
        game.tick(30);

        player().setItemSlot(EquipmentSlot.FEET, new ItemStack(ChaosItems.CLOUD_BOOTS)); // the console cannot equip armour
        game.tick(1);
        input("jump", "wait 3");
        // The height three ticks into the first jump, which the second jump must climb above.
        double height = player().getY();
        player().fallDistance = 3; // some fall so far: the flat world has no drop
        input("jump");
        assertTrue(printed("minecraft:phantom_flap"), "the server got the double jump");
        // The second jump resets the 3 set above to about 0, within 0.5.
        assertEquals(0, player().fallDistance, 0.5, "the fall counts from the second jump");
        game.tick(3);
        assertTrue(player().getY() > height, "still rising");
    }

    @Test
    void blastBowArrowsExplodeWhereTheyHitAndBreakBlocks() {
        input("/setblock 0 65 8 minecraft:stone", "/give telrelin:blast_bow", "use");
        game.tick(10);
        assertTrue(printed("[explosion] power 2.5 at "));
        assertTrue(overworld().getBlockState(new BlockPos(0, 65, 8)).isAir());
        // No projectile is left within 20 blocks of the player, so the arrow did not outlast its
        // explosion.
        assertTrue(overworld().getEntitiesOfClass(Projectile.class, new AABB(player().blockPosition()).inflate(20)).isEmpty());
    }

    @Test
    void excavatorDigsThreeByThreeFacingThePlayer() {
        input("/give telrelin:excavator", "break 0 62 3");
        game.tick(1); // the abilities act after the break, on the next tick
        // Breaking 0 62 3 must clear the whole square of x -1 to 1 and y 61 to 63 at z 3, the
        // plane that faces the player.
        for (int x = -1; x <= 1; x++)
            for (int y = 61; y <= 63; y++) assertTrue(overworld().getBlockState(new BlockPos(x, y, 3)).isAir(), x + " " + y);
        // The block behind the square (z 4) and the one beside it (x 2) stay, so the dig stops at
        // three by three.
        assertFalse(overworld().getBlockState(new BlockPos(0, 62, 4)).isAir());
        assertFalse(overworld().getBlockState(new BlockPos(2, 62, 3)).isAir());
    }

    @Test
    void voidPickaxeSendsTheDropsStraightToTheInventory() {
        input("/give telrelin:void_pickaxe", "break 2 61 2");
        assertTrue(overworld().getBlockState(new BlockPos(2, 61, 2)).isAir());
        // Breaking 2 61 2 yields one dirt in the inventory, while the box around that block holds
        // no item entity.
        assertEquals(1, player().getInventory().countItem(Blocks.DIRT.asItem()));
        assertTrue(overworld().getEntitiesOfClass(ItemEntity.class, new AABB(2, 61, 2, 3, 62, 3).inflate(2)).isEmpty());
    }

    /** A mob two blocks away: the console cannot summon one. */
    private static Mob place(EntityType<? extends Mob> type) {
        Mob mob = type.create(overworld());
        // Two blocks along z from the player's start at 0.5 64 0.5.
        mob.moveTo(0.5, 64, 2.5, 0, 0);
        overworld().addFreshEntity(mob);
        return mob;
    }

    @Test
    void chaosBladeCursesWhatItHitsAndHealsOnAKill() {
        Mob golem = place(EntityType.IRON_GOLEM);
        input("/give telrelin:chaos_blade", "attack iron_golem");
        // Passes if any one of the six effects is on the golem with exactly 100 ticks, whichever
        // one the blade applied.
        assertTrue(List.of(MobEffects.WITHER, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.WEAKNESS, MobEffects.LEVITATION,
                MobEffects.POISON, MobEffects.BLINDNESS).stream().anyMatch(e -> golem.hasEffect(e) && golem.getEffect(e).getDuration() == 100));
        golem.discard();

        Mob zombie = place(EntityType.ZOMBIE);
        player().setHealth(10); // the console cannot hurt the player
        input("attack zombie");
        assertTrue(zombie.isRemoved());
        // Health rose from 10 to 14, so the kill healed 4.
        assertEquals(14, player().getHealth());
        player().setHealth(20);
    }
}
