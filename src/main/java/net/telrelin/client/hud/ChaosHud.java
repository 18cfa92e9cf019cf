/*
 * Draws the chaos HUD from ClientState. render stacks the countdown with its bar, chips, active
 * events, quests and waypoints downward from the configured hudX/hudY, moving one y cursor past
 * each line. When the roulette is active it then draws a centered roulette panel. renderOverlay
 * separately tints the whole screen for flashes and the blood moon. The last shown roulette index
 * survives between frames, so each roulette step plays its tick sound once; resetRoulette clears
 * it.
 */
package net.telrelin.client.hud;

import net.chaoscore.economy.Chips;
import net.telrelin.client.ClientEvents;
import net.telrelin.client.ClientState;
import net.telrelin.client.config.ClientConfig;
import net.telrelin.event.Tier;
import net.telrelin.network.EventEntry;
import net.telrelin.network.QuestProgressPayload;
import net.telrelin.network.WaypointPayload;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Das gesamte Chaos HUD: Countdown mit Fortschrittsleiste, aktive Events,
 * Questfortschritte, Waypoints mit Richtungspfeil und das Event-Roulette.
 */
public final class ChaosHud {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFAAAAAA;

    /**
     * -1 matches no real index, so the first roulette step always plays a sound.
     */
    private static int lastRouletteIndex = -1;

    private ChaosHud() {}

