// Stand-in for Minecraft 1.21.1 (host): the kind of loot roll (chest, gift ...); the stand-in checks no parameters.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
