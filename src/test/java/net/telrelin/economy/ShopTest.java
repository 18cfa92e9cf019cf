/*
 * Drives the chip exchange end to end through the console that GameTest provides. Each test places
 * the exchange and gives chips or items with commands. It then opens the shop by using the block,
 * clicks its buttons, and checks inventory counts, chip value and printed lines. fresh runs before
 * every test: it stops all events so that prices and balances stay fixed, and it clears the
 * inventory and the captured LINES. Services are sent as raw payloads, and config overrides go
 * through withEconomy, which restores economy.json even when the body fails.
 */
package net.telrelin.economy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.chaoscore.economy.Chips;
import net.chaoscore.item.CoreItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.telrelin.GameTest;
import net.telrelin.client.screen.ShopScreen;
import net.telrelin.network.ShopActionPayload;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The chip exchange: opening it, buying, selling, compacting, services and the price rules. */
class ShopTest extends GameTest {
    /**
     * The same spot that fresh fills with the exchange and that open uses; service sends it so the
     * server acts on the exchange there.
     */
    private static final BlockPos SHOP = new BlockPos(2, 64, 0);

    @BeforeEach
    void fresh() {
        // Pausing and stopping come before the block and teleport so no event fires or changes
        // prices mid-test; standing at 0.5 64 0.5 keeps the player well within eight blocks of the
        // exchange.
        input("/chaos pause", "/chaos stop all", "/setblock 2 64 0 telrelin:chip_exchange", "/tp 0.5 64 0.5");
        // The console has no /clear: each test starts with an empty inventory.
        player().getInventory().clearContent();
        // Without this, printed() could match a line left over from an earlier test.
        LINES.clear();
    }

    private static long chips() {
        // Counts by face value, not by stack size: five chip_10 read as 50.
        return Chips.value(player());
    }

    /** The shop as the player opens it by right-clicking the exchange. */
    private static void open() {
        input("use 2 64 0");
        // Fails at once if the use did not open the shop, so later clicks never land on another
        // screen.
        assertInstanceOf(ShopScreen.class, game.client().screen);
    }

    /** What the open shop sends for a service: the console cannot tell its rows apart (all "Use", in no fixed order). */
    private static void service(String name) {
        PacketDistributor.sendToServer(new ShopActionPayload(SHOP, ShopActionPayload.SERVICE, 0, name));
    }

    @Test
    void buyTakesChipsMakingChangeAndGivesTheItem() {
        input("/give chaoscore:chip_10 5");
        open();
        // The first buy row on the screen: 8 bread for 4 chips.
        assertTrue(printed("8× Bread | 4 chips | [Buy]"));
        input("click Buy");
        assertEquals(8, player().getInventory().countItem(Items.BREAD));
        // Worked: 5 tens make 50, less 4 for the bread, gives 46.
        assertEquals(46, chips());
        // The change comes back as 4 tens and 6 ones.
        assertEquals(6, player().getInventory().countItem(CoreItems.CHIP_1));
    }

    @Test
    void buyRefusedWhenShortOfChips() {
        input("/give chaoscore:chip_1 3");
        open();
        input("click Buy");
        // The refusal names the price, and neither side of the trade moves: no bread, and the 3
        // ones stay.
        assertTrue(printed("[actionbar] Dev: You need 4 chips."));
        assertEquals(0, player().getInventory().countItem(Items.BREAD));
        assertEquals(3, player().getInventory().countItem(CoreItems.CHIP_1));
    }

    @Test
    void sellTakesTheItemsAndPays() {
        input("/give minecraft:rotten_flesh 40");
        open();
        input("click Sell", "click Sell");
        // 40 flesh minus the 8 left means two lots of 16 were taken, and the two sales together
        // paid 1 chip.
        assertEquals(8, player().getInventory().countItem(Items.ROTTEN_FLESH));
        assertEquals(1, chips());
        // Short of a full lot, nothing is taken.
        input("click Sell");
        assertEquals(8, player().getInventory().countItem(Items.ROTTEN_FLESH));
        assertEquals(1, chips());
    }

    @Test
    void compactTurnsTenChipsIntoOneOfTheNext() {
        input("/give chaoscore:chip_1 25");
        open();
        // 25 ones give 2 tens and 5 ones: only whole groups of ten are compacted, and the rest
        // stays as it was.
        input("click Compact");
        assertEquals(2, player().getInventory().countItem(CoreItems.CHIP_10));
        assertEquals(5, player().getInventory().countItem(CoreItems.CHIP_1));
    }

