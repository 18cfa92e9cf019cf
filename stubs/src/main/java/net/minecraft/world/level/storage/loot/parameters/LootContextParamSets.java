// Stand-in for Minecraft 1.21.1 (host): the kinds of loot roll.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet();
    public static final LootContextParamSet GIFT = new LootContextParamSet();
    public static final LootContextParamSet ENTITY = new LootContextParamSet();

    private LootContextParamSets() {}
}
