// Stand-in for the chaoscore library: the shared casino (slot machine, wager and payout events, table hooks).
package net.chaoscore.casino;

import java.util.ArrayList;
import java.util.List;

import net.chaoscore.economy.Chips;
import net.chaoscore.item.CoreItems;
import net.chaoscore.util.Listeners;
import net.chaoscore.util.TriState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Casino {
    static final Logger LOGGER = LoggerFactory.getLogger("chaoscore");
    /** Game 0 at a table is the slot machine. */
    public static final int SLOTS = 0;
    private static final String[] SYMBOLS = {"cherry", "lemon", "bell", "star", "diamond", "seven"};
    /** Payout per bet for three of a kind, by symbol; three sevens win the jackpot instead. */
    private static final int[] TRIPLE = {3, 4, 6, 8, 12, 0};

    public static final Listeners<Wager> WAGER = new Listeners<>();
    public static final Listeners<Played> PLAYED = new Listeners<>();
    private static final List<CasinoModifiers> MODIFIERS = new ArrayList<>();
    private static final List<Table> TABLES = new ArrayList<>();

    private Casino() {}

    public interface Wager { void onWager(ServerPlayer player, long amount); }

    public interface Played { void onPlayed(ServerPlayer player, String game, long bet, long payout, boolean jackpot); }

    /** Answers TRUE to claim an action, FALSE to refuse it, DEFAULT to leave it to the others. */
    public interface Table { TriState onAction(ServerPlayer player, Action action); }

    /** A player using a casino table at pos, or at the entity with that id (negative: none). */
    public record Action(BlockPos pos, int entityId, int game) {}

    public static void registerModifiers(CasinoModifiers modifiers) {
        MODIFIERS.add(modifiers);
    }

    public static void registerTable(Table table) {
        TABLES.add(table);
    }

    /** Offers the action to the table hooks (the first answer that is not DEFAULT decides), then plays. */
    public static void open(ServerPlayer player, BlockPos pos, int entityId, int game) {
        Action action = new Action(pos, entityId, game);
        for (Table table : TABLES) {
            TriState answer = table.onAction(player, action);
            if (answer == TriState.FALSE) return;
            if (answer == TriState.TRUE) break;
        }
        if (game == SLOTS) spin(player);
    }

    /** One slot spin: a free spin or ticket if the player has one, else the configured bet in chips. */
    public static void spin(ServerPlayer player) {
        CasinoSavedData data = CasinoSavedData.get(player.getServer());
        CasinoStats stats = data.stats(player.getUUID());
        long bet = CasinoConfig.get().bet;
        if (stats.freeSpins > 0) {
            stats.freeSpins--;
            bet = 0;
        } else if (takeTicket(player.getInventory())) {
            bet = 0;
        } else if (!Chips.take(player, bet)) {
            player.sendSystemMessage(Component.literal("Slots: a spin costs " + bet + " chips"));
            return;
        }
        if (bet > 0) {
            long wager = bet;
            WAGER.fire(l -> l.onWager(player, wager));
            data.setJackpot(data.jackpot() + Math.round(bet * CasinoConfig.get().jackpotShare));
        }
        RandomSource random = player.getRandom();
        int a = random.nextInt(SYMBOLS.length), b = random.nextInt(SYMBOLS.length), c = random.nextInt(SYMBOLS.length);
        long stake = Math.max(bet, CasinoConfig.get().bet);
        double multiplier = 1, jackpotMultiplier = 1;
        int jackpotBonus = 0;
        for (CasinoModifiers m : MODIFIERS) {
            multiplier *= m.payoutMultiplier(player);
            jackpotMultiplier *= m.jackpotMultiplier(player);
            jackpotBonus += m.jackpotBonus(player);
        }
        boolean jackpot = a == b && b == c && a == SYMBOLS.length - 1;
        long payout;
        if (jackpot) {
            payout = Math.round(data.jackpot() * jackpotMultiplier) + jackpotBonus;
            data.setJackpot(CasinoConfig.get().jackpotSeed);
        } else if (a == b && b == c) {
            payout = Math.round(stake * TRIPLE[a] * multiplier);
        } else if (a == b || b == c || a == c) {
            payout = Math.round(stake * 2 * multiplier);
        } else {
            payout = 0;
        }
        if (payout > 0) Chips.give(player, payout);
        String line = SYMBOLS[a] + " " + SYMBOLS[b] + " " + SYMBOLS[c] + (payout > 0 ? " +" + payout : "");
        player.sendSystemMessage(Component.literal("Slots: " + line + (jackpot ? " JACKPOT!" : "")));
        stats.wagered += bet;
        stats.won += payout;
        stats.biggest = Math.max(stats.biggest, payout);
        stats.games.merge("slots", 1, Integer::sum);
        stats.recent.add(line);
        while (stats.recent.size() > 10) stats.recent.removeFirst();
        long wager = bet, won = payout;
        PLAYED.fire(l -> l.onPlayed(player, "slots", wager, won, jackpot));
    }

    private static boolean takeTicket(Inventory inventory) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(CoreItems.FREE_SPIN_TICKET)) {
                inventory.removeItem(i, 1);
                return true;
            }
        }
        return false;
    }
}
