/*
 * Provides static helpers shared by the mobs: popping stacks out at an entity on the server,
 * splitting a chip amount into denomination stacks, and testing for an owner tag.
 */
package net.telrelin.entity.mob;

import net.chaoscore.economy.ChipMath;
import net.chaoscore.economy.Chips;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

final class MobDrops {
    private MobDrops() {
    }

    static boolean fromEvent(Entity entity) {
        for (String t : entity.getTags()) {
            // True for any tag with this prefix, whatever follows it.
            if (t.startsWith("telrelin_owner:")) {
                return true;
            }
        }
        return false;
    }

    static void drop(Entity entity, ItemStack stack) {
        // Client-side calls and empty stacks drop nothing.
        if (entity.level() instanceof ServerLevel sl && !stack.isEmpty()) {
            Block.popResource(sl, entity.blockPosition(), stack);
        }
    }

    static void dropChips(Entity entity, long amount) {
        // counts[i] is the number of chips of ChipMath.VALUES[i]; each count is split into stacks
        // of at most 64, so 130 becomes 64, 64 and 2.
        int[] counts = ChipMath.breakdown(amount);
        for (int i = 0; i < counts.length; i++) {
            int left = counts[i];
            while (left > 0) {
                int stack = Math.min(64, left);
                drop(entity, new ItemStack(Chips.item(ChipMath.VALUES[i]), stack));
                left -= stack;
            }
        }
    }
}
