// Stand-in for Minecraft 1.21.1 (host): a GUI canvas that records what is drawn on it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawing: kind "text", "fill" or "item", its text (item: name) and area. */
    public record Drawn(String kind, String text, int x1, int y1, int x2, int y2, int color) {}

    private final int width, height;
    public final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add(new Drawn("text", text, x, y, x + font.width(text), y + font.lineHeight, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /**
     * Records the corners as given, while Minecraft swaps them into order before filling.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", "", x1, y1, x2, y2, color));
    }

    /**
     * Records even an empty stack, while Minecraft draws nothing for an empty stack.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", stack.getHoverName().getString(), x, y, x + 16, y + 16, 0));
    }
}
