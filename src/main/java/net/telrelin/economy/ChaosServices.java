/*
 * Sells one-shot chip services. buy reads the price from the economy config and sends "cancel_"
 * ids to cancel. Any other id is mapped to a scheduler action, which runs only after the chips are
 * taken; the purchase is then announced to all players and an advancement is granted. cancel
 * searches the running events and charges only once it finds one the player may buy out of.
 */
package net.telrelin.economy;

import net.chaoscore.economy.Chips;
import net.telrelin.ChaosServer;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/** Платные услуги: ускорение таймера, выбор следующего события, отмена негативных событий. */
public final class ChaosServices {

    private ChaosServices() {}

    public static boolean buy(ServerPlayer player, String id) {
        ChaosServer server = ChaosServer.get();
        Integer price = EconomyConfig.get().services.get(id);
        // An id with no configured price, or no running server, fails before anything is charged.
        if (server == null || price == null) return false;

        // Cancel ids are routed here so they never reach the switch, where they would fall to
        // default.
        if (id.startsWith("cancel_")) {
            return cancel(player, server, id, price);
        }

        // The effect is built as a Runnable so that an id with a configured price but no case here
        // fails before chips are taken.
        Runnable effect = switch (id) {
            case "skip_countdown" -> () -> server.scheduler()
                    .setTimer(Math.max(3, server.scheduler().rouletteSeconds() + 1));
            case "lucky_charm" -> () -> server.scheduler().forceNextPositive();
            case "tier_rare" -> () -> server.scheduler().forceNextTier(Tier.RARE);
            case "tier_epic" -> () -> server.scheduler().forceNextTier(Tier.EPIC);
            case "tier_mythic" -> () -> server.scheduler().forceNextTier(Tier.MYTHIC);
            default -> null;
        };
        if (effect == null) return false;
        if (!Chips.take(player, price)) {
            player.sendSystemMessage(ChaosText.tr("telrelin.shop.not_enough", price).withStyle(ChatFormatting.RED), true);
            return false;
        }
        effect.run();
        announce(player, id);
        ChaosAdvancements.grant(player, "chips/customer");
        return true;
    }

    /** Откупиться от текущего негативного события своего тира (кроме мифического). */
    private static boolean cancel(ServerPlayer player, ChaosServer server, String id, int price) {
        // The tier is the suffix after the prefix, so "cancel_rare" gives "rare". Unknown tiers
        // and mythic fail without a charge.
        Tier tier = Tier.byKey(id.substring("cancel_".length()));
        if (tier == null || tier == Tier.MYTHIC) return false;

        // Takes the first running event that matches tier, negative polarity, no "arena" tag, and
        // the player as a participant; the price is charged only after such a match.
        for (EventInstance running : server.events().running()) {
            ChaosEvent event = EventRegistry.get(running.eventId());
            if (event == null || event.tier() != tier || event.polarity() != Polarity.NEGATIVE) continue;
            if (event.tags().contains("arena")) continue;
            if (!running.participants().contains(player.getUUID())) continue;

            if (!Chips.take(player, price)) {
                player.sendSystemMessage(ChaosText.tr("telrelin.shop.not_enough", price).withStyle(ChatFormatting.RED), true);
                return false;
            }
            // Only this player is removed and ended out through onLateEnd; the event keeps running
            // for the other participants, and the clients are then resynced.
            running.participants().remove(player.getUUID());
            event.onLateEnd(running, player);
            server.events().syncActive();
            player.sendSystemMessage(ChaosText.tr("telrelin.services.cancelled", event.coloredName())
                    .withStyle(ChatFormatting.GREEN));
            return true;
        }
        // Nothing matched, so nothing is charged.
        player.sendSystemMessage(ChaosText.tr("telrelin.services.nothing_to_cancel").withStyle(ChatFormatting.GRAY), true);
        return false;
    }

    private static void announce(ServerPlayer player, String service) {
        // Broadcasts to every player; the service name is translated from "telrelin.services."
        // plus the id.
        player.level().getServer().getPlayerList().broadcastSystemMessage(
                ChaosText.tr("telrelin.services.bought", player.getDisplayName(), ChaosText.tr("telrelin.services." + service))
                        .withStyle(ChatFormatting.GOLD), false);
    }
}
