// Stand-in for the chaoscore library: what another mod may change about casino payouts.
package net.chaoscore.casino;

import net.minecraft.server.level.ServerPlayer;

public interface CasinoModifiers {
    default double payoutMultiplier(ServerPlayer player) {
        return 1;
    }

    default double jackpotMultiplier(ServerPlayer player) {
        return 1;
    }

    default int jackpotBonus(ServerPlayer player) {
        return 0;
    }
}
