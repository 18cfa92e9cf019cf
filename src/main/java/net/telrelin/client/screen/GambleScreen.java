/*
 * Offers a timed safe-or-risk choice, with every text coming from translation keys built on the
 * variant prefix, such as variant.title or variant.safe. Either button sends a GambleChoicePayload
 * and closes the screen. tick counts ticksLeft down and closes without sending when it reaches
 * zero, so a timeout sends no choice to the server.
 */
package net.telrelin.client.screen;

import net.telrelin.network.GambleChoicePayload;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Выбор между двумя вариантами внутри события. Авто-закрытие по таймеру. */
public class GambleScreen extends Screen {
    private final String variant;
    /**
     * Decremented once per client tick, and also feeds the countdown text.
     */
    private int ticksLeft;

    public GambleScreen(int ticksLeft, String variant) {
        super(Component.translatable(variant + ".title"));
        this.ticksLeft = ticksLeft;
        this.variant = variant;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        int y = height / 2;
        addRenderableWidget(Button.builder(Component.translatable(variant + ".safe").withStyle(ChatFormatting.GREEN),
                b -> choose(false)).bounds(cx - 154, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable(variant + ".risk").withStyle(ChatFormatting.RED),
                b -> choose(true)).bounds(cx + 4, y, 150, 20).build());
    }

    /**
     * risky is true for the red risk button and false for the green safe one.
     */
    private void choose(boolean risky) {
        PacketDistributor.sendToServer(new GambleChoicePayload(risky));
        onClose();
    }

    @Override
    public void tick() {
        // Pre-decrement: a screen opened with 1 closes on its first tick.
        if (--ticksLeft <= 0) onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int y = height / 2;
        graphics.drawCenteredString(font, title.copy().withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD),
                cx, y - 50, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable(variant + ".description"), cx, y - 34, 0xFFDDDDDD);
        graphics.drawCenteredString(font, Component.translatable(variant + ".time", ChaosText.formatTicks(ticksLeft)),
                cx, y - 20, 0xFFFFAA00);
        // Each hint is centred under its button: cx-154..cx-4 centres at cx-79, and cx+4..cx+154
        // centres at cx+79.
        graphics.drawCenteredString(font, Component.translatable(variant + ".safe_hint"), cx - 79, y + 26, 0xFFAAAAAA);
        graphics.drawCenteredString(font, Component.translatable(variant + ".risk_hint"), cx + 79, y + 26, 0xFFAAAAAA);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
