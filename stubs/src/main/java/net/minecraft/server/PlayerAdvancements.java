// Stand-in for Minecraft 1.21.1 (host): a player's advancement progress, kept in <gameDir>/world/advancements/<uuid>.json.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final ServerAdvancementManager manager;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();
    private final Path file;

    public PlayerAdvancements(ServerPlayer player, ServerAdvancementManager manager) {
        this.player = player;
        this.manager = manager;
        file = Host.gameDir().resolve("world").resolve("advancements").resolve(player.getUUID() + ".json");
        load();
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> new AdvancementProgress(h.value().requirements()));
    }

    /** Grants a criterion; prints "[advancement] name: title" when that completes the advancement. */
    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Completing an advancement only prints a line. The game would also grant its rewards and
        // announce it in chat.
        if (!wasDone && p.isDone()) {
            Host.log("advancement", player.getScoreboardName() + ": " + holder.value().title().map(t -> t.getString()).orElse(holder.id().toString()));
        }
        // The file is rewritten on every change. The game writes advancements when the player is
        // saved.
        save();
        return true;
    }

    public boolean revoke(AdvancementHolder holder, String criterion) {
        boolean changed = getOrStartProgress(holder).revokeProgress(criterion);
        if (changed) save();
        return changed;
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (String id : json.keySet()) {
                AdvancementHolder holder = manager.get(ResourceLocation.parse(id));
                if (holder == null) continue;
                for (JsonElement c : json.getAsJsonArray(id)) getOrStartProgress(holder).grantProgress(c.getAsString());
            }
        } catch (IOException | RuntimeException e) {
            Host.log("warn", "unreadable " + file + ": " + e.getMessage());
        }
    }

    private void save() {
        JsonObject json = new JsonObject();
        progress.forEach((holder, p) -> {
            JsonArray done = new JsonArray();
            p.getCompletedCriteria().forEach(done::add);
            // Each advancement is stored as a plain array of criterion names. The game's file
            // keeps a date per criterion and a done flag.
            if (!done.isEmpty()) json.add(holder.id().toString(), done);
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, json.toString());
        } catch (IOException e) {
            Host.log("warn", "cannot write " + file + ": " + e.getMessage());
        }
    }
}