    /** Vollbild-Overlay: Farbblitz und Blutmond-Tönung. */
    public static void renderOverlay(GuiGraphics g, DeltaTracker deltaTracker) {
        if (ClientState.flashTicks > 0) {
            // Alpha fades linearly from 0x70 to 0: flashTicks 5 of duration 10 gives 0x38, shifted
            // into the top byte while the mask keeps only the color's RGB.
            int a = (int) ((float) (0x70 * ClientState.flashTicks) / ClientState.flashDuration);
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), a << 24 | ClientState.flashColor & 0xFFFFFF);
        }
        if (ClientState.bloodMoonTicks > 0) {
            // Alpha is 0x38 while 60 or more ticks remain and ramps down below that: 30 ticks
            // gives 0x1C.
            int a = (int) (0x38 * Math.min(1f, ClientState.bloodMoonTicks / 60f));
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), a << 24 | 0x8A0000);
        }
    }

    public static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn before the connection state is set or while the GUI is hidden.
        if (!ClientState.connected || mc.options.hideGui) return;

        ClientConfig cfg = ClientConfig.get();
        Font font = mc.font;
        int px = cfg.hudX;
        int py = cfg.hudY;

        // Countdown und Fortschrittsbalken
        if (cfg.showCountdown) {
            Component line = ClientState.paused
                    ? Component.translatable("telrelin.hud.paused").withStyle(ChatFormatting.YELLOW)
                    : Component.translatable("telrelin.hud.next",
                            Component.literal(ChaosText.formatTicks(ClientState.ticksLeft))
                                    .withStyle(ChatFormatting.WHITE))
                            .withStyle(ChatFormatting.GOLD);
            g.drawString(font, line, px, py, WHITE);
            int barY = py + font.lineHeight + 1;
            int barWidth = Math.max(60, font.width(line));
            // Progress is the elapsed fraction of the interval: 300 ticks left of 1200 gives 0.75.
            // The min keeps it at or above 0 when ticksLeft exceeds the interval.
            float progress = 1f - Math.min(1f, (float) ClientState.ticksLeft / ClientState.interval);
            g.fill(px, barY, px + barWidth, barY + 2, 0x80000000);
            g.fill(px, barY, px + (int) (barWidth * progress), barY + 2, 0xFFFFAA00);
            // The next line starts below the 2 px bar plus a 3 px gap.
            py = barY + 5;
        }

        var player = mc.player;
        // The chips line appears only with a player present and a positive balance.
        long chips = player == null ? 0 : Chips.value(player);
        if (chips > 0) {
            g.drawString(font, Component.translatable("telrelin.hud.chips", chips).withStyle(ChatFormatting.YELLOW),
                    px, py, WHITE);
            py += font.lineHeight + 1;
        }

        // Aktive Events
        if (cfg.showActiveEvents) {
            for (ClientState.ActiveEvent active : ClientState.ACTIVE) {
                Component line = Component.literal("• ").withStyle(ChatFormatting.DARK_GRAY)
                        .append(ClientEvents.name(active.event))
                        .append(Component.literal(" " + ChaosText.formatTicks(active.remainingTicks))
                                .withStyle(ChatFormatting.GRAY));
                g.drawString(font, line, px, py, WHITE);
                py += font.lineHeight + 1;
            }
        }

        // Questfortschritt
        for (QuestProgressPayload quest : ClientState.QUESTS.values()) {
            g.drawString(font, questLine(quest), px, py, WHITE);
            py += font.lineHeight + 1;
        }

        // Waypoints mit Richtungspfeil und Entfernung
        if (player != null) {
            for (WaypointPayload waypoint : ClientState.WAYPOINTS.values()) {
                g.drawString(font, waypointLine(mc, waypoint), px, py, WHITE);
                py += font.lineHeight + 1;
            }
        }

        // Event-Roulette
        if (cfg.showRoulette && ClientState.rouletteActive()) {
            renderRoulette(g, mc, deltaTracker);
        }
    }

    private static void renderRoulette(GuiGraphics g, Minecraft mc, DeltaTracker deltaTracker) {
        Font font = mc.font;
        // Adding the partial tick lets the index advance between game ticks at frame rate.
        float age = ClientState.rouletteAge + deltaTracker.getGameTimeDeltaPartialTick(false);
        int index = ClientState.rouletteIndex(age);
        // The sound plays only when the shown index changes, not on every frame.
        if (index != lastRouletteIndex) {
            lastRouletteIndex = index;
            ClientEvents.playRouletteTick(mc);
        }
        EventEntry entry = ClientState.rouletteSequence.get(index);
        Tier tier = ClientEvents.tier(entry);
        // The last entry of the sequence is the final result, which switches the frame to the tier
        // color.
        boolean settled = index == ClientState.rouletteSequence.size() - 1;

        Component label = Component.translatable("telrelin.hud.roulette").withStyle(ChatFormatting.GOLD);
        Component name = ClientEvents.name(entry);
        Component tierLabel = ClientEvents.tierLabel(tier);

        int centerX = g.guiWidth() / 2;
        int top = g.guiHeight() / 5;
        // The panel is at least 140 px wide, otherwise as wide as the wider of name and label plus
        // 24 px padding.
        int width = Math.max(140, Math.max(font.width(name), font.width(label)) + 24);
        // Three text lines at top+4, +6 and +8 leave 6 px below the last line.
        int height = font.lineHeight * 3 + 14;
        int left = centerX - width / 2;
        int accent = 0xFF000000 | tier.color();

        // The 1 px frame is a larger fill drawn first, so the inner fill covers everything except
        // the edge.
        g.fill(left - 1, top - 1, left + width + 1, top + height + 1,
                settled ? accent : 0xFF333333);
        g.fill(left, top, left + width, top + height, 0xE0101010);
        g.drawCenteredString(font, label, centerX, top + 4, WHITE);
        g.drawCenteredString(font, name, centerX, top + 6 + font.lineHeight, WHITE);
        g.drawCenteredString(font, tierLabel, centerX, top + 8 + font.lineHeight * 2, GRAY);
    }

    private static Component questLine(QuestProgressPayload quest) {
        Component itemName = Component.empty();
        // An empty or unparseable item id leaves the item name empty instead of looking up the
        // registry.
        ResourceLocation itemId = quest.item().isEmpty() ? null : ResourceLocation.tryParse(quest.item());
        if (itemId != null) {
            itemName = BuiltInRegistries.ITEM.get(itemId).getDescription();
        }

        // The objective key's placeholders receive goal, item name and translated text in that
        // order.
        MutableComponent line = Component.literal("» ").withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(Component.translatable(quest.objectiveKey(),
                        quest.goal(), itemName, Component.translatable(quest.text()))
                        .withStyle(ChatFormatting.WHITE));
        // Zustand 1 = erledigt, 2 = fehlgeschlagen, sonst laufend
        switch (quest.state()) {
            case 1 -> line.append(
                    Component.literal(" ✔ ").withStyle(ChatFormatting.GREEN))
                    .append(Component.translatable("telrelin.hud.quest_done").withStyle(ChatFormatting.GREEN));
            case 2 -> line.append(
                    Component.literal(" ✘ ").withStyle(ChatFormatting.RED))
                    .append(Component.translatable("telrelin.hud.quest_failed").withStyle(ChatFormatting.RED));
            default -> {
                // A count such as "3/10" is shown only for positive goals.
                if (quest.goal() > 0) {
                    line.append(Component.literal(" " + quest.progress() + "/" + quest.goal())
                            .withStyle(ChatFormatting.YELLOW));
                }
            }
        }
        return line;
    }

    /**
     * The arrows run clockwise starting at straight ahead, one per 45° sector.
     */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    private static Component waypointLine(Minecraft mc, WaypointPayload waypoint) {
        double dx = waypoint.x() - mc.player.getX();
        double dz = waypoint.z() - mc.player.getZ();
        // The distance is the full 3D distance cut to an int, while the bearing below uses only X
        // and Z.
        int distance = (int) Math.sqrt(dx * dx + dz * dz + Math.pow(waypoint.y() - mc.player.getY(), 2));
        // Minecraft-Yaw: 0 = Süden (+Z).
        double bearing = Math.toDegrees(Math.atan2(-dx, dz));
        // The relative angle is wrapped to -180..180, with 0 meaning straight ahead and positive
        // meaning to the right.
        double relative = Mth.wrapDegrees(bearing - mc.player.getYRot());
        // Rounding picks the nearest sector and floorMod maps negatives: -45 gives 7 (↖), +90
        // gives 2 (→), ±180 gives 4 (↓).
        int sector = Math.floorMod((int) Math.round(relative / 45.0), 8);

        return Component.literal(ARROWS[sector] + " ").withStyle(ChatFormatting.AQUA)
                .append(Component.translatable(waypoint.labelKey()).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" " + distance + " m").withStyle(ChatFormatting.GRAY));
    }

    /** Setzt den zuletzt gezeigten Roulette-Index zurück, sodass der nächste Schritt wieder einen Tick-Sound auslöst. */
    public static void resetRoulette() {
        lastRouletteIndex = -1;
    }
}
