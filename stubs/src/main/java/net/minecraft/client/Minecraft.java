// Stand-in for Minecraft 1.21.1 (host): the game client, running in the same process as its server.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import host.Host;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** Every screen and the HUD are laid out at this GUI size. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;

    public static Minecraft getInstance() { return INSTANCE; }

    public SoundManager getSoundManager() { return soundManager; }

    public EntityModelSet getEntityModels() { return entityModels; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    public ClientPacketListener getConnection() { return connection; }

    /** A pausing screen pauses a singleplayer game. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen() && singleplayerServer != null;
    }

    /** Joins the integrated server's world as the given player. */
    public void joinWorld(MinecraftServer server, ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = server;
        this.connection = connection;
        this.level = level;
        this.player = player;
    }

    /** Leaves the world: the logout event is posted and the screen closed. */
    public void leaveWorld() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        setScreen(null);
        player = null;
        level = null;
        connection = null;
        singleplayerServer = null;
    }

    /** One client tick: the player mirrors the server, the screen and the mod's listeners tick. */
    public void tick() {
        if (player != null && player.source().level() != level.serverLevel()) {
            // The server player changed dimension: the client follows into a view of the new level.
            level = new ClientLevel((ServerLevel) player.source().level());
            player.setLevel(level);
        }
        if (player != null) player.sync();
        if (level != null) level.sync();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (player != null) player.sendPosition();
    }

    /** Closes the open screen and opens the given one (or none), printing what it shows. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) old.removed();
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            if (this.screen == screen) printScreen();
        } else if (old != null) {
            Host.log("screen", "closed");
        }
    }

    /** Prints the open screen's texts and widget labels in reading order (top to bottom, left to right). */
    public void printScreen() {
        if (screen == null) return;
        // Drawn as the next frame would be: after the server's changes have reached the client.
        if (player != null) player.sync();
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        screen.render(graphics, -1, -1, 0f);
        Host.log("screen", String.join(" | ", graphics.drawn.stream()
                .filter(d -> d.kind().equals("text") && !d.text().isBlank())
                .sorted(Comparator.comparingInt(GuiGraphics.Drawn::y1).thenComparingInt(GuiGraphics.Drawn::x1))
                .map(GuiGraphics.Drawn::text).toList()));
    }

    /** Prints each HUD layer that shows something: its texts and any full-screen tint. */
    public void printHud() {
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : gui.layers) {
            GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
            layer.getValue().render(graphics, running -> 0f);
            List<String> parts = new ArrayList<>();
            for (GuiGraphics.Drawn d : graphics.drawn) {
                if (d.kind().equals("text") && !d.text().isBlank()) parts.add(d.text());
                else if (d.kind().equals("fill") && d.x2() - d.x1() >= GUI_WIDTH && d.y2() - d.y1() >= GUI_HEIGHT)
                    parts.add(String.format("tint #%08X", d.color()));
            }
            if (!parts.isEmpty()) Host.log("hud", layer.getKey() + ": " + String.join(" | ", parts));
        }
    }
}
