// Stand-in for Minecraft 1.21.1 (host): an item made of a tool material (durability from the tier unless set).
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Properties properties) {
        super(properties.maxDamage > 0 ? properties : properties.durability(tier.getUses()));
    }
}
