package net.telrelin.casino;

/** A running event that changes casino payouts for its participants. */
public interface CasinoBoost {
    /** Multiplies every payout; 1 leaves it unchanged. */
    double payoutMultiplier();

    /** Multiplies the jackpot; 1 leaves it unchanged. */
    double jackpotMultiplier();

    /** Chips added to a jackpot win. */
    int jackpotBonus();
}
