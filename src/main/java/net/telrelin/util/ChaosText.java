package net.telrelin.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.telrelin.TelreLin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The mod's English text: event descriptions and UI labels.
 *
 * <p>Everything is a translatable component with the English string from the bundled
 * {@code lang/en_us.json} supplied as the {@link Component#translatableWithFallback fallback}.
 */
public final class ChaosText {
    /** English strings from the bundled lang file, by key. */
    private static final Map<String, String> FALLBACK = new HashMap<>();

    private ChaosText() {
    }

    /** Loads the bundled {@code lang/en_us.json}. */
    public static void load() {
        // A missing resource leaves FALLBACK empty, and tr then passes a null fallback.
        try (InputStream in = ChaosText.class.getResourceAsStream("/assets/telrelin/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Every value must be a JSON string. getAsString throws otherwise, which is caught
            // below, and entries added before that point stay.
            json.entrySet().forEach(entry -> FALLBACK.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (Exception e) {
            TelreLin.LOGGER.warn("Could not load fallback translations", e);
        }
    }

    /** A translatable component whose English fallback is the bundled lang value. */
    public static MutableComponent tr(String key, Object... args) {
        // An unknown key passes a null fallback.
        return Component.translatableWithFallback(key, FALLBACK.get(key), args);
    }

    /** The bundled English string for a key (or the key itself). */
    public static String fallback(String key) {
        return FALLBACK.getOrDefault(key, key);
    }

    /** Formats ticks as {@code m:ss}. */
    public static String formatTicks(int ticks) {
        // Negative ticks show as 0:00 and partial seconds are dropped. For example, 1250 ticks is
        // 62 s, shown as "1:02".
        int seconds = Math.max(0, ticks) / 20;
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }
}
