// Stand-in for Minecraft 1.21.1 (host): the advancements from data/<ns>/advancement/**.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Resources;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (String path : Resources.find("data/[^/]+/advancement/.+\\.json")) {
            String[] parts = path.split("/", 4);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            JsonObject json = JsonParser.parseString(Resources.read(path)).getAsJsonObject();
            Optional<Component> title = Optional.ofNullable(json.getAsJsonObject("display")).map(d -> text(d.get("title")));
            List<List<String>> requirements = new ArrayList<>();
            if (json.has("requirements")) {
                for (JsonElement group : json.getAsJsonArray("requirements")) {
                    List<String> any = new ArrayList<>();
                    group.getAsJsonArray().forEach(c -> any.add(c.getAsString()));
                    requirements.add(any);
                }
            } else if (json.has("criteria")) {
                json.getAsJsonObject("criteria").keySet().forEach(c -> requirements.add(List.of(c)));
            }
            Optional<ResourceLocation> parent = json.has("parent") ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
            // Only the parent, the title and the requirements are kept. Criteria triggers, rewards
            // and the other display fields are not read.
            advancements.put(id, new AdvancementHolder(id, new Advancement(parent, title, requirements)));
        }
    }

    /** A text component in JSON: a string, {"text": ...} or {"translate": ..., "fallback": ...}. */
    private static Component text(JsonElement json) {
        // Extra parts, arguments and styles are dropped here. The game's component codec reads
        // them.
        if (json == null) return Component.empty();
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject o = json.getAsJsonObject();
        if (o.has("translate")) {
            return o.has("fallback") ? Component.translatableWithFallback(o.get("translate").getAsString(), o.get("fallback").getAsString())
                    : Component.translatable(o.get("translate").getAsString());
        }
        return Component.literal(o.has("text") ? o.get("text").getAsString() : "");
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
