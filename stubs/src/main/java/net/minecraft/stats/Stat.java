// Stand-in for Minecraft 1.21.1 (host): one statistic (a stat type and a value of it, e.g. used: minecraft:stone).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
