// Stand-in for Minecraft 1.21.1 (host): where a lever or button is attached.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace { FLOOR, WALL, CEILING }
