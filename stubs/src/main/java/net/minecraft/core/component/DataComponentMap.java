// Stand-in for Minecraft 1.21.1 (host): a read-only set of item data (an item's defaults).
package net.minecraft.core.component;

public interface DataComponentMap {
    <T> T get(DataComponentType<? extends T> type);

    default boolean has(DataComponentType<?> type) { return get(type) != null; }
}
