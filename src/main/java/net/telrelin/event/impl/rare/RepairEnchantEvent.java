/*
 * Each living target is handled independently: its damaged inventory items are repaired first, and
 * then it gets either a stronger main-hand item or a loot roll. The level range is read once and
 * shared by all targets, while the enchantment level is rolled again for each player. Dead targets
 * get neither the repair nor the reward.
 */
package net.telrelin.event.impl.rare;

import java.util.Optional;
import java.util.Set;

import net.telrelin.TelreLin;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventType;
import net.telrelin.event.Polarity;
import net.telrelin.util.PlayerUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootTable;

/** Mends everything, then enchants the held item if it can take an enchant, otherwise gives enchanted gear. */
public class RepairEnchantEvent extends RareEvent {
    private static final ResourceKey<LootTable> GEAR = TelreLin.lootTable("event/rare/enchanted_gear");

    public RepairEnchantEvent(String path) {
        super(path, Polarity.POSITIVE, EventType.INSTANT, Set.of());
        param("min_level", 20);
        param("max_level", 30);
    }

    @Override
    public void start(EventInstance instance, EventContext ctx) {
        // Used as an inclusive pair, with range[0] as the lowest and range[1] as the highest
        // enchantment level.
        int[] range = ctx.params().getRange("min_level", "max_level");
        for (ServerPlayer player : ctx.targets()) {
            if (!player.isAlive()) continue;
            Inventory inv = player.getInventory();
            // Walks every slot the inventory exposes, not only the hotbar.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                // Only stacks that can take damage and currently have some are touched; all other
                // stacks are left as they are.
                if (stack.isDamageableItem() && stack.isDamaged()) stack.setDamageValue(0);
            }

            ItemStack held = player.getMainHandItem();
            if (!held.isEmpty() && held.isEnchantable()) {
                ServerLevel level = PlayerUtil.level(player);
                // The +1 makes the upper bound inclusive: with 20 and 30, nextInt(11) yields
                // 0..10, so the level is 20..30.
                int enchLevel = range[0] + ctx.random().nextInt(range[1] - range[0] + 1);
                ItemStack enchanted = EnchantmentHelper.enchantItem(level.getRandom(), held, enchLevel, level.registryAccess(), Optional.empty());
                // The stack returned by the helper is written back into the main hand, so it
                // replaces whatever was held.
                player.setItemInHand(InteractionHand.MAIN_HAND, enchanted);
            } else {
                // Reached when the main hand is empty or the held item cannot be enchanted.
                PlayerUtil.giveLoot(player, GEAR);
            }
        }
    }
}
