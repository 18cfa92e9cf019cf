/*
 * Offers two deals for the entity named by entityId and reports the pick to the server as a
 * DealligerChoicePayload, with option 0 for slots and 1 for trade. The done button closes without
 * sending anything, and the game keeps running underneath.
 */
package net.telrelin.client.screen;

import net.telrelin.network.DealligerChoicePayload;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Выбор сделки Деллигера: слоты или торговец. */
public class DealligerChoiceScreen extends Screen {
    private final int entityId;

    public DealligerChoiceScreen(int entityId) {
        super(Component.translatable("telrelin.dealliger.choose"));
        this.entityId = entityId;
    }

    @Override
    protected void init() {
        int x = width / 2 - 75;
        addRenderableWidget(Button.builder(Component.translatable("telrelin.dealliger.slots").withStyle(ChatFormatting.GOLD),
                        b -> choose(0))
                .bounds(x, height / 2 - 24, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("telrelin.dealliger.trade"),
                        b -> choose(1))
                .bounds(x, height / 2, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    /**
     * Closes first and then sends; the entity id is whatever value the opener passed in.
     */
    private void choose(int option) {
        onClose();
        PacketDistributor.sendToServer(new DealligerChoicePayload(entityId, option));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                width / 2, height / 2 - 50, 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
