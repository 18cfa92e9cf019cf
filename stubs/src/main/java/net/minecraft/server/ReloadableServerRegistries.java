// Stand-in for Minecraft 1.21.1 (host): the server's data-pack contents (loot tables).
package net.minecraft.server;

import com.google.gson.JsonParser;
import host.Resources;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /**
         * The registries argument is ignored. Tables load lazily from the classpath and stay
         * cached, with no reload.
         */
        public Holder(RegistryAccess.Frozen registries) {
        }

        /** Reads data/<ns>/loot_table/<path>.json from the classpath; a missing table is empty. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key, k -> {
                ResourceLocation id = k.location();
                String json = Resources.read("data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json");
                return json == null ? LootTable.EMPTY : LootTable.fromJson(JsonParser.parseString(json).getAsJsonObject());
            });
        }
    }
}
