// Stand-in for Minecraft 1.21.1 (host): the trading menu; closing it ends the trade.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager trader;

    public MerchantMenu(int containerId, AbstractVillager trader) {
        super(containerId, null);
        this.trader = trader;
    }

    @Override
    public void removed(Player player) { trader.setTradingPlayer(null); }
}
