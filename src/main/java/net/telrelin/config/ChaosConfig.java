/*
 * Holds the mod's runtime configuration in two static fields, the common settings and a per-event
 * settings map, backed by common.json and events.json in a telrelin folder of the loader's config
 * directory. load reads both files, clamps the common settings through validate, merges the event
 * entries against EventRegistry and writes both back. apply swaps in a validated change set, flips
 * event toggles and saves. The accessors read whatever state load or apply last installed and fall
 * back to an event's own defaults when it has no entry. Every write goes to a temporary file first
 * and is then moved over the target.
 */
package net.telrelin.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telrelin.TelreLin;
import net.telrelin.balance.Difficulty;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventParams;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.neoforged.fml.loading.FMLPaths;

/** Plain-JSON configuration: {@code common.json} and {@code events.json} in the config directory. */
public final class ChaosConfig {
    /**
     * Pretty printing keeps the files readable for hand editing, and with HTML escaping off
     * characters such as '<' or '=' are written literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path DIR = FMLPaths.CONFIGDIR.get().resolve("telrelin");

    /**
     * Replaced as a whole by load and apply; common() hands out this live object, not a copy.
     */
    private static Common common = new Common();
    /** Keyed by full event id string, insertion ordered. */
    private static Map<String, EventSettings> events = new LinkedHashMap<>();

    private ChaosConfig() {
    }

    public static Common common() {
        return common;
    }

    /** Reload both files from disk and merge in any events/params missing from them. */
    public static void load() {
        // An exception anywhere here, including a JSON syntax error, ends the load early; events
        // is only replaced after the merge finishes, but common may already hold the newly read
        // value.
        try {
            Files.createDirectories(DIR);
            common = read(DIR.resolve("common.json"), Common.class, new Common());
            validate(common);
            // Writing back right after validation puts defaulted and clamped values into the file,
            // so the user sees what is actually in effect.
            write(DIR.resolve("common.json"), common); // persist defaults / clipped values

            Map<String, EventSettings> loaded = read(DIR.resolve("events.json"),
                    new TypeToken<LinkedHashMap<String, EventSettings>>() {}.getType(), new LinkedHashMap<>());
            Map<String, EventSettings> merged = new LinkedHashMap<>();
            // Registered events go in first, in registry order; an event with no entry on disk
            // gets a new EventSettings with its own default weight.
            for (ChaosEvent event : EventRegistry.all()) {
                String key = event.id().toString();
                EventSettings settings = loaded.getOrDefault(key, new EventSettings());
                if (!loaded.containsKey(key)) {
                    settings.weight = event.defaultWeight();
                }
                if (settings.params == null) {
                    settings.params = new LinkedHashMap<>();
                }
                // Only missing params are added, stored as doubles, so values already in the file
                // win over defaults.
                for (var param : event.defaultParams().entrySet()) {
                    settings.params.putIfAbsent(param.getKey(), param.getValue().doubleValue());
                }
                // Drop keys the event no longer defines so the file stays clean
                settings.params.keySet().retainAll(event.defaultParams().keySet());
                merged.put(key, settings);
            }
            // Keep entries for events that are not registered
            loaded.forEach(merged::putIfAbsent);
            // Resulting order is registered events first, then leftover unregistered ids in file
            // order.
            events = merged;
            write(DIR.resolve("events.json"), events);
        } catch (Exception e) {
            TelreLin.LOGGER.error("Failed to load Broken Mayhem config, using defaults (files were not overwritten)", e);
        }
    }

