/*
 * Registers every custom payload with the NeoForge payload registrar and provides helpers for
 * sending payloads to players. Every client-bound payload is forwarded to the single mutable
 * clientHandler consumer, which does nothing until something replaces it. That lets client code
 * install its own dispatch without this class referring to it. Server-bound payloads go straight
 * to the game systems that handle them, with the sending player taken from the handler context.
 */
package net.telrelin.network;

import java.util.function.Consumer;

import net.telrelin.economy.Shop;
import net.telrelin.entity.dealliger.DealligerEntity;
import net.telrelin.item.LegendaryAbilities;
import net.telrelin.journal.JournalService;
import net.telrelin.quest.impl.GambleQuest;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payload registration plus a client-handler hook that receives every client-bound
 * payload.
 */
public final class ChaosNetworking {
    /** Wire-format version used as the registrar version. */
    public static final int PROTOCOL = 11;

    /** Receives client-bound payloads; no-op by default. */
    public static Consumer<CustomPacketPayload> clientHandler = p -> {};

    private ChaosNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is the protocol number, for example "11". NeoForge compares it with
        // the other side's version, so PROTOCOL must change whenever any codec's byte layout
        // changes.
        PayloadRegistrar r = event.registrar(String.valueOf(PROTOCOL));
        // Each client-bound handler ignores the context and reads clientHandler inside the lambda
        // when a payload arrives, so a consumer installed after registration still receives every
        // payload.
        r.playToClient(TimerSyncPayload.TYPE, TimerSyncPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(RouletteStartPayload.TYPE, RouletteStartPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(EventStartedPayload.TYPE, EventStartedPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(ActiveEventsPayload.TYPE, ActiveEventsPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(QuestProgressPayload.TYPE, QuestProgressPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(WaypointPayload.TYPE, WaypointPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(ScreenShakePayload.TYPE, ScreenShakePayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(ClientEffectPayload.TYPE, ClientEffectPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(GambleOfferPayload.TYPE, GambleOfferPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(JournalDataPayload.TYPE, JournalDataPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        r.playToClient(ShopOpenPayload.TYPE, ShopOpenPayload.CODEC,
                (p, c) -> clientHandler.accept(p));
        // The context player is cast to ServerPlayer for server-bound payloads. GambleChoice
        // passes only its risk flag, the double jump and journal requests pass only the player,
        // and the rest pass the whole payload.
        r.playToServer(GambleChoicePayload.TYPE, GambleChoicePayload.CODEC,
                (p, c) -> GambleQuest.onChoice((ServerPlayer) c.player(), p.risk()));
        r.playToServer(DoubleJumpPayload.TYPE, DoubleJumpPayload.CODEC,
                (p, c) -> LegendaryAbilities.onDoubleJump((ServerPlayer) c.player()));
        r.playToServer(JournalRequestPayload.TYPE, JournalRequestPayload.CODEC,
                (p, c) -> JournalService.sendJournal((ServerPlayer) c.player()));
        r.playToServer(ConfigUpdatePayload.TYPE, ConfigUpdatePayload.CODEC,
                (p, c) -> JournalService.onUpdate((ServerPlayer) c.player(), p));
        r.playToServer(ShopActionPayload.TYPE, ShopActionPayload.CODEC,
                (p, c) -> Shop.onAction((ServerPlayer) c.player(), p));
        r.playToServer(DealligerChoicePayload.TYPE, DealligerChoicePayload.CODEC,
                (p, c) -> DealligerEntity.onChoice((ServerPlayer) c.player(), p));
    }

    /** Null-safe send: players whose client never declared the channel are skipped. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // A null connection or an undeclared channel drops the payload silently: nothing is
        // queued, retried or reported.
        if (player.connection != null && player.connection.hasChannel(payload.type())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Takes the player list at the moment of the call and routes each player through send, so
     * players lacking the channel are skipped one by one while the rest still receive the payload.
     */
    public static void sendToAll(MinecraftServer server, CustomPacketPayload payload) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, payload);
        }
    }
}
