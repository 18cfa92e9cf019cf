// Stand-in for Minecraft 1.21.1 (host): a set of registry entries (only passed around by the mod).
package net.minecraft.core;

public interface HolderSet<T> extends Iterable<Holder<T>> {
}
