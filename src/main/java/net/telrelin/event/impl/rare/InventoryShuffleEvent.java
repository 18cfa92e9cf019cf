/*
 * Defines an instant, negative rare event that randomly permutes the first 36 inventory slots of
 * each living target, using the event context's random source.
 */
package net.telrelin.event.impl.rare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Shuffles every stack of each player's main inventory, hotbar included, into random slots. */
public class InventoryShuffleEvent extends RareEvent {
    /** Hotbar (0-8) plus the 27 storage slots; armour and offhand stay put. */
    private static final int MAIN_SLOTS = 36;

    public InventoryShuffleEvent(String path) {
        super(path, Polarity.NEGATIVE, EventType.INSTANT, Set.of());
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        for (ServerPlayer player : ctx.targets()) {
            // Dead targets are skipped and their inventories left as they are.
            if (!player.isAlive()) {
                continue;
            }
            Inventory inventory = player.getInventory();
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < MAIN_SLOTS; i++) {
                // Empty slots are collected too, so items can move into gaps; the stacks stay the
                // same and only their order changes.
                stacks.add(inventory.getItem(i).copy());
            }
            Collections.shuffle(stacks, ctx.random());
            for (int i = 0; i < MAIN_SLOTS; i++) {
                // Slot i gets the i-th shuffled copy, and with 36 entries read and 36 written,
                // each slot is overwritten exactly once.
                inventory.setItem(i, stacks.get(i));
            }
        }
    }
}
