package net.telrelin.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.telrelin.TelreLin;
import net.neoforged.fml.loading.FMLPaths;

/** Client-only HUD and sound settings: {@code client.json} in the mod's config directory. */
public final class ClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("telrelin").resolve("client.json");

    /** Replaced as a whole by load, never null. */
    private static ClientConfig current = new ClientConfig();

    public boolean playSounds = true;
    public boolean showCountdown = true;
    public boolean showActiveEvents = true;
    public boolean showRoulette = true;
    /** Top-left corner of the HUD text, in GUI pixels. */
    public int hudX = 4;
    public int hudY = 4;

    private ClientConfig() {
    }

    public static ClientConfig get() {
        return current;
    }

    /**
     * Reads the file (keys missing from it keep their defaults) and writes it back, so a missing
     * file or key appears with its default.
     */
    public static void load() {
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.exists(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                    ClientConfig read = GSON.fromJson(reader, ClientConfig.class);
                    if (read != null) current = read;
                }
            }
            Files.writeString(FILE, GSON.toJson(current), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TelreLin.LOGGER.error("Failed to load Broken Mayhem client config, using defaults", e);
        }
    }
}
