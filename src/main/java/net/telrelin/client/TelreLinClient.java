/*
 * Client entry point, constructed by NeoForge only on the client side. The constructor loads the
 * client config and registers boss renderers, the config screen, the journal key and two HUD
 * layers. It also installs static hooks that route server payloads to receive() and dealliger
 * interactions to a choice screen. A per-tick listener advances ClientState and the local effects,
 * and turns journal key presses into requests. journalRequested ties each request to its
 * JournalDataPayload reply, and logging out resets all synced state.
 */
package net.telrelin.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.telrelin.TelreLin;
import net.telrelin.client.compat.LocalSettings;
import net.telrelin.client.config.ClientConfig;
import net.telrelin.client.hud.ChaosHud;
import net.telrelin.client.render.boss.BossRenderers;
import net.telrelin.client.screen.DealligerChoiceScreen;
import net.telrelin.client.screen.GambleScreen;
import net.telrelin.client.screen.JournalScreen;
import net.telrelin.client.screen.ShopScreen;
import net.telrelin.entity.dealliger.DealligerEntity;
import net.telrelin.network.ActiveEventsPayload;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.ClientEffectPayload;
import net.telrelin.network.EventStartedPayload;
import net.telrelin.network.GambleOfferPayload;
import net.telrelin.network.JournalDataPayload;
import net.telrelin.network.JournalRequestPayload;
import net.telrelin.network.QuestProgressPayload;
import net.telrelin.network.RouletteStartPayload;
import net.telrelin.network.ScreenShakePayload;
import net.telrelin.network.ShopOpenPayload;
import net.telrelin.network.TimerSyncPayload;
import net.telrelin.network.WaypointPayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(value = "telrelin", dist = Dist.CLIENT)
public class TelreLinClient {
    /**
     * Defaults to the J key in the mod's own key category, and is registered with the game in the
     * key mapping event below.
     */
    public static final KeyMapping JOURNAL_KEY = new KeyMapping(
            "key.telrelin.journal", InputConstants.Type.KEYSYM, InputConstants.KEY_J, "key.categories.telrelin");

    private static boolean journalRequested;

    public TelreLinClient(IEventBus modBus, ModContainer container) {
        ClientConfig.load();
        BossRenderers.register(modBus);

        // The mod's config screen opens the local settings.
        container.registerExtensionPoint(
                IConfigScreenFactory.class, (mc, parent) -> LocalSettings.open(parent));

        modBus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(JOURNAL_KEY));
        modBus.addListener(RegisterGuiLayersEvent.class, e -> {
            // The overlay layer is drawn beneath every other GUI layer, and the HUD layer above
            // them all.
            e.registerBelowAll(TelreLin.id("overlay"), ChaosHud::renderOverlay);
            e.registerAboveAll(TelreLin.id("hud"), ChaosHud::render);
        });

        // These static hooks let shared code reach the client: payloads arrive through receive(),
        // and a dealliger interaction opens DealligerChoiceScreen for the given entity id.
        ChaosNetworking.clientHandler = TelreLinClient::receive;
        DealligerEntity.openChoice = entityId -> Minecraft.getInstance()
                .setScreen(new DealligerChoiceScreen(entityId));
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> {
            // The journal flag is cleared too, so a request from an earlier session cannot open
            // the journal later.
            ClientState.reset();
            journalRequested = false;
        });

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            Minecraft mc = Minecraft.getInstance();
            // Passing isPaused freezes all ClientState countdowns while the game reports itself
            // paused.
            ClientState.tick(mc.isPaused());
            ScreenShake.tick(mc);
            DoubleJump.tick(mc);
            // Drains every queued press. A request is sent only when no screen is open and
            // ClientNet.canSend accepts the journal request type; otherwise the press is consumed
            // and does nothing.
            while (JOURNAL_KEY.consumeClick()) {
                if (mc.screen == null && ClientNet.canSend(JournalRequestPayload.TYPE)) {
                    journalRequested = true;
                    PacketDistributor.sendToServer(new JournalRequestPayload());
                }
            }
        });
    }

    private static void receive(CustomPacketPayload packet) {
        Minecraft mc = Minecraft.getInstance();
        // Pattern switch on the payload's runtime type; unrecognized payloads fall through to the
        // empty default.
        switch (packet) {
            case TimerSyncPayload p -> ClientState.onTimer(p);
            case ActiveEventsPayload p -> ClientState.onActive(p);
            case RouletteStartPayload p -> {
                // The HUD's roulette state is reset before ClientState installs the new sequence.
                ChaosHud.resetRoulette();
                ClientState.onRoulette(p);
            }
            case QuestProgressPayload p -> ClientState.onQuest(p);
            case WaypointPayload p -> ClientState.onWaypoint(p);
            case ScreenShakePayload p -> ClientState.onShake(p);
            case ClientEffectPayload p -> ClientState.onEffect(p);
            // Gamble and shop payloads replace whatever screen is currently open.
            case GambleOfferPayload p -> mc.setScreen(new GambleScreen(p.ticks(), p.variant()));
            case EventStartedPayload p -> ClientEvents.onEventStarted(mc, p);
            case ShopOpenPayload p -> mc.setScreen(new ShopScreen(p));
            case JournalDataPayload p -> {
                // An open journal is refreshed in place. Otherwise the screen opens only in reply
                // to a key-press request, and the flag is cleared after any journal data.
                if (mc.screen instanceof JournalScreen journal) {
                    journal.refresh(p);
                } else if (journalRequested) {
                    mc.setScreen(new JournalScreen(p));
                }
                journalRequested = false;
            }
            default -> {}
        }
    }
}
