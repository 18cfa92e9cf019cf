package net.telrelin.event.impl.v18;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.PlayerFlags;
import net.telrelin.util.PlayerUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Registers the rare positive events of this set: keep_inventory, whose participants keep their
 * items through death. V18Events calls the hooks below from the death, respawn and tick listeners.
 */
final class Rare18Positive {
    static final String KEEP = "keep_inventory";
    /**
     * Inventories taken at death, by slot, until the owner is alive again. In memory only, like
     * the other per-player state of this set.
     */
    private static final Map<UUID, List<ItemStack>> KEPT = new HashMap<>();

    private Rare18Positive() {
    }

    static void register() {
        V18.flag(KEEP, Tier.RARE, Polarity.POSITIVE, 300, KEEP);
    }

    /** Empties a flagged player's inventory into KEPT just before death, so nothing drops. */
    static void beforeDeath(ServerPlayer player) {
        if (!PlayerFlags.has(player, KEEP)) return;
        Inventory inventory = player.getInventory();
        List<ItemStack> items = KEPT.computeIfAbsent(player.getUUID(), u -> new ArrayList<>());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            items.add(inventory.getItem(i).copy());
            inventory.setItem(i, ItemStack.EMPTY);
        }
    }

    /** Puts the kept items back in their slots; a taken slot or a second batch goes to the inventory or the ground. */
    static void giveBack(ServerPlayer player) {
        List<ItemStack> items = KEPT.remove(player.getUUID());
        if (items == null) return;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            if (i < inventory.getContainerSize() && inventory.getItem(i).isEmpty()) inventory.setItem(i, stack);
            else PlayerUtil.giveOrDrop(player, stack);
        }
    }

    /** Hands the items back to owners who are alive without a respawn, e.g. when a later listener cancelled the death. */
    static void tickKept(MinecraftServer server) {
        if (KEPT.isEmpty()) return;
        for (UUID uuid : List.copyOf(KEPT.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null && player.isAlive()) giveBack(player);
        }
    }
}