    /**
     * Config files are freely editable by hand, so everything read from disk is clipped back
     * into the ranges the mod logic relies on.
     */
    private static void validate(Common c) {
        // Worked bounds: min 5 becomes 10; max 120 with min 600 becomes 600; with min 10 the
        // roulette cap is min(30, 9) = 9, so 20 becomes 9. Because min is at least 10, every
        // clamp's lower bound stays at or below its upper bound.
        c.minIntervalSeconds = Math.clamp(c.minIntervalSeconds, 10, 604800);
        // The maximum interval may not fall below the minimum
        c.maxIntervalSeconds = Math.clamp(c.maxIntervalSeconds, c.minIntervalSeconds, 604800);
        // Keep the countdown shorter than the shortest interval
        c.rouletteSeconds = Math.clamp(c.rouletteSeconds, 0, Math.min(30, c.minIntervalSeconds - 1));
        // NaN or infinite chance resets to 0.5 rather than clamping, since clamp cannot place NaN
        // in range.
        c.positiveChance = Double.isFinite(c.positiveChance) ? Math.clamp(c.positiveChance, 0, 1) : 0.5;
        c.antiRepeat = Math.clamp(c.antiRepeat, 0, 1000);
        c.afkSeconds = Math.clamp(c.afkSeconds, 0, 86400);
        c.historySize = Math.clamp(c.historySize, 10, 10000);
        // Backfill missing tiers, and never let a weight turn into NaN/negative below
        if (c.tierWeights == null) {
            c.tierWeights = defaultTierWeights();
        }
        for (Tier tier : Tier.values()) {
            // Missing tier keys get that tier's default weight; keys that match no tier are kept
            // untouched.
            c.tierWeights.putIfAbsent(tier.key(), tier.defaultWeight());
        }
        if (c.border == null) {
            c.border = new Border();
        }
        // A non-finite overworld size falls back to 20000 before clamping to 10000..100000; nether
        // and end sizes of 0 mean "derive from the overworld" in the size getters.
        c.border.overworldSize = Math.clamp(finite(c.border.overworldSize, 20000), 10000, 100000);
        c.border.netherSize = Math.clamp(finite(c.border.netherSize, 0), 0, 59_999_968.0);
        c.border.endSize = Math.clamp(finite(c.border.endSize, 0), 0, 59_999_968.0);
        c.border.centerX = Math.clamp(finite(c.border.centerX, 0), -2.9e7, 2.9e7);
        c.border.centerZ = Math.clamp(finite(c.border.centerZ, 0), -2.9e7, 2.9e7);
        // Rewrites the stored string to the key of the Difficulty that byKey resolves, so later
        // reads see a normalized key.
        c.difficulty = net.telrelin.balance.Difficulty.byKey(c.difficulty).key();
        c.structureSpacing = Math.clamp(c.structureSpacing, 0, 64);
        // Runs after the backfill, so every tier weight ends up finite and non-negative, with bad
        // values set to 0.
        for (var entry : c.tierWeights.entrySet()) {
            if (entry.getValue() == null || !Double.isFinite(entry.getValue()) || entry.getValue() < 0) {
                entry.setValue(0.0);
            }
        }
    }

    private static double finite(double value, double fallback) {
        return Double.isFinite(value) ? value : fallback;
    }

    /**
     * Serializes the live common settings with the same pretty, unescaped format used for the
     * file.
     */
    public static String commonJson() {
        return GSON.toJson(common);
    }

    /**
     * Empty input makes Gson return null, which becomes a default Common; nothing is clamped here,
     * since apply validates before installing.
     */
    public static Common parseCommon(String json) {
        Common parsed = GSON.fromJson(json, Common.class);
        return parsed == null ? new Common() : parsed;
    }

    /** Ids whose toggle is off. */
    public static List<String> disabledEvents() {
        List<String> disabled = new ArrayList<>();
        events.forEach((id, settings) -> {
            if (!settings.enabled) {
                disabled.add(id);
            }
        });
        return disabled;
    }

    /** Apply a config change set. {@code enabled} maps event id → on/off. */
    public static void apply(Common updated, Map<String, Boolean> enabled) {
        validate(updated);
        common = updated;
        enabled.forEach((id, on) -> {
            EventSettings settings = events.get(id);
            if (settings != null) {
                settings.enabled = on;
            }
        });
        // If saving fails, the in-memory change still stands and is only logged.
        try {
            Files.createDirectories(DIR);
            write(DIR.resolve("common.json"), common);
            write(DIR.resolve("events.json"), events);
        } catch (IOException e) {
            TelreLin.LOGGER.error("Failed to save Broken Mayhem config", e);
        }
    }