    @Test
    void skipCountdownServiceSetsTheTimer() {
        // The timer is first set far ahead so that the skip shows; 4 tens give 40 chips to pay
        // with.
        input("/chaos timer set 500", "/give chaoscore:chip_10 4");
        service("skip_countdown");
        // 40 minus 30 for the service leaves 10.
        assertEquals(10, chips());
        input("/chaos timer");
        // The skip puts the countdown at six seconds, whatever it read before.
        assertTrue(printed("Next event in 0:06"));
        assertTrue(printed("Dev bought Skip Countdown!"));
    }

    @Test
    void actionsFromMoreThanEightBlocksAreIgnored() {
        input("/give chaoscore:chip_10 5");
        open();
        // At x 12 the player is ten blocks from the exchange at x 2, so the click changes neither
        // chips nor bread.
        input("/tp 12 64 0", "click Buy");
        assertEquals(50, chips());
        assertEquals(0, player().getInventory().countItem(Items.BREAD));
    }

    @Test
    void shopEventFlagsChangePrices() {
        input("/give chaoscore:chip_100 1", "/chaos trigger sale");
        open();
        input("click Buy");
        // Worked: 70% of 4 is 2.8, which rounds up to 3, so 100 becomes 97.
        assertEquals(97, chips(), "sale: 70% of 4, rounded up");
        input("/chaos stop all", "/chaos trigger cashback", "click Buy");
        // Worked: 97 minus 4, plus 1 back, gives 94.
        assertEquals(94, chips(), "cashback: 4 paid, at least 1 back");
        assertTrue(printed("Cashback: +1 chips"));
        // Each flag is stopped before the next is triggered, so only one flag acts on each
        // purchase.
        input("/chaos stop all", "/chaos trigger on_the_house", "click Buy", "click Buy");
        // Worked: 94 minus 0 minus 4 gives 90.
        assertEquals(90, chips(), "on the house: the first bread free, the second paid");
        input("/chaos stop all", "/give minecraft:rotten_flesh 32", "/chaos trigger buyer_frenzy", "click Sell", "click Sell");
        // Two lots of 16 from the 32 flesh, at twice the price, pay 2: 90 becomes 92.
        assertEquals(92, chips(), "buyer frenzy: sold for twice the price");
    }

    /** Runs the body with economy.json set to the given text and reloaded, then puts the defaults back. */
    private static void withEconomy(String json, Executable body) throws Throwable {
        Path file = configFile("economy.json");
        // Read before the write so the finally block can put the file back exactly.
        String defaults = Files.readString(file);
        try {
            Files.writeString(file, json);
            // Reloads the running server so it reads the new text; the reload in finally does the
            // same for the defaults, so later tests see the normal offers.
            input("/chaos reload");
            body.execute();
        } finally {
            Files.writeString(file, defaults);
            input("/chaos reload");
        }
    }

    @Test
    void invalidOffersInEconomyJsonAreDropped() throws Throwable {
        withEconomy("""
                {"buy": [{"item": "minecraft:bread", "count": 2, "price": 1}, {"item": "minecraft:apple", "price": -1},
                  {"item": "minecraft:apple", "count": 0, "price": 1}, {"price": 1}, {"item": "telrelin:slot_machine", "price": 1}],
                 "sell": [{"item": "minecraft:bone", "count": 0, "price": 1}]}""", () -> {
            open();
            // Of the five buy entries only the 2 bread survives; the sell list holds only a
            // zero-count bone, so the Sell tab further down shows no rows.
            assertTrue(printed("| Buy | [Sell] | [Services] | [Compact] | 2× Bread | 1 chips | [Buy] | 1 / 1 |"));
            input("click Sell");
            assertTrue(printed("| Sell | [Services] | [Compact] | 1 / 1 |"));
            // The reload also rewrites the file on disk without the dropped apple entries.
            assertFalse(Files.readString(configFile("economy.json")).contains("apple"));
        });
    }

    @Test
    void cancelServiceTakesTheBuyerOutOfOneNegativeEventOfItsTier() {
        input("/give chaoscore:chip_10 5");
        service("cancel_basic");
        // With no negative event running, the service is refused and nothing is charged: the
        // balance stays at 50.
        assertTrue(printed("No running event to cancel."));
        assertEquals(50, chips());
        input("/chaos trigger slowness", "/chaos trigger weakness");
        service("cancel_basic");
        // With two basic negative events running, 15 is charged and exactly one event ends, so
        // exactly one of the two effects remains.
        assertEquals(35, chips());
        assertTrue(printed("was cancelled for you."));
        assertNotEquals(player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN), player().hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void aLootOfferNamingNoTableCostsNothing() throws Throwable {
        withEconomy("""
                {"buy": [{"item": "telrelin:event/basic/no_such_pouch", "count": 1, "price": 5, "loot": true}]}""", () -> {
            input("/give chaoscore:chip_10 1");
            open();
            input("click Buy");
            // A loot offer whose table does not exist takes no chips: the balance stays at 10.
            assertEquals(10, chips());
        });
    }
}
