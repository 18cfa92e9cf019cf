// Stand-in for Minecraft 1.21.1 (host): the villager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /**
     * No trades are added, so the offers stay empty; Minecraft fills them from the villager's
     * profession.
     */
    @Override protected void updateTrades() {}
    @Override protected void rewardTradeXp(MerchantOffer offer) {}
    @Override public boolean showProgressBar() { return true; }
}
