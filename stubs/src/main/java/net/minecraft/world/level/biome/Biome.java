// Stand-in for Minecraft 1.21.1 (host): a biome; the stand-in knows biomes by their key only.
package net.minecraft.world.level.biome;

public class Biome {
}
