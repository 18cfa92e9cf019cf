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
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The woven mixins: the locked inventory and blast-tagged projectiles (kept out of the mixin package, which may hold nothing else). */
class MixinTest extends GameTest {
    @BeforeEach
    void pause() {
        input("/chaos pause");
        player().getInventory().clearContent(); // the console has no /clear
    }

    @Test
    void aLockedInventoryRefusesContainerClicksAndClosing() {
        // The diamond goes from the player's first slot (menu slot 27, after the chest's 27) into the chest.
        input("/setblock 2 64 0 minecraft:chest", "/give minecraft:diamond", "use 2 64 0", "click 27", "/chaos trigger locked_inventory");
        Container chest = (Container) overworld().getBlockEntity(new BlockPos(2, 64, 0));
        AbstractContainerMenu menu = player().containerMenu;
        input("click 0", "close");
        assertEquals(Items.DIAMOND, chest.getItem(0).getItem());
        assertSame(menu, player().containerMenu);
        assertTrue(printed("[menu] resync ChestMenu"));
        input("/chaos stop locked_inventory", "click 0", "close");
        assertTrue(chest.getItem(0).isEmpty());
        assertNotSame(menu, player().containerMenu);
    }

    @Test
    void softBlastFireballsBreakNoBlockAndUntaggedArrowsStick() {
        input("/setblock 0 65 10 minecraft:stone", "/give telrelin:chaos_staff");
        // The staff casts a fireball or lightning at random, then rests for 2 seconds.
        for (int i = 0; i < 40 && !printed("[explosion]"); i++) input("use", "wait 41");
        assertTrue(printed("[explosion] power 2 at ") && printed("(no block damage)"));
        assertFalse(overworld().getBlockState(new BlockPos(0, 65, 10)).isAir());
        player().getInventory().clearContent();
        LINES.clear();
        input("/give minecraft:bow", "use", "wait 10");
        assertFalse(printed("[explosion]"));
        assertEquals(1, overworld().getEntitiesOfClass(AbstractArrow.class, player().getBoundingBox().inflate(20)).size());
    }
}