    /**
     * Builds a new EnumMap on each call and floors every weight at 0 again; a tier missing from
     * the config uses its default weight.
     */
    public static Map<Tier, Double> tierWeights() {
        Map<Tier, Double> map = new EnumMap<>(Tier.class);
        for (Tier tier : Tier.values()) {
            map.put(tier, Math.max(0.0, common.tierWeights.getOrDefault(tier.key(), tier.defaultWeight())));
        }
        return map;
    }

    /**
     * An event with no entry counts as enabled.
     */
    public static boolean isEnabled(ChaosEvent event) {
        EventSettings settings = events.get(event.id().toString());
        return settings == null || settings.enabled;
    }

    /**
     * A missing entry gives the event's default weight; a negative stored weight reads as 0.
     */
    public static double weight(ChaosEvent event) {
        EventSettings settings = events.get(event.id().toString());
        return settings == null ? event.defaultWeight() : Math.max(0, settings.weight);
    }

    public static EventParams params(ChaosEvent event) {
        EventSettings settings = events.get(event.id().toString());
        // A missing entry passes null overrides, leaving EventParams with only the defaults.
        return new EventParams(event.defaultParams(), settings == null ? null : settings.params);
    }

    /** Nether border size: explicit config value, or 1/8 of the overworld (mirrors the Nether's coordinate scale). */
    public static double netherBorderSize() {
        // Example: netherSize 0 and overworldSize 20000 give 2500.
        return common.border.netherSize > 0 ? common.border.netherSize : common.border.overworldSize / 8.0;
    }

    public static double endBorderSize() {
        // An end size of 0 reuses the overworld size.
        return common.border.endSize > 0 ? common.border.endSize : common.border.overworldSize;
    }

    /**
     * A missing file or a document that parses to null yields fallback; read and parse errors
     * propagate to the caller.
     */
    private static <T> T read(Path path, Type type, T fallback) throws IOException {
        if (!Files.exists(path)) {
            return fallback;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            T value = GSON.fromJson(reader, type);
            return value == null ? fallback : value;
        }
    }

    private static void write(Path path, Object value) throws IOException {
        // Serialize before opening the file: a throw mid-output would leave a truncated, unreadable config
        String json;
        try {
            json = GSON.toJson(value);
        } catch (RuntimeException e) {
            throw new IOException("Cannot serialize " + path.getFileName(), e);
        }
        // For common.json the temporary file is common.json.tmp in the same directory, so the move
        // stays on one file system.
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            writer.write(json);
        }
        // The atomic replace means a reader sees either the whole old file or the whole new one; a
        // file system that cannot move atomically makes this throw.
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Field initializers are the defaults, and Gson keeps them for keys missing from the file; the
     * intervals default to 300 and 600 seconds.
     */
    public static class Common {
        public int minIntervalSeconds = 5 * 60;
        public int maxIntervalSeconds = 10 * 60;
        public int rouletteSeconds = 5;
        public Map<String, Double> tierWeights = ChaosConfig.defaultTierWeights();
        public double positiveChance = 0.5;
        public int antiRepeat = 10;
        public int afkSeconds = 0;
        public boolean pauseWhenEmpty = true;
        public int historySize = 200;
        public Border border = new Border();
        /** Difficulty key, normalized through {@link Difficulty#byKey}. */
        public String difficulty = "normal";
        public boolean scaleWithPlayers = true;
        public int structureSpacing = 8;
    }

    /**
     * Sizes are in blocks; nether and end default to 0 so they follow the overworld size through
     * netherBorderSize and endBorderSize.
     */
    public static class Border {
        public boolean enabled = true;
        public boolean applyOnce = true;
        public double centerX = 0;
        public double centerZ = 0;
        public double overworldSize = 20000;
        public double netherSize = 0;
        public double endSize = 0;
    }

    /**
     * Keys are inserted in Tier.values() order, so a freshly written file lists tiers in
     * declaration order.
     */
    private static Map<String, Double> defaultTierWeights() {
        Map<String, Double> map = new LinkedHashMap<>();
        for (Tier tier : Tier.values()) {
            map.put(tier.key(), tier.defaultWeight());
        }
        return map;
    }
}
