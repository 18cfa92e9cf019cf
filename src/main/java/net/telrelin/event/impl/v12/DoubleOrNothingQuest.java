package net.telrelin.event.impl.v12;

import java.util.Random;

import net.chaoscore.economy.Chips;
import net.chaoscore.util.Nbt;
import net.telrelin.event.EventInstance;
import net.telrelin.event.Tier;
import net.telrelin.quest.impl.GambleQuest;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/**
 * The chips gamble: a player who chose to gamble stakes a share of their chips,
 * which is then multiplied. Two variants share this class: "Double or Nothing"
 * (stake 0.2, even odds of 2x or nothing) and the "Stock Market" (stake 0.25,
 * weighted multipliers).
 */
public class DoubleOrNothingQuest extends GambleQuest {

	private static final double[] MARKET = {0.0, 0.5, 1.0, 1.5, 2.0, 3.0};
	private static final int[] MARKET_WEIGHTS = {25, 20, 15, 15, 15, 10};

	private final boolean market;
	private final Random random = new Random();

	public DoubleOrNothingQuest(String path, Tier tier, boolean market) {
		super(path, tier, 30);
		this.market = market;
	}

	@Override
	protected String variant() {
		return market ? "telrelin.stock_market" : "telrelin.double_or_nothing";
	}

	/** The stake in chips - a share of the player's balance, at least 1 when they own any. */
	static long stake(ServerPlayer player, double share) {
		long chips = Chips.value(player);
		if (chips <= 0)
			return 0;
		// Floors, but never below 1 when the balance is positive. At a 0.2 share, 7 chips stake 1
		// and 3 chips also stake 1.
		return Math.max(1, (long) Math.floor(chips * share));
	}

	/** A weighted market roll - a crash is the most common outcome, the 3x jackpot the rarest. */
	static double rollMarket(Random random) {
		// The weights add up to 100, so each one reads as a percent: 25% crash to 0, 10% 3x.
		int total = 0;
		for (int weight : MARKET_WEIGHTS)
			total += weight;
		int roll = random.nextInt(total);
		for (int i = 0; i < MARKET.length; i++) {
			roll -= MARKET_WEIGHTS[i];
			if (roll < 0)
				return MARKET[i];
		}
		// Only reached if the loop finds no match, which a roll below the total rules out.
		return 1.0;
	}

	@Override
	protected void reward(EventInstance instance, ServerPlayer player) {
		// Only choice 1 gambles. A missing or other choice keeps the chips.
		if (Nbt.getInt(playerData(instance, player.getUUID()), "choice", 0) != 1) {
			V12.say(player, variant() + ".kept", ChatFormatting.GRAY);
			return;
		}
		long stake = stake(player, market ? 0.25 : 0.2);
		if (stake <= 0) {
			V12.say(player, "telrelin.chips.none", ChatFormatting.GRAY);
			return;
		}
		double multiplier = market ? rollMarket(random) : (random.nextBoolean() ? 2.0 : 0.0);
		// A stake of 10 at 1.5 pays 15, a change of +5. At 0.0 it pays 0, a change of -10.
		long payout = Math.round(stake * multiplier);
		// The stake is never taken up front, so only the net difference moves chips.
		long change = payout - stake;
		if (change > 0)
			Chips.give(player, change);
		else if (change < 0)
			V12.takeChips(player, -change);
		String key = market ? "telrelin.stock_market.result"
			: change > 0 ? "telrelin.double_or_nothing.won" : "telrelin.double_or_nothing.lost";
		// A change of 0 (a 1.0 market roll) shows in gold.
		V12.say(player, key, change >= 0 ? ChatFormatting.GOLD : ChatFormatting.RED,
			stake, payout, String.valueOf(multiplier));
	}

}
