// Stand-in for Minecraft 1.21.1 (host): the sixteen dye colours.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE(16383998), ORANGE(16351261), MAGENTA(13061821), LIGHT_BLUE(3847130), YELLOW(16701501), LIME(8439583), PINK(15961002),
    GRAY(4673362), LIGHT_GRAY(10329495), CYAN(1481884), PURPLE(8991416), BLUE(3949738), BROWN(8606770), GREEN(6192150),
    RED(11546150), BLACK(1908001);

    private final int textureDiffuseColor;

    DyeColor(int color) { textureDiffuseColor = color; }

    public int getId() { return ordinal(); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    public int getTextureDiffuseColor() { return textureDiffuseColor; }
    public static DyeColor byId(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }
}
