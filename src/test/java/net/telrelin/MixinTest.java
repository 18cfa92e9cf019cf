package net.telrelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.telrelin.item.ChaosItems;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The woven mixins: the locked inventory and the blast tags (tested here: the mixin package may hold nothing else). */
class MixinTest extends GameTest {
    @BeforeEach
    void pause() {
        input("/chaos pause");
    }

    @Test
    void aLockedInventoryRefusesContainerClicksAndClosing() {
        input("/setblock 2 64 0 minecraft:chest", "/chaos trigger locked_inventory", "use 2 64 0");
        Container chest = (Container) overworld().getBlockEntity(new BlockPos(2, 64, 0));
        chest.setItem(0, new ItemStack(Items.DIAMOND));
        AbstractContainerMenu menu = player().containerMenu;
        input("click 0", "close");
        assertEquals(Items.DIAMOND, chest.getItem(0).getItem());
        assertSame(menu, player().containerMenu);
        assertTrue(printed("[menu] resync ChestMenu"));
        input("/chaos stop locked_inventory", "click 0", "close");
        assertTrue(chest.getItem(0).isEmpty());
        assertNotSame(menu, player().containerMenu);
    }

    private static void hold(Item item) {
        player().getInventory().selected = player().getInventory().findSlotMatchingItem(new ItemStack(item));
    }

    @Test
    void taggedArrowsExplodeWhereTheyHitAndPlainOnesDoNot() {
        input("/setblock 10 65 0 minecraft:stone", "/setblock -10 65 0 minecraft:stone", "/setblock 0 65 10 minecraft:stone",
                "/give telrelin:blast_bow", "/give minecraft:bow");
        // The console cannot aim or pick a hotbar slot: the player is turned and the slot chosen directly.
        hold(ChaosItems.BLAST_BOW);
        player().setYRot(-90);
        input("use");
        game.tick(10);
        assertTrue(printed("[explosion] power 2.5 at "));
        assertTrue(overworld().getBlockState(new BlockPos(10, 65, 0)).isAir());
        hold(Items.BOW);
        player().setYRot(90);
        input("use");
        // An arrow tagged as events tag theirs: a soft blast that breaks no block.
        overworld().getEntitiesOfClass(AbstractArrow.class, player().getBoundingBox().inflate(3)).forEach(a -> a.addTag("telrelin_soft_blast"));
        game.tick(10);
        assertTrue(printed("[explosion] power 2 at -") && printed("(no block damage)"));
        assertFalse(overworld().getBlockState(new BlockPos(-10, 65, 0)).isAir());
        assertTrue(overworld().getEntitiesOfClass(AbstractArrow.class, player().getBoundingBox().inflate(20)).isEmpty());
        LINES.clear();
        player().setYRot(0);
        input("use");
        game.tick(10);
        assertFalse(printed("[explosion]"));
        assertEquals(1, overworld().getEntitiesOfClass(AbstractArrow.class, player().getBoundingBox().inflate(20)).size());
    }
}
