// Stand-in for Minecraft 1.21.1 (host): a villager-like trader with merchant offers.
package net.minecraft.world.entity.npc;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    private MerchantOffers offers;
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    /** The offers; the first call fills them through updateTrades(). */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    protected abstract void updateTrades();
    protected abstract void rewardTradeXp(MerchantOffer offer);
    public abstract boolean showProgressBar();

    public void setTradingPlayer(Player player) { tradingPlayer = player; }
    public boolean isTrading() { return tradingPlayer != null; }

    /** Opens the trading screen: prints the offers to the player; closing the container ends the trade. */
    public void openTradingScreen(Player player, Component name, int level) {
        Host.log("menu", player.getName().getString() + " trades with " + name.getString());
        MerchantOffers list = getOffers();
        for (int i = 0; i < list.size(); i++) {
            MerchantOffer o = list.get(i);
            // Prints one line per offer with index, first cost, optional second cost and result;
            // Minecraft sends the offers to the client instead.
            Host.log("menu", "  " + i + ": " + o.getCostA().getCount() + " " + o.getCostA().getHoverName().getString()
                    + (o.getCostB().isEmpty() ? "" : " + " + o.getCostB().getCount() + " " + o.getCostB().getHoverName().getString())
                    + " -> " + o.getResult().getCount() + " " + o.getResult().getHoverName().getString());
        }
        player.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new net.minecraft.world.inventory.MerchantMenu(id, this), name));
    }
}
