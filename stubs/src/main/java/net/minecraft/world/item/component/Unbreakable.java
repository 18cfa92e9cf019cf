// Stand-in for Minecraft 1.21.1 (host): marks an item as never wearing out.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
