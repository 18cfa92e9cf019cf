/*
 * Publishes this mod's shop, trader and item-info content to the ViewerData API as plain data.
 * register hands ViewerData three trade categories and one info source, each as a supplier or
 * method reference rather than a built list. The trade lists come from two places: the buy and
 * sell offers of a freshly constructed EconomyConfig.Data, and the Dealliger's merchant offers.
 * Every builder turns its entries into ViewerData.Trade values and silently drops entries whose
 * item id does not parse or is not in the item registry.
 */
package net.telrelin.compat;

import java.util.ArrayList;
import java.util.List;

import net.chaoscore.compat.ViewerData;
import net.telrelin.TelreLin;
import net.telrelin.block.ChaosBlocks;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.entity.dealliger.DealligerEntity;
import net.telrelin.item.ChaosItems;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

/** Broken Mayhem content as plain data, exposed through {@link ViewerData}. */
public final class ChaosViewerData {
    private ChaosViewerData() {
    }

    public static void register() {
        // Both exchange categories use the chip exchange block as their icon and differ only in
        // which offer list feeds them.
        ViewerData.registerCategory(TelreLin.id("exchange_buy"),
                Component.translatable("telrelin.viewer.exchange_buy"),
                () -> new ItemStack(ChaosBlocks.CHIP_EXCHANGE),
                ChaosViewerData::exchangeBuy);
        ViewerData.registerCategory(TelreLin.id("exchange_sell"),
                Component.translatable("telrelin.viewer.exchange_sell"),
                () -> new ItemStack(ChaosBlocks.CHIP_EXCHANGE),
                ChaosViewerData::exchangeSell);
        // The Dealliger list is built by passing DealligerEntity.allOffers() through trades, so it
        // shows exactly what that method returns.
        ViewerData.registerCategory(TelreLin.id("dealliger"),
                Component.translatable("telrelin.viewer.dealliger"),
                ChaosViewerData::dealligerIcon,
                () -> trades(DealligerEntity.allOffers()));
        ViewerData.registerInfo(ChaosViewerData::info);
    }

    /**
     * The default item registry returns air for an unknown id instead of null, which is why the
     * check is against Items.AIR.
     */
    private static ItemStack dealligerIcon() {
        // Fall back to an emerald when the spawn egg is not in the registry
        var egg = BuiltInRegistries.ITEM.get(TelreLin.id("dealliger_spawn_egg"));
        return new ItemStack(egg == Items.AIR ? Items.EMERALD : egg);
    }

    public static List<ViewerData.Trade> exchangeBuy() {
        List<ViewerData.Trade> trades = new ArrayList<>();
        // Offers come from a new EconomyConfig.Data, i.e. its built-in defaults, which is why each
        // trade is labelled with the default_price key.
        for (EconomyConfig.Offer offer : new EconomyConfig.Data().buy) {
            if (offer.loot) {
                // The pack name is everything after the last '/', so "telrelin:packs/starter"
                // gives "starter"; with no '/' lastIndexOf returns -1 and the whole id is used.
                String pack = offer.item.substring(offer.item.lastIndexOf('/') + 1);
                trades.add(new ViewerData.Trade(ViewerData.chips(offer.price),
                        new ItemStack(Items.BUNDLE), Component.translatable("telrelin.shop.pack." + pack)));
                continue;
            }
            // Non-loot offers whose id is malformed or unregistered come back empty and are
            // skipped rather than shown as air.
            ItemStack result = stack(offer.item, offer.count);
            if (!result.isEmpty()) {
                trades.add(new ViewerData.Trade(ViewerData.chips(offer.price), result,
                        Component.translatable("telrelin.viewer.default_price")));
            }
        }
        return trades;
    }

    public static List<ViewerData.Trade> exchangeSell() {
        List<ViewerData.Trade> trades = new ArrayList<>();
        for (EconomyConfig.Offer offer : new EconomyConfig.Data().sell) {
            ItemStack item = stack(offer.item, offer.count);
            // Both the item and its chip payout must be non-empty for a sell trade to be listed.
            List<ItemStack> chips = ViewerData.chips(offer.price);
            if (!item.isEmpty() && !chips.isEmpty()) {
                // Only the first stack returned by chips is shown as the payout, even when the
                // price needs several stacks.
                trades.add(new ViewerData.Trade(List.of(item), chips.getFirst(),
                        Component.translatable("telrelin.viewer.default_price")));
            }
        }
        return trades;
    }

    /**
     * Cost A uses the base cost, so the viewer shows prices before the offer's demand and
     * special-price adjustments.
     */
    public static List<ViewerData.Trade> trades(List<MerchantOffer> offers) {
        List<ViewerData.Trade> trades = new ArrayList<>();
        for (MerchantOffer offer : offers) {
            List<ItemStack> cost = new ArrayList<>();
            cost.add(offer.getBaseCostA());
            // Cost B is added only when present, so one-input offers show a single cost stack.
            if (!offer.getCostB().isEmpty()) {
                cost.add(offer.getCostB());
            }
            trades.add(new ViewerData.Trade(cost, offer.getResult(), Component.empty()));
        }
        return trades;
    }

    /**
     * Resolves an id such as "minecraft:bread" into a stack of count items; a malformed id
     * (tryParse gives null) or an unregistered one yields ItemStack.EMPTY.
     */
    private static ItemStack stack(String id, int count) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null) {
            return ItemStack.EMPTY;
        }
        var item = BuiltInRegistries.ITEM.get(key);
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    /**
     * Lists legendaries, then mythics, then the fixed items and blocks in the order written, each
     * paired with its infoKey; duplicates are not removed.
     */
    public static List<ViewerData.Info> info() {
        List<ViewerData.Info> info = new ArrayList<>();
        List<Item> items = new ArrayList<>(ChaosItems.legendaries());
        items.addAll(ChaosItems.mythics());
        items.addAll(List.of(ChaosItems.KNIFE, ChaosItems.RAW_DUCK, ChaosItems.COOKED_DUCK,
                ChaosBlocks.CHIP_EXCHANGE.asItem(), ChaosBlocks.CHIP_ORE.asItem(),
                ChaosBlocks.DEEPSLATE_CHIP_ORE.asItem(), ChaosBlocks.CHAOS_BOX.asItem()));
        for (Item item : items) {
            info.add(ViewerData.info(new ItemStack(item), infoKey(item)));
        }
        return info;
    }

    public static String infoKey(Item item) {
        // Only the path is used, so "telrelin:knife" becomes "telrelin.info.knife" and items
        // sharing a path in different namespaces share a key.
        return "telrelin.info." + BuiltInRegistries.ITEM.getKey(item).getPath();
    }
}
