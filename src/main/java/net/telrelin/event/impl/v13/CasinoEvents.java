/*
 * Registers five casino events: an instant free-spins grant, three timed payout modifiers and a
 * cumulative wagering quest. Each boost stores fixed payout and jackpot multipliers plus a jackpot
 * bonus and exposes them through CasinoBoost. The quest adds each wager to the player's progress
 * and pays a chip reward that it reads from the instance data.
 */
package net.telrelin.event.impl.v13;

import java.util.Set;

import net.chaoscore.casino.CasinoSavedData;
import net.chaoscore.util.Nbt;
import net.telrelin.casino.CasinoBoost;
import net.telrelin.economy.EconomyRewards;
import net.telrelin.event.EventContext;
import net.telrelin.event.EventInstance;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Polarity;
import net.telrelin.event.Tier;
import net.telrelin.event.impl.basic.PlayerActionEvent;
import net.telrelin.event.impl.basic.TimedPlayerEvent;
import net.telrelin.quest.QuestEvent;
import net.telrelin.util.ChaosText;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/**
 * Casino-tab events: timed economy modifiers that temporarily change payouts
 * (a {@link CasinoBoost}), one instant free spins grant, and a cumulative
 * "high roller" quest.
 */
public final class CasinoEvents {

    private CasinoEvents() {}

    /** Free spins granted by the instant reward. */
    public static final int FREE_SPINS = 5;

    public static void register() {
        // Instant: +N free spins.
        EventRegistry.register(new PlayerActionEvent("free_spins", Tier.BASIC, Polarity.POSITIVE, Set.of(),
                (player, ctx) -> {
                    // Adds to the freeSpins counter in the saved casino stats for this player's
                    // UUID; the message shows the same count.
                    CasinoSavedData.get(ctx.server()).stats(player.getUUID()).freeSpins += FREE_SPINS;
                    player.sendSystemMessage(ChaosText.tr("telrelin.free_spins.got", FREE_SPINS)
                            .withStyle(ChatFormatting.GOLD));
                }));

        // Timed boosts implementing CasinoBoost.
        EventRegistry.register(new BoostEvent("lucky_hour", Tier.RARE, Polarity.POSITIVE, 300, 1.5, 1.0, 0));
        // Halves payouts for 300 seconds and leaves the jackpot alone.
        EventRegistry.register(new BoostEvent("cold_streak", Tier.RARE, Polarity.NEGATIVE, 300, 0.5, 1.0, 0));
        // Jackpot fever: doubled jackpot multiplier plus a jackpot bonus.
        EventRegistry.register(new BoostEvent("jackpot_fever", Tier.EPIC, Polarity.POSITIVE, 600, 1.0, 2.0, 100));

        // Epic quest: wager a big total.
        EventRegistry.register(new HighRollerQuest("high_roller"));
    }

    /** Timed casino modifier exposed through {@link CasinoBoost}. */
    public static class BoostEvent extends TimedPlayerEvent implements CasinoBoost {

        private final double payout;
        private final double jackpot;
        private final int bonus;

        BoostEvent(String id, Tier tier, Polarity polarity, int seconds, double payout, double jackpot, int bonus) {
            // The seconds value fills both duration arguments, and the "casino_boost" tag is set
            // on every boost.
            super(id, tier, polarity, seconds, seconds, Set.of("casino_boost"));
            this.payout = payout;
            this.jackpot = jackpot;
            this.bonus = bonus;
        }

        @Override public double payoutMultiplier() { return payout; }
        @Override public double jackpotMultiplier() { return jackpot; }
        @Override public int jackpotBonus() { return bonus; }
    }

    /** Wager a cumulative amount; reward chips. */
    public static class HighRollerQuest extends QuestEvent {
        HighRollerQuest(String id) {
            super(id, Tier.EPIC, 300);
            // Defaults are a goal of 200 wagered and a reward of 100 chips; ctx.params() supplies
            // the values actually used.
            param("goal", 200);
            param("reward", 100);
        }

        @Override
        protected int rollGoal(EventContext ctx) {
            // Clamps the goal to at least 1, so a goal param of 0 or below still gives goal 1.
            return Math.max(1, ctx.params().getInt("goal"));
        }

        @Override
        protected void setup(EventInstance inst, EventContext ctx) {
            // Stores the reward in the instance data at setup, clamped to zero or more, for
            // reward() to read back later.
            inst.data().putInt("reward", Math.max(0, ctx.params().getInt("reward")));
        }

        @Override protected boolean paysChips() { return false; } // custom reward below

        @Override
        public void onCasinoWager(EventInstance inst, ServerPlayer player, long amount) {
            // Sums in long and caps at Integer.MAX_VALUE before the int cast, so a huge wager
            // cannot wrap progress to a negative value.
            setProgress(inst, player, (int) Math.min(Integer.MAX_VALUE, progress(inst, player.getUUID()) + amount));
        }

        @Override
        protected void reward(EventInstance inst, ServerPlayer player) {
            // Falls back to 100 chips if the stored reward is missing.
            EconomyRewards.reward(player, Nbt.getInt(inst.data(), "reward", 100), "telrelin.chips.reason.quest");
        }

        /**
         * Failing the quest carries no penalty.
         */
        @Override protected void punish(EventInstance inst, ServerPlayer player) {}
    }
}
