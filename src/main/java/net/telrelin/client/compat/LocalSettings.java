/*
 * Opens the chaos config screen with the current common JSON and disabled events. Its save
 * callback applies the edits in this process instead of sending packets. When an integrated server
 * exists, the whole apply step is queued onto that server's thread.
 */
package net.telrelin.client.compat;

import java.util.Map;

import net.telrelin.ChaosServer;
import net.telrelin.border.BorderManager;
import net.telrelin.client.screen.ChaosConfigScreen;
import net.telrelin.config.ChaosConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Die GUI fuer das lokale Benutzen. Wendet die Einstellungen direkt an statt
 * ueber Pakete; ist ein Singleplayer-Server vorhanden, geschieht das auf
 * dessen Thread.
 */
public final class LocalSettings {

    private LocalSettings() {}

    public static Screen open(Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        // remote is true only when connected to a server that is not the integrated one, and only
        // then is the gold note shown; otherwise the note is empty.
        boolean remote = mc.getConnection() != null && !mc.hasSingleplayerServer();
        Component note = remote
                ? Component.translatable("telrelin.config.local_note").withStyle(ChatFormatting.GOLD)
                : Component.empty();
        return new ChaosConfigScreen(parent, ChaosConfig.commonJson(), ChaosConfig.disabledEvents(),
                LocalSettings::save, note);
    }

    /**
     * The config is applied before the border and the timer are touched, so both run with the new
     * values. server is read once, so the lambda uses the same instance that decided the thread.
     */
    private static void save(String commonJson, Map<String, Boolean> enabled, boolean syncBorder) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        Runnable apply = () -> {
            ChaosConfig.apply(ChaosConfig.parseCommon(commonJson), enabled);
            ChaosServer chaos = ChaosServer.get();
            // Borders are reapplied only when there is an integrated server and the screen asked
            // for border sync.
            if (server != null && syncBorder) BorderManager.applyAll(server);
            // The scheduler timer is resynced only if a ChaosServer instance exists.
            if (chaos != null) chaos.scheduler().syncTimer();
        };
        // execute queues the work on the server thread. Without a server, the work runs at once on
        // the calling thread.
        if (server != null) server.execute(apply);
        else apply.run();
    }
}
