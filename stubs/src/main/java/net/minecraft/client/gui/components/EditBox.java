// Stand-in for Minecraft 1.21.1 (host): a one-line text field; typed text goes to its end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    /** Stores the text and tells the responder, if one is set. */
    public void setValue(String value) {
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    /** Typing: the text is appended at the cursor, which stays at the end. */
    public void insertText(String text) {
        if (active) setValue(value + text);
    }

    /** Drawn as "{value}", with a cursor "_" while focused. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, "{" + value + (isFocused() ? "_" : "") + "}", x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }
}
