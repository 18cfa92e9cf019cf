// Stand-in for Minecraft 1.21.1 (host): English text for translation keys, from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import host.Resources;

public class Language {
    private static final Pattern VANILLA = Pattern.compile("(?:item|block|entity|effect|biome)\\.minecraft\\.([a-z0-9_]+)");
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        for (String path : Resources.find("assets/[^/]+/lang/en_us\\.json")) {
            String text = Resources.read(path);
            if (text == null) continue;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The text for the key; else, for a vanilla item/block/entity/effect/biome key, the title-cased path; else the fallback (or the key). */
    public String getOrDefault(String key, String fallback) {
        String text = entries.get(key);
        if (text != null) return text;
        Matcher m = VANILLA.matcher(key);
        if (m.matches()) {
            StringBuilder out = new StringBuilder();
            for (String word : m.group(1).split("_")) {
                if (!word.isEmpty()) out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return out.toString();
        }
        return fallback != null ? fallback : key;
    }
}
