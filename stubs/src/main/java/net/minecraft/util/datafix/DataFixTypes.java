// Stand-in for Minecraft 1.21.1 (host): the kinds of saved data that data fixers upgrade (the stand-in upgrades nothing).
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE }
