package net.telrelin.entity.mob;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1374;
import net.minecraft.class_1394;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_9334;

/**
 * A neutral nuisance. It never fights; it shadows nearby players carrying
 * food, snatches one item once close enough, and then runs off with it.
 */
public class RaccoonEntity extends class_1314 {
    public RaccoonEntity(class_1299<? extends RaccoonEntity> type, class_1937 level) {
        super(type, level);
        // Whatever it carries off is always dropped on death.
        method_5946(class_1304.field_6173, 2.0f);
    }

    public static class_5132.class_5133 createAttributes() {
        // No attack damage is set, matching the absence of any melee goal.
        return class_1314.method_26828()
            .method_26868(class_5134.field_23716, 8.0)
            .method_26868(class_5134.field_23719, 0.32)
            .method_26868(class_5134.field_23717, 20.0);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // This goal outranks everything but swimming and runs at 1.6 speed.
        field_6201.method_6277(1, new class_1374(this, 1.6));
        field_6201.method_6277(5, new class_1394(this, 1.0));
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0f));
    }

    /** Is this mob currently holding something to drop? */
    public boolean hasLoot() {
        // True while the main hand holds any stack. While it holds one, it flees instead of
        // stealing.
        return !method_6047().method_7960();
    }

    // Index of the first food item in the player's inventory, or -1.
    private static int valuableSlot(class_1657 player) {
        // Slots are scanned in order, so the lowest-index food item is the one taken.
        class_2371<class_1799> items = player.method_31548().method_67533();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).method_57826(class_9334.field_50075)) return i;
        }
        return -1;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (!(method_73183() instanceof class_3218 server)) return;
        // The whole behaviour runs once every 10 ticks, so path and theft checks fire at most
        // twice a second.
        if (field_6012 % 10 != 0) return;

        class_1657 nearest = server.method_18460(this, 16.0);
        // Only server players count. Spectators and players for whom method_68878 is true are
        // ignored.
        if (!(nearest instanceof class_3222 target) || target.method_7325() || target.method_68878()) return;

        if (hasLoot()) {
            // Run away from the player.
            class_243 away = method_73189().method_1020(target.method_73189()).method_1029().method_1021(10.0)
                .method_1019(method_73189());
            method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.5);
            return;
        }
        int slot = valuableSlot(target);
        if (slot < 0) return;
        // Re-pathing happens on every 10-tick check while food remains in the inventory.
        method_5942().method_6335(target, 1.3);
        // The distance is squared, so 3.0 is about 1.73 blocks. The slot index was found in this
        // same tick.
        if (method_5858(target) < 3.0) {
            class_1799 stolen = target.method_31548().method_67533().get(slot);
            // Exactly one item is split off the player's stack; the rest stays in the slot.
            method_5673(class_1304.field_6173, stolen.method_7971(1));
            method_5783(class_3417.field_18060, 1.0f, 1.5f);
            server.method_65096(class_2398.field_11251, method_23317(), method_23318() + 0.5, method_23321(),
                6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    @Override
    protected class_3414 method_5994() { return class_3417.field_18056; }

    @Override
    protected class_3414 method_6011(class_1282 source) { return class_3417.field_18061; }
}
