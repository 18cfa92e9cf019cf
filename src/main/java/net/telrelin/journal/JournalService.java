/*
 * Gathers the server's event history, tier counts, settings, and the player's casino and
 * advancement figures into one payload for that player's journal, and applies settings edits that
 * come back from the client. build() reads ChaosServer when it exists; otherwise it sends an empty
 * history and zeroed counts. onUpdate() checks canEdit() again on the server, applies the
 * settings, and refreshes the border and timer. It then resends the journal so the client sees the
 * saved state.
 */
package net.telrelin.journal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.chaoscore.casino.CasinoSavedData;
import net.chaoscore.casino.CasinoStats;
import net.telrelin.TelreLin;
import net.telrelin.ChaosServer;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.border.BorderManager;
import net.telrelin.config.ChaosConfig;
import net.telrelin.data.HistoryEntry;
import net.telrelin.event.Tier;
import net.telrelin.network.ChaosNetworking;
import net.telrelin.network.ConfigUpdatePayload;
import net.telrelin.network.JournalDataPayload;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class JournalService {
    public static final int HISTORY = 100;

    private JournalService() {}

    /**
     * Operators at gamemaster level can always edit. Otherwise, editing is allowed only on a
     * non-dedicated server with exactly one player online, such as a single-player world.
     */
    public static boolean canEdit(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return true;
        return !server.isDedicatedServer() && server.getPlayerList().getPlayerCount() == 1;
    }

    public static JournalDataPayload build(ServerPlayer player) {
        ChaosServer chaos = ChaosServer.get();
        List<JournalDataPayload.Entry> history = new ArrayList<>();
        Map<String, Integer> stats = new LinkedHashMap<>();
        // Every tier starts at zero in enum order, and the LinkedHashMap keeps that order. The
        // putAll below overwrites these with the saved counts while each existing key keeps its
        // position.
        for (Tier tier : Tier.values()) stats.put(tier.key(), 0);
        if (chaos != null) {
            List<HistoryEntry> all = chaos.data().history;
            // Walks from the end of the list so the newest entries come first, stopping at
            // HISTORY; with 250 entries it takes indices 249 down to 150.
            for (int i = all.size() - 1; i >= 0 && history.size() < HISTORY; i--) {
                HistoryEntry entry = all.get(i);
                history.add(new JournalDataPayload.Entry(entry.eventId(), entry.tier(),
                        entry.epochMillis(), entry.players()));
            }
            stats.putAll(chaos.data().tierStats);
        }
        int[] advancements = ChaosAdvancements.count(player);
        return new JournalDataPayload(history, stats, ChaosConfig.disabledEvents(), ChaosConfig.commonJson(),
                canEdit(player), casino(player), advancements[0], advancements[1]);
    }

    private static JournalDataPayload.Casino casino(ServerPlayer player) {
        CasinoSavedData data = CasinoSavedData.get(player.level().getServer());
        CasinoStats stats = data.stats(player.getUUID());
        // Map.copyOf and List.copyOf give the payload unmodifiable snapshots rather than the stats
        // object's own collections.
        return new JournalDataPayload.Casino(stats.wagered, stats.won, stats.biggest,
                Map.copyOf(stats.games), List.copyOf(stats.recent), data.jackpot());
    }

    public static void sendJournal(ServerPlayer player) {
        ChaosNetworking.send(player, build(player));
    }

    public static void onUpdate(ServerPlayer player, ConfigUpdatePayload payload) {
        if (!canEdit(player)) {
            player.sendSystemMessage(ChaosText.tr("telrelin.config.no_permission").withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }
        try {
            // Parsing and applying share one try block. A RuntimeException from either one logs a
            // warning, tells the player, and returns before the border, timer or journal are
            // touched.
            ChaosConfig.apply(ChaosConfig.parseCommon(payload.commonJson()), payload.enabled());
        } catch (RuntimeException e) {
            TelreLin.LOGGER.warn("Invalid settings from {}", player.getName().getString(), e);
            player.sendSystemMessage(ChaosText.tr("telrelin.config.invalid").withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }
        MinecraftServer server = player.level().getServer();
        if (payload.applyBorder()) BorderManager.applyAll(server);
        ChaosServer chaos = ChaosServer.get();
        if (chaos != null) chaos.scheduler().syncTimer();
        TelreLin.LOGGER.info("{} changed the Broken Mayhem settings", player.getName().getString());
        player.sendSystemMessage(ChaosText.tr("telrelin.config.saved").withStyle(net.minecraft.ChatFormatting.GREEN));
        sendJournal(player);
    }
}
