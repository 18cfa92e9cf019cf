/*
 * Opens the journal and the settings screen through scripted key presses and clicks, then checks
 * the screen text printed to the output and the contents of common.json. Each test starts with the
 * scheduler paused, no screen open and an empty output list. The two tests that save copy the file
 * first, and in finally write it back and reload the settings, so their edits do not leak into
 * other tests.
 */
package net.telrelin.journal;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.telrelin.GameTest;
import net.telrelin.client.screen.ChaosConfigScreen;
import net.telrelin.client.screen.JournalScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The journal (J key) with its tabs, and the settings it opens for an operator. */
class JournalTest extends GameTest {
    @BeforeEach
    void fresh() {
        input("/chaos pause");
        while (game.client().screen != null) input("close");
        LINES.clear();
    }

    @Test
    void journalKeyOpensTheJournalWithItsTabs() {
        // Firing and then stopping slowness leaves one history row, the one checked below.
        input("/chaos trigger slowness", "/chaos stop all", "key journal");
        assertInstanceOf(JournalScreen.class, game.client().screen);
        // The tab on show has no brackets, while the other tabs appear in brackets.
        assertTrue(printed("| History | [Catalog] | [Stats] | [Casino] |"));
        assertTrue(printed("| Slowness | 1 player(s) |"));
        input("click Catalog");
        assertTrue(printed("| Absorption | Basic · Positive | You get extra golden hearts. |"));
        input("click Stats");
        assertTrue(printed("| Stats | [Casino] | Events so far: "));
        input("click Casino");
        assertTrue(printed("| Casino | Jackpot: "));
    }

    @Test
    void anOperatorSavesTheSettingsToCommonJson() throws Exception {
        Path file = configFile("common.json");
        String before = Files.readString(file);
        try {
            input("key journal", "click Settings");
            assertInstanceOf(ChaosConfigScreen.class, game.client().screen);
            // The expected 100 here and 105 in the next test show that the typed digit is appended
            // to the field's 10.
            input("click {10}", "type 0", "click Save");
            assertTrue(printed("[chat] Dev: Settings saved."));
            assertTrue(Files.readString(file).contains("\"antiRepeat\": 100,"));
        } finally {
            Files.writeString(file, before);
            // Reloads so the running game drops the saved value along with the restored file.
            input("/chaos reload");
        }
    }

    @Test
    void theModListConfigButtonOpensTheSettingsThatSaveToCommonJson() throws Exception {
        Path file = configFile("common.json");
        String before = Files.readString(file);
        try {
            input("config telrelin");
            assertInstanceOf(ChaosConfigScreen.class, game.client().screen);
            input("click {10}", "type 5", "click Save", "wait 1");
            assertTrue(Files.readString(file).contains("\"antiRepeat\": 105,"));
        } finally {
            Files.writeString(file, before);
            input("/chaos reload");
        }
    }

    @Test
    void settingsFromAPlayerWithoutPermissionAreRefused() throws Exception {
        Path file = configFile("common.json");
        String before = Files.readString(file);
        input("key journal", "click Settings", "click {10}", "type 0");
        // The console has no /deop: Dev loses op while another player is on.
        input("join Alex");
        // Op level 0 takes Dev's rights away; the finally block sets level 4 back before Alex
        // leaves.
        server().getPlayerList().setOp(player().getUUID(), 0);
        try {
            input("click Save");
            assertTrue(printed("[chat] Dev: You are not allowed to change the settings."));
            // A refused save leaves the file byte for byte as it was.
            assertEquals(before, Files.readString(file));
        } finally {
            server().getPlayerList().setOp(player().getUUID(), 4);
            input("leave Alex");
        }
    }
}
