// Stand-in for Minecraft 1.21.1 (host): a player's inventory (36 slots, 4 armour, 1 offhand, the selected hotbar slot).
package net.minecraft.world.entity.player;

import host.Host;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    /** Sets a slot; prints what leaves ("-n id <- name") and what enters ("+n id -> name"). */
    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack old = getItem(slot);
        if (old == stack) return;
        put(slot, stack);
        if (!old.isEmpty()) log('-', old);
        if (!stack.isEmpty()) log('+', stack);
    }

    private void put(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) { list.set(slot, stack); return; }
            slot -= list.size();
        }
    }

    private void log(char sign, ItemStack stack) { log(sign, stack.getCount(), stack.getItem()); }

    private void log(char sign, int count, Item item) {
        Host.log("item", sign + "" + count + " " + item + (sign == '+' ? " -> " : " <- ") + player.getName().getString());
    }

    /** The slot of an armour piece or the offhand, counted past the 36 main slots. */
    public static int slotOf(EquipmentSlot slot) {
        return slot == EquipmentSlot.OFFHAND ? 40 : slot.isArmor() ? 36 + slot.getIndex() : -1;
    }

    /**
     * Adds the stack: first onto equal stacks (the selected slot first), then into free slots. The stack shrinks by what
     * was stored; true when all of it was stored. Prints "+n id -> name".
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        Item item = stack.getItem();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = pass - 1; i < items.size() && !stack.isEmpty(); i++) {
                int slot = i < 0 ? selected : i;
                ItemStack here = items.get(slot);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    if (move > 0) { here.grow(move); stack.shrink(move); }
                } else if (pass == 1 && here.isEmpty()) {
                    int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.set(slot, stack.copyWithCount(move));
                    stack.shrink(move);
                }
            }
        }
        if (stack.getCount() < before) log('+', before - stack.getCount(), item);
        return stack.isEmpty();
    }

    /** Takes up to count items from a slot; prints "-n id <- name". */
    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack here = getItem(slot);
        if (here.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = here.split(count);
        if (here.isEmpty()) put(slot, ItemStack.EMPTY);
        log('-', taken);
        return taken;
    }

    /** Empties a slot without a line (the caller reports what happens to the stack). */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        put(slot, ItemStack.EMPTY);
        return stack;
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) setItem(i, ItemStack.EMPTY);
    }
}
