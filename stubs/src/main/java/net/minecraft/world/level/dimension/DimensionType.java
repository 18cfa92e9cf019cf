// Stand-in for Minecraft 1.21.1 (host): what a dimension is like (ceiling, heat, build height).
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Resources;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record DimensionType(boolean hasCeiling, boolean ultraWarm, boolean natural, int minY, int height) {
    public static final ResourceKey<DimensionType> OVERWORLD_LOCATION = key("overworld"), NETHER_LOCATION = key("the_nether"), END_LOCATION = key("the_end");

    static {
        Registry<DimensionType> registry = RegistryAccess.HOST.registryOrThrow(Registries.DIMENSION_TYPE);
        Registry.register(registry, OVERWORLD_LOCATION, new DimensionType(false, false, true, -64, 384));
        Registry.register(registry, NETHER_LOCATION, new DimensionType(true, true, false, 0, 256));
        Registry.register(registry, END_LOCATION, new DimensionType(false, false, false, 0, 256));
        for (String path : Resources.find("data/[^/]+/dimension_type/.+\\.json")) {
            JsonObject json = JsonParser.parseString(Resources.read(path)).getAsJsonObject();
            // Missing fields default to false, 0 and 256 here; the game's codec rejects a file
            // lacking any of them.
            Registry.register(registry, id(path), new DimensionType(bool(json, "has_ceiling"), bool(json, "ultrawarm"), bool(json, "natural"),
                    json.has("min_y") ? json.get("min_y").getAsInt() : 0, json.has("height") ? json.get("height").getAsInt() : 256));
        }
    }

    private static ResourceKey<DimensionType> key(String name) {
        return ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    private static ResourceLocation id(String path) {
        String[] parts = path.split("/", 4);
        return ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
    }

    private static boolean bool(JsonObject json, String name) {
        return json.has(name) && json.get(name).getAsBoolean();
    }

    /** The type of a dimension: vanilla ones by key, others from the "type" of data/<ns>/dimension/<path>.json (else overworld-like). */
    public static DimensionType of(ResourceKey<Level> dimension) {
        Registry<DimensionType> registry = RegistryAccess.HOST.registryOrThrow(Registries.DIMENSION_TYPE);
        ResourceLocation id = dimension.location();
        String json = Resources.read("data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json");
        if (json != null) {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            // An inline type object is not read here, so the lookup uses the dimension's own id;
            // the game accepts inline types.
            if (object.has("type") && object.get("type").isJsonPrimitive()) id = ResourceLocation.parse(object.get("type").getAsString());
        }
        DimensionType type = registry.get(id);
        return type != null ? type : registry.get(OVERWORLD_LOCATION);
    }
}
