/*
 * Connects the chaos mod to the shared casino through one call to register(), which adds callbacks
 * to Casino and DiceSlimeEntity. The payout and jackpot hooks ask boosts() which CasinoBoost event
 * types the player currently takes part in, and combine them. Wagers are forwarded to the running
 * event manager, and played games, dealliger tables and dice rolls grant advancements. Each
 * callback looks up ChaosServer.get() when it runs, so a null server only skips the work.
 */
package net.telrelin.casino;

import java.util.ArrayList;
import java.util.List;

import net.chaoscore.casino.Casino;
import net.chaoscore.casino.CasinoModifiers;
import net.chaoscore.entity.DiceSlimeEntity;
import net.chaoscore.util.TriState;
import net.telrelin.ChaosServer;
import net.telrelin.advancement.ChaosAdvancements;
import net.telrelin.entity.dealliger.DealligerEntity;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Hooks the chaos mod into the shared casino: boosts, events and advancements. */
public final class ChaosCasino {
    private static final double MAX_DISTANCE_SQ = 64.0; // player must be within 8 blocks of the dealliger

    private ChaosCasino() {}

    public static void register() {
        Casino.registerModifiers(new CasinoModifiers() {
            @Override public double payoutMultiplier(ServerPlayer player) {
                // Boosts multiply. With no boosts the result is 1, and boosts of 1.5 and 2 give
                // 3.0.
                double m = 1;
                for (CasinoBoost boost : boosts(player)) m *= boost.payoutMultiplier();
                return m;
            }

            @Override public double jackpotMultiplier(ServerPlayer player) {
                double m = 1;
                for (CasinoBoost boost : boosts(player)) m *= boost.jackpotMultiplier();
                return m;
            }

            @Override public int jackpotBonus(ServerPlayer player) {
                // Jackpot bonuses add instead of multiplying, so an empty boost list yields 0.
                int bonus = 0;
                for (CasinoBoost boost : boosts(player)) bonus += boost.jackpotBonus();
                return bonus;
            }
        });

        // Forward wagers to the running events.
        Casino.WAGER.register((player, amount) -> {
            ChaosServer chaos = ChaosServer.get();
            if (chaos != null) chaos.events().dispatchCasinoWager(player, amount);
        });

        Casino.PLAYED.register((player, game, bet, payout, jackpot) -> {
            if ("slots".equals(game)) ChaosAdvancements.grant(player, "casino/first_spin");
            if (jackpot) ChaosAdvancements.grant(player, "casino/jackpot");
        });

        Casino.registerTable((player, action) -> {
            // A negative entity id means the action targets no entity, so no dealliger lookup is
            // made and DEFAULT is returned.
            if (action.entityId() < 0) return TriState.DEFAULT;
            Entity entity = player.level().getEntity(action.entityId());
            if (!(entity instanceof DealligerEntity dealliger)) return TriState.DEFAULT;
            // A dead dealliger, or a player further than 8 blocks away, gets DEFAULT. Comparing
            // squared distances avoids a square root.
            if (!dealliger.isAlive() || player.distanceToSqr(dealliger) > MAX_DISTANCE_SQ) {
                return TriState.DEFAULT;
            }
            // Only slots is approved at a dealliger; any other game returns DEFAULT.
            if (action.game() == Casino.SLOTS) {
                ChaosAdvancements.grant(player, "casino/dealliger");
                return TriState.TRUE;
            }
            return TriState.DEFAULT;
        });

        DiceSlimeEntity.ROLLED.register((die, player, face) -> {
            if (face == 6) ChaosAdvancements.grant(player, "mobs/six");
        });
    }

    /** Boosts from unfinished running events the player takes part in. */
    public static List<CasinoBoost> boosts(ServerPlayer player) {
        ChaosServer chaos = ChaosServer.get();
        List<CasinoBoost> out = new ArrayList<>();
        if (chaos == null) return out;
        // An event counts only if its registered ChaosEvent implements CasinoBoost, the instance
        // is unfinished and the player's UUID is among its participants. Two running instances of
        // the same type each add the same boost, so it is applied twice.
        for (EventInstance event : chaos.events().running()) {
            ChaosEvent type = EventRegistry.get(event.eventId());
            if (type instanceof CasinoBoost boost
                    && !event.isFinished()
                    && event.participants().contains(player.getUUID())) {
                out.add(boost);
            }
        }
        return out;
    }
}
