/*
 * Keeps the economy settings in one static Data object, read from and written to a JSON file in
 * the config directory with Gson. load parses the file, then validate fills null sections, adds
 * missing service prices and drops bad offers. The result is swapped in and written back, so the
 * file gains any missing keys in pretty-printed form. Until load succeeds, get returns the
 * built-in defaults.
 */
package net.telrelin.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.telrelin.TelreLin;
import net.neoforged.fml.loading.FMLPaths;

/** Настройки экономики: награды в чипах, шансы выпадения, ассортимент обменника и цены услуг; хранятся в economy.json. */
public final class EconomyConfig {

    /**
     * Without HTML escaping, characters such as < > & = stay literal in the written file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("telrelin").resolve("economy.json");

    /**
     * load replaces this reference as a whole; it never edits the current object in place.
     */
    private static Data data = new Data();

    /** Блоки казино, которые нельзя выставлять на покупку. */
    private static final Set<String> CASINO_BLOCKS = Set.of(
            "telrelin:slot_machine", "telrelin:roulette_table", "telrelin:blackjack_table",
            "betlligers:slot_machine", "betlligers:roulette_table", "betlligers:blackjack_table");

    /**
     * Gson builds offers through the public no-arg constructor, so count stays 1 when the JSON
     * omits it.
     */
    public static class Offer {
        public String item;
        /** Количество предмета — или число итераций, если loot. */
        public int count = 1;
        public int price;
        /** item это id таблицы лута, а не предмет. */
        public boolean loot;

        public Offer() {}

        Offer(String item, int count, int price, boolean loot) {
            this.item = item;
            this.count = count;
            this.price = price;
            this.loot = loot;
        }
    }

    /**
     * Field initializers act as defaults for keys missing from the JSON. Keys present with an
     * explicit null become null and are repaired in validate.
     */
    public static class Data {
        public Map<String, Integer> questReward = tiers(5, 15, 40, 150);
        public Map<String, Integer> survivalReward = tiers(1, 3, 8, 25);
        public int arenaBossKill = 150;
        public int trialRoom = 20;
        public int championKill = 10;
        public int bossHuntKill = 60;
        public double mobDropChance = 0.04;
        public double eventMobDropChance = 0.25;

        public List<Offer> buy = defaultBuy();
        public List<Offer> sell = defaultSell();
        public Map<String, Integer> services = defaultServices();
    }

    private EconomyConfig() {}

    /**
     * A LinkedHashMap keeps basic, rare, epic, mythic in that order in the written JSON.
     */
    private static Map<String, Integer> tiers(int basic, int rare, int epic, int mythic) {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("basic", basic);
        map.put("rare", rare);
        map.put("epic", epic);
        map.put("mythic", mythic);
        return map;
    }

    private static List<Offer> defaultBuy() {
        List<Offer> list = new ArrayList<>();
        list.add(new Offer("minecraft:bread", 8, 4, false));
        list.add(new Offer("minecraft:cooked_beef", 8, 8, false));
        list.add(new Offer("minecraft:golden_apple", 1, 25, false));
        list.add(new Offer("minecraft:ender_pearl", 4, 20, false));
        list.add(new Offer("minecraft:experience_bottle", 16, 30, false));
        list.add(new Offer("minecraft:totem_of_undying", 1, 300, false));
        list.add(new Offer("minecraft:diamond", 1, 60, false));
        // Таблицы лута событий.
        list.add(new Offer("telrelin:event/basic/ore_pouch", 1, 35, true));
        list.add(new Offer("telrelin:event/rare/enchanting_kit", 1, 120, true));
        list.add(new Offer("telrelin:event/rare/supply_drop", 1, 90, true));
        // Уникальные артефакты.
        list.add(new Offer("telrelin:thunder_blade", 1, 1500, false));
        list.add(new Offer("telrelin:cloud_boots", 1, 1500, false));
        list.add(new Offer("telrelin:excavator", 1, 1500, false));
        list.add(new Offer("telrelin:blast_bow", 1, 1500, false));
        return list;
    }

    private static List<Offer> defaultSell() {
        List<Offer> list = new ArrayList<>();
        list.add(new Offer("minecraft:rotten_flesh", 32, 1, false));
        list.add(new Offer("minecraft:bone", 16, 1, false));
        list.add(new Offer("minecraft:coal", 16, 2, false));
        list.add(new Offer("minecraft:iron_ingot", 8, 4, false));
        list.add(new Offer("minecraft:gold_ingot", 8, 6, false));
        list.add(new Offer("minecraft:emerald", 4, 8, false));
        list.add(new Offer("minecraft:diamond", 1, 30, false));
        list.add(new Offer("minecraft:netherite_scrap", 1, 80, false));
        list.add(new Offer("telrelin:knife", 1, 25, false));
        return list;
    }

    private static Map<String, Integer> defaultServices() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("skip_countdown", 30);
        map.put("lucky_charm", 60);
        map.put("tier_rare", 80);
        map.put("tier_epic", 250);
        map.put("tier_mythic", 800);
        // Отмена текущего негативного события по тиру.
        map.put("cancel_basic", 15);
        map.put("cancel_rare", 40);
        map.put("cancel_epic", 120);
        return map;
    }

    public static Data get() {
        return data;
    }

    /**
     * A missing tier key reads as 0 and negative values clamp to 0. For example, rare = -5 gives
     * 0, which reward then ignores.
     */
    public static int tierValue(Map<String, Integer> table, String tierKey) {
        return Math.max(0, table.getOrDefault(tierKey, 0));
    }

    public static void load() {
        try {
            Files.createDirectories(FILE.getParent());
            // Starts from the current data, so a missing file, or one that parses to null, keeps
            // the current values.
            Data loaded = data;
            if (Files.exists(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                    Data parsed = GSON.fromJson(reader, Data.class);
                    if (parsed != null) loaded = parsed;
                }
            }
            // Validated before assignment, so get never returns a half-checked object.
            validate(loaded);
            data = loaded;
            // Always rewrites the file, normalizing formatting and adding missing keys.
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (Exception e) {
            TelreLin.LOGGER.error("Failed to load economy.json, using defaults", e);
        }
    }

    private static void validate(Data d) {
        // A fresh Data supplies the defaults for every repair below.
        Data defaults = new Data();
        if (d.questReward == null) d.questReward = defaults.questReward;
        if (d.survivalReward == null) d.survivalReward = defaults.survivalReward;
        if (d.buy == null) d.buy = defaults.buy;
        if (d.sell == null) d.sell = defaults.sell;
        if (d.services == null) d.services = defaults.services;
        // Adds default prices for service ids missing from the file. Prices already present are
        // kept, including those for ids ChaosServices does not handle.
        defaults.services.forEach(d.services::putIfAbsent);

        // Отбрасываем пустые и некорректные предложения.
        d.buy.removeIf(o -> o == null || o.item == null || o.price < 0 || o.count < 1 || CASINO_BLOCKS.contains(o.item));
        d.sell.removeIf(o -> o == null || o.item == null || o.price < 0 || o.count < 1);

        // NaN и бесконечность заменяются значением по умолчанию, остальное зажимается в [0, 1].
        d.mobDropChance = Double.isFinite(d.mobDropChance) ? Math.clamp(d.mobDropChance, 0.0, 1.0) : defaults.mobDropChance;
        d.eventMobDropChance = Double.isFinite(d.eventMobDropChance) ? Math.clamp(d.eventMobDropChance, 0.0, 1.0) : defaults.eventMobDropChance;
    }
}
