/*
 * Server side of the chip exchange. open sends the configured buy and sell offers and service
 * prices to the client. The client sends back an action code with an index into those same lists.
 * onAction checks the player's distance and the block at the position before dispatching. Buying
 * charges the price from ShopModifiers, then gives the item or rolls the loot table; selling
 * removes undamaged items and pays the modified price.
 */
package net.telrelin.economy;

import java.util.List;
import java.util.Map;

import net.chaoscore.economy.Chips;
import net.telrelin.block.ChaosBlocks;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.ShopActionPayload;
import net.telrelin.network.ShopOpenPayload;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerUtil;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;

/** Обменник чипов: покупка, продажа, услуги и сжатие чипов. */
public final class Shop {

    /**
     * 8 blocks squared, compared against the squared distance to the block's center.
     */
    private static final double MAX_DISTANCE_SQ = 8.0 * 8.0;

    private Shop() {}

    public static void open(ServerPlayer player, BlockPos pos) {
        EconomyConfig.Data data = EconomyConfig.get();
        // The indexes the client sends back refer to positions in these two lists.
        ChaosNetworking.send(player, new ShopOpenPayload(pos, offers(data.buy), offers(data.sell), Map.copyOf(data.services)));
    }

    private static List<ShopOpenPayload.Offer> offers(List<EconomyConfig.Offer> source) {
        return source.stream().map(o -> new ShopOpenPayload.Offer(o.item, o.count, o.price, o.loot)).toList();
    }

    /**
     * An id that fails to parse yields AIR; callers treat AIR as "no such item".
     */
    static Item item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Items.AIR : BuiltInRegistries.ITEM.get(key);
    }

    public static void onAction(ServerPlayer player, ShopActionPayload payload) {
        if (player.distanceToSqr(payload.pos().getCenter()) > MAX_DISTANCE_SQ) return;
        // Позиция должна указывать на обменник чипов.
        if (!player.level().getBlockState(payload.pos()).is(ChaosBlocks.CHIP_EXCHANGE)) return;

        EconomyConfig.Data data = EconomyConfig.get();
        // Action 0 buys and 1 sells by index, 2 buys a service by id, and 3 compacts chips; any
        // other code is ignored. Out-of-range indexes do nothing.
        switch (payload.action()) {
            case 0 -> {
                if (payload.index() >= 0 && payload.index() < data.buy.size()) {
                    buy(player, data.buy.get(payload.index()));
                }
            }
            case 1 -> {
                if (payload.index() >= 0 && payload.index() < data.sell.size()) {
                    sell(player, data.sell.get(payload.index()));
                }
            }
            case 2 -> ChaosServices.buy(player, payload.service());
            case 3 -> Chips.compact(player);
            default -> {}
        }
    }

    public static boolean buy(ServerPlayer player, EconomyConfig.Offer offer) {
        ItemStack stack = ItemStack.EMPTY;
        ResourceKey<LootTable> lootTable = null;
        // Loot offers check that the id parses and that the table is not EMPTY before any chips
        // are taken.
        if (offer.loot) {
            ResourceLocation id = ResourceLocation.tryParse(offer.item);
            if (id == null) return false;
            lootTable = ResourceKey.create(Registries.LOOT_TABLE, id);
            if (player.server.reloadableRegistries().getLootTable(lootTable) == LootTable.EMPTY) return false;
        } else {
            Item item = item(offer.item);
            if (item == Items.AIR) return false;
            stack = new ItemStack(item, offer.count);
        }
        // Uses the price after modifiers. A price of 0 or less skips charging entirely; afterBuy
        // receives both the base and the final price.
        int price = ShopModifiers.buyPrice(player, offer.price);
        if (price > 0 && !Chips.take(player, price)) {
            player.sendSystemMessage(ChaosText.tr("telrelin.shop.not_enough", price).withStyle(ChatFormatting.RED), true);
            return false;
        }
        ShopModifiers.afterBuy(player, offer.price, price);
        if (lootTable != null) {
            // Each unit of count is a separate loot roll; for example, count 3 calls giveLoot
            // three times.
            for (int i = 0; i < offer.count; i++) PlayerUtil.giveLoot(player, lootTable);
        } else {
            PlayerUtil.giveOrDrop(player, stack);
        }
        ding(player);
        return true;
    }

    public static boolean sell(ServerPlayer player, EconomyConfig.Offer offer) {
        Item item = item(offer.item);
        // Loot offers cannot be sold.
        if (item == Items.AIR || offer.loot) return false;
        Inventory inventory = player.getInventory();
        // Counts first, so nothing is removed unless the full amount is present; damaged stacks
        // are ignored in both passes.
        int have = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item) && !stack.isDamaged()) have += stack.getCount();
        }
        if (have < offer.count) {
            player.sendSystemMessage(ChaosText.tr("telrelin.shop.not_enough_items", offer.count, item.getDescription())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        int left = offer.count;
        for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item) && !stack.isDamaged()) {
                // For example, selling 32 from stacks of 20 and 15 takes 20, then 12, leaving 3.
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
        // Pays once per completed sale, at the modified price.
        Chips.give(player, ShopModifiers.sellPrice(player, offer.price));
        ding(player);
        return true;
    }

    private static void ding(ServerPlayer player) {
        // A null player argument plays the sound for everyone nearby, including the buyer.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

}
