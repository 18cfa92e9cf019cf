package net.telrelin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import host.Host;
import host.Launcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.chaoscore.casino.CasinoConfig;
import net.telrelin.config.ChaosConfig;
import net.telrelin.economy.EconomyConfig;
import net.telrelin.event.EventInstance;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Boots the mod through the launcher once per test class, on a new world with default settings, and records the printed lines. */
public abstract class GameTest {
    private static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();
    protected static Launcher game;
    protected static final List<String> LINES = new CopyOnWriteArrayList<>();
    private static final Consumer<String> RECORD = LINES::add;

    @BeforeAll
    static void boot() throws Exception {
        Host.quiet = true;
        Host.listen(RECORD);
        delete(GAME_DIR.resolve("world"));
        delete(GAME_DIR.resolve("config"));
        // The mods (and their config folder) load once per process: from the second class on, their settings are read again.
        if (game != null) {
            ChaosConfig.load();
            EconomyConfig.load();
            CasinoConfig.load();
        }
        game = Launcher.start(GAME_DIR);
    }

    @AfterAll
    static void shutDown() {
        if (game.server() != null) game.stop();
        Host.unlisten(RECORD);
    }

    @BeforeEach
    void clearLines() {
        LINES.clear();
    }

    /** Runs console lines, as typed at the start command. */
    protected static void input(String... lines) {
        for (String line : lines) game.input(line);
    }

    protected static MinecraftServer server() {
        return game.server();
    }

    protected static ServerPlayer player() {
        return game.player();
    }

    protected static ServerLevel overworld() {
        return game.server().overworld();
    }

    /** Whether a printed line contains the text. */
    protected static boolean printed(String text) {
        return LINES.stream().anyMatch(line -> line.contains(text));
    }

    /** A file in the mod's config folder. */
    protected static Path configFile(String name) {
        return GAME_DIR.resolve("config/telrelin").resolve(name);
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var paths = Files.walk(dir)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }

    /** The running instance of the event with this id path, or null. */
    protected static EventInstance running(String path) {
        return ChaosServer.get().events().running().stream()
                .filter(i -> i.eventId().getPath().equals(path)).findFirst().orElse(null);
    }
}
