package net.telrelin.economy;

import net.chaoscore.economy.Chips;
import net.telrelin.util.ChaosText;
import net.telrelin.util.PlayerFlags;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/** Applies active shop event power-ups. */
public final class ShopModifiers {
    public static final String SALE = "shop_sale";
    public static final String CASHBACK = "shop_cashback";
    public static final String FRENZY = "shop_frenzy";
    public static final String FREE = "shop_free";

    public static final int FREE_LIMIT = 50;

    private ShopModifiers() {
    }

    /** Price actually charged for {@code price} chips. 0 when a free item applies. */
    public static int buyPrice(ServerPlayer player, int price) {
        // Free takes precedence over the sale, and only for prices up to FREE_LIMIT: 50 costs 0,
        // 51 does not.
        if (PlayerFlags.has(player, FREE) && price <= FREE_LIMIT) {
            return 0;
        }
        if (PlayerFlags.has(player, SALE)) {
            // Rounds up, so 15 becomes 11 (10.5 rounded up) and a 1-chip item still costs 1.
            return (int) Math.ceil(price * 0.7D);
        }
        return price;
    }

    /** Awards cashback and consumes a used free item once a purchase goes through. */
    public static void afterBuy(ServerPlayer player, int originalPrice, int paid) {
        // The free flag is spent only when a nonzero price was waived, so a 0-chip item leaves it
        // in place.
        if (paid == 0 && originalPrice > 0 && PlayerFlags.has(player, FREE)) {
            PlayerFlags.clear(player, FREE);
            player.sendSystemMessage(ChaosText.tr("telrelin.shop.on_the_house").withStyle(ChatFormatting.GOLD), true);
        }
        if (paid > 0 && PlayerFlags.has(player, CASHBACK)) {
            // One fifth of the amount paid, rounded down but at least 1: paid 3 gives 1, paid 49
            // gives 9.
            int back = Math.max(1, paid / 5);
            Chips.give(player, back);
            player.sendSystemMessage(ChaosText.tr("telrelin.shop.cashback", back)
                    .withStyle(ChatFormatting.GREEN), true);
        }
    }

    /** Amount actually paid out for a sale of {@code price} chips. */
    public static int sellPrice(ServerPlayer player, int price) {
        return PlayerFlags.has(player, FRENZY) ? price * 2 : price;
    }
}
