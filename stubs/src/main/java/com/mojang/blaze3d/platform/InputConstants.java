// Stand-in for Minecraft 1.21.1 (host): key codes and input kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_J = 74;

    private InputConstants() {}

    public enum Type { KEYSYM }
}
