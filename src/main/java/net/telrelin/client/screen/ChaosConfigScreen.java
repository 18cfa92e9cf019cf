/*
 * Edits a working copy of the common chaos settings and the per-event on/off flags across four
 * tabs, then hands the result to a Saver. The constructor parses the JSON and builds the enabled
 * map from the event registry. init draws the tab row, delegates to one per-tab builder, and adds
 * save and cancel buttons. All edit state lives in fields, so it survives the rebuildWidgets calls
 * made when switching tabs, paging or searching. Widgets write straight into common or enabled as
 * they change; render draws row labels whose order must match the row numbers the builders use.
 */
package net.telrelin.client.screen;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.telrelin.balance.Difficulty;
import net.telrelin.config.ChaosConfig;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.telrelin.network.ConfigUpdatePayload;
import net.telrelin.network.JournalDataPayload;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class ChaosConfigScreen extends Screen {
    @FunctionalInterface
    public interface Saver {
        /**
         * Receives the edited settings: common serialized as JSON, the id-to-enabled map, and
         * whether the border should be applied now.
         */
        void save(String commonJson, Map<String, Boolean> enabled, boolean applyBorder);
    }

    /**
     * Y of the first settings row; rows step by ROW, so row 2 sits at 56 + 2 * 24 = 104.
     */
    private static final int TOP = 56;
    private static final int ROW = 24;

    private final Screen parent;
    private final ChaosConfig.Common common;
    /**
     * Keyed by event id string in registry order; the code reads any id absent here as enabled.
     */
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Saver saver;
    private final Component note;

    /**
     * Set only by the border tab toggle and sent beside common rather than inside it.
     */
    private boolean applyBorder;
    /**
     * 0 general, 1 tiers, 2 border, anything else events.
     */
    private int tab;
    private int page;
    private String search = "";

    private static final Gson GSON = new Gson();

    /**
     * Client path for data received in a JournalDataPayload: the saver sends a ConfigUpdatePayload
     * to the server, and no note is shown.
     */
    public ChaosConfigScreen(Screen parent, JournalDataPayload data) {
        this(parent, data.commonJson(), data.disabled(),
                (json, enabled, apply) -> PacketDistributor.sendToServer(new ConfigUpdatePayload(json, enabled, apply)),
                Component.empty());
    }

    public ChaosConfigScreen(Screen parent, String commonJson, List<String> disabled, Saver saver, Component note) {
        super(Component.translatable("telrelin.config.title"));
        this.parent = parent;
        this.saver = saver;
        this.note = note;
        this.common = ChaosConfig.parseCommon(commonJson);
        // Filled in here so the border and tier lambdas can dereference these fields without null
        // checks.
        if (common.border == null) common.border = new ChaosConfig.Border();
        if (common.tierWeights == null) common.tierWeights = new LinkedHashMap<>();
        for (ChaosEvent event : EventRegistry.all()) {
            // Every registered event gets an entry, true unless its id string is in the disabled
            // list.
            enabled.put(event.id().toString(), !disabled.contains(event.id().toString()));
        }
    }

    @Override
    protected void init() {
        int cx = width / 2;
        String[] tabs = {"general", "tiers", "border", "events"};
        for (int i = 0; i < tabs.length; i++) {
            int index = i;
            // Tabs are 77 wide at an 81 step, so the four span cx-160 to cx+160; clicking resets
            // page and rebuilds, which reruns init.
            Button button = Button.builder(Component.translatable("telrelin.config.tab." + tabs[i]),
                            b -> { tab = index; page = 0; rebuildWidgets(); })
                    .bounds(cx - 160 + i * 81, 24, 77, 20).build();
            // The current tab's button is disabled and serves as the selection marker.
            button.active = tab != i;
            addRenderableWidget(button);
        }
        switch (tab) {
            case 0 -> initGeneral();
            case 1 -> initTiers();
            case 2 -> initBorder();
            default -> initEvents();
        }
        addRenderableWidget(Button.builder(Component.translatable("telrelin.config.save").withStyle(ChatFormatting.GREEN), b -> save())
                .bounds(cx - 104, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(cx + 4, height - 28, 100, 20).build());
    }

    private int fieldX() {
        return width / 2 + 40;
    }

    /**
     * The responder runs on every text change with the raw string; the setters in this class parse
     * it with a fallback, so half-typed input never throws.
     */
    private void number(int row, Supplier<Number> getter, Consumer<String> setter) {
        EditBox box = new EditBox(font, fieldX(), TOP + row * ROW, 120, 18, Component.empty());
        box.setValue(format(getter.get()));
        box.setResponder(setter);
        addRenderableWidget(box);
    }

    /**
     * Whole numbers print without a decimal part: 5.0 gives "5", while 2.5 stays "2.5".
     */
    private static String format(Number value) {
        double d = value.doubleValue();
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * Flips through getter and setter, then re-reads getter for the label, so the label always
     * shows the stored state.
     */
    private void toggle(int row, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        addRenderableWidget(Button.builder(onOff(getter.get()), b -> {
                    setter.accept(!getter.get());
                    b.setMessage(onOff(getter.get()));
                })
                .bounds(fieldX(), TOP + row * ROW, 120, 20).build());
    }

    private static Component onOff(boolean value) {
        return Component.translatable(value ? "options.on" : "options.off")
                .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Accepts a comma as the decimal separator ("2,5" becomes 2.5) and returns fallback for NaN or
     * infinities as well as for unparsable text.
     */
    private static double parseDouble(String text, double fallback) {
        try {
            double value = Double.parseDouble(text.trim().replace(',', '.'));
            return Double.isFinite(value) ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void initGeneral() {
        // The fallback is the field's current value, so unparsable text leaves the setting
        // unchanged.
        number(0, () -> common.minIntervalSeconds, s -> common.minIntervalSeconds = parseInt(s, common.minIntervalSeconds));
        number(1, () -> common.maxIntervalSeconds, s -> common.maxIntervalSeconds = parseInt(s, common.maxIntervalSeconds));
        number(2, () -> common.rouletteSeconds, s -> common.rouletteSeconds = parseInt(s, common.rouletteSeconds));
        // The chance is edited as a whole percent: 0.35 shows as 35, and typing 40 stores 40 /
        // 100.0 = 0.4.
        number(3, () -> Math.round(common.positiveChance * 100),
                s -> common.positiveChance = parseInt(s, (int) Math.round(common.positiveChance * 100)) / 100.0);
        number(4, () -> common.antiRepeat, s -> common.antiRepeat = parseInt(s, common.antiRepeat));
        toggle(5, () -> common.pauseWhenEmpty, v -> common.pauseWhenEmpty = v);
        addRenderableWidget(Button.builder(difficultyLabel(), b -> {
                    // Stores the next difficulty's key, because common.difficulty is a string that
                    // is mapped back through byKey.
                    common.difficulty = Difficulty.byKey(common.difficulty).next().key();
                    b.setMessage(difficultyLabel());
                })
                .bounds(fieldX(), TOP + 6 * ROW, 120, 20).build());
        toggle(7, () -> common.scaleWithPlayers, v -> common.scaleWithPlayers = v);
    }

    private Component difficultyLabel() {
        Difficulty difficulty = Difficulty.byKey(common.difficulty);
        // A switch expression with no default, so a new Difficulty constant will not compile until
        // it is given a colour here.
        ChatFormatting color = switch (difficulty) {
            case EASY -> ChatFormatting.GREEN;
            case NORMAL -> ChatFormatting.YELLOW;
            case BRUTAL -> ChatFormatting.DARK_RED;
        };
        return Component.translatable("telrelin.difficulty." + difficulty.key()).withStyle(color);
    }

    private void initTiers() {
        Tier[] tiers = Tier.values();
        for (int i = 0; i < tiers.length; i++) {
            String key = tiers[i].key();
            double fallback = tiers[i].defaultWeight();
            // A missing weight shows the tier's default, and unparsable text stores that default
            // rather than the previous value.
            number(i, () -> common.tierWeights.getOrDefault(key, fallback),
                    s -> common.tierWeights.put(key, parseDouble(s, fallback)));
        }
    }

    private void initBorder() {
        toggle(0, () -> common.border.enabled, v -> common.border.enabled = v);
        number(1, () -> common.border.overworldSize, s -> common.border.overworldSize = parseDouble(s, common.border.overworldSize));
        // Row 3 stays empty so render can draw the border hint there.
        toggle(2, () -> applyBorder, v -> applyBorder = v);
        number(4, () -> common.structureSpacing, s -> common.structureSpacing = parseInt(s, common.structureSpacing));
    }

    private void initEvents() {
        int cx = width / 2;
        EditBox box = new EditBox(font, cx - 160, TOP, 200, 18, Component.translatable("telrelin.journal.search"));
        box.setValue(search);
        // Every keystroke rebuilds all widgets and creates a new box, and setInitialFocus keeps
        // typing going into it; page returns to 0 because the list changed.
        box.setResponder(s -> { search = s; page = 0; rebuildWidgets(); });
        addRenderableWidget(box);
        setInitialFocus(box);

        List<ChaosEvent> events = filtered();
        int perPage = perPage();
        // Ceiling division with at least one page: 10 events at 6 per page give (10 + 5) / 6 = 2
        // pages. Clamping page keeps it valid after a search shrinks the list.
        int pages = Math.max(1, (events.size() + perPage - 1) / perPage);
        page = Math.min(page, pages - 1);
        int y = TOP + 24;
        // Only the toggles are widgets; renderEvents draws the names using the same slice and
        // 20-pixel step, so the two loops must stay in step.
        for (int i = page * perPage; i < Math.min(events.size(), (page + 1) * perPage); i++) {
            String id = events.get(i).id().toString();
            addRenderableWidget(Button.builder(onOff(enabled.getOrDefault(id, true)), b -> {
                        enabled.put(id, !enabled.getOrDefault(id, true));
                        b.setMessage(onOff(enabled.get(id)));
                    })
                    .bounds(cx + 110, y, 50, 18).build());
            y += ROW - 4;
        }
        // last is fixed for each build, and every page change rebuilds, so the value stays
        // current.
        int last = pages - 1;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> { page = Math.max(0, page - 1); rebuildWidgets(); })
                .bounds(cx + 50, TOP, 30, 18).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> { page = Math.min(last, page + 1); rebuildWidgets(); })
                .bounds(cx + 130, TOP, 30, 18).build());
    }

    private int perPage() {
        // Rows fit between y = 80 and 40 pixels above the bottom: a height of 240 gives (240 - 40
        // - 80) / 20 = 6.
        return Math.max(1, (height - 40 - (TOP + 24)) / (ROW - 4));
    }

    /**
     * Matches the lowercased search against the display name or the id path, then sorts by tier
     * order and name, so the index-based paging in init and render sees one order.
     */
    private List<ChaosEvent> filtered() {
        String filter = search.toLowerCase(java.util.Locale.ROOT);
        return EventRegistry.all().stream()
                .filter(event -> filter.isEmpty()
                        || event.displayName().getString().toLowerCase(java.util.Locale.ROOT).contains(filter)
                        || event.id().getPath().contains(filter))
                .sorted(Comparator.comparing((ChaosEvent e) -> e.tier().ordinal())
                        .thenComparing(e -> e.displayName().getString()))
                .toList();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), width / 2, 8, 0xFFFFFFFF);
        // The note sits just above the save and cancel buttons.
        graphics.drawCenteredString(font, note, width / 2, height - 40, 0xFFFFAA00);

        int x = width / 2 - 160;
        // Label keys follow the row numbers that the builders pass, and an empty entry leaves its
        // row unlabeled.
        String[] rows = switch (tab) {
            case 0 -> new String[]{"min_interval", "max_interval", "roulette", "positive_chance", "anti_repeat", "pause_when_empty", "difficulty", "scale_with_players"};
            case 1 -> new String[]{"tier.basic", "tier.rare", "tier.epic", "tier.mythic"};
            case 2 -> new String[]{"border_enabled", "border_size", "border_apply", "", "structure_spacing"};
            default -> new String[0];
        };
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].isEmpty()) continue;
            graphics.drawString(font, Component.translatable("telrelin.config." + rows[i]), x, TOP + i * ROW + 5, 0xFFFFFFFF);
        }
        if (tab == 2) {
            graphics.drawString(font, Component.translatable("telrelin.config.border_hint"), x, TOP + 3 * ROW + 5, 0xFF999999);
        }
        if (tab == 0) {
            // Row 8 lies just below the last general control, which is row 7.
            graphics.drawString(font, Component.translatable("telrelin.config.difficulty_hint"), x, TOP + 8 * ROW + 5, 0xFF999999);
        }
        if (tab == 3) renderEvents(graphics, x);
    }

    private void renderEvents(GuiGraphics graphics, int x) {
        List<ChaosEvent> events = filtered();
        int perPage = perPage();
        int pages = Math.max(1, (events.size() + perPage - 1) / perPage);
        // Page indicator drawn between the < and > buttons.
        graphics.drawCenteredString(font, (page + 1) + "/" + pages, width / 2 + 105, TOP + 5, 0xFFAAAAAA);
        int y = TOP + 24;
        for (int i = page * perPage; i < Math.min(events.size(), (page + 1) * perPage); i++) {
            ChaosEvent event = events.get(i);
            boolean on = enabled.getOrDefault(event.id().toString(), true);
            // Disabled events are drawn grey, and enabled ones use their tier's colour.
            graphics.drawString(font, event.displayName().copy().withColor(on ? event.tier().color() : 0x777777), x, y + 5, 0xFFFFFFFF);
            y += ROW - 4;
        }
    }

    private void save() {
        // Passes the enabled field itself to the saver.
        saver.save(GSON.toJson(common), enabled, applyBorder);
        onClose();
    }

    @Override
    public void onClose() {
        // Cancel also ends here, so edits reach the saver only when save ran first.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
