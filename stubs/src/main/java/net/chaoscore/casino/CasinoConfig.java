// Stand-in for the chaoscore library: the casino settings file config/chaoscore/casino.json.
package net.chaoscore.casino;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import net.neoforged.fml.loading.FMLPaths;

/** Written with the defaults when absent; read again by load(). */
public class CasinoConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static CasinoConfig current = new CasinoConfig();

    /** Chips one slot spin costs. */
    public int bet = 10;
    /** The pot a new world starts with and that a jackpot resets to. */
    public long jackpotSeed = 500;
    /** Share of every wager that goes into the pot. */
    public double jackpotShare = 0.1;

    public static CasinoConfig get() {
        return current;
    }

    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("chaoscore/casino.json");
        try {
            if (Files.exists(file)) {
                CasinoConfig read = GSON.fromJson(Files.readString(file), CasinoConfig.class);
                if (read != null) current = read;
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(current));
            }
        } catch (IOException | RuntimeException e) {
            Casino.LOGGER.warn("Could not read {}: {}", file, e.toString());
        }
    }
}
