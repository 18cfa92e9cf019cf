// Stand-in for Minecraft 1.21.1 (host): a loot table read from data/<ns>/loot_table/<path>.json.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Understands what the mod's tables use: pools with "rolls" (a number or {min,max}), entries of type
 * minecraft:item (with "weight") or minecraft:empty, and the function minecraft:set_count (a number or {min,max}).
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    public static LootTable fromJson(JsonObject json) {
        return new LootTable(json);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    private ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement poolElement : json.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                entries.add(e.getAsJsonObject());
                total += weight(e.getAsJsonObject());
            }
            // Conditions, bonus_rolls and quality are ignored here; the game applies them before
            // picking.
            for (int roll = number(pool.get("rolls"), random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (JsonObject entry : entries) {
                    if ((pick -= weight(entry)) >= 0) continue;
                    if (entry.get("type").getAsString().endsWith("item")) out.add(stack(entry, random));
                    break;
                }
            }
        }
        out.removeIf(ItemStack::isEmpty);
        return out;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static ItemStack stack(JsonObject entry, RandomSource random) {
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                // The set_count add flag is ignored; the count is replaced.
                if (function.get("function").getAsString().endsWith("set_count")) count = number(function.get("count"), random);
            }
        }
        // Counts above the stack size stay one stack; the game splits them.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())), count);
    }

    /** A constant, or a whole number drawn uniformly from {min, max}; 1 when absent. */
    private static int number(JsonElement value, RandomSource random) {
        if (value == null) return 1;
        // The game rounds these numbers; here they are truncated, so 2.7 gives 2.
        if (value.isJsonPrimitive()) return (int) value.getAsFloat();
        JsonObject range = value.getAsJsonObject();
        int min = (int) range.get("min").getAsFloat(), max = (int) range.get("max").getAsFloat();
        return min + random.nextInt(Math.max(1, max - min + 1));
    }
}
