/*
 * Shows journal data received from the server in four tabs, and rebuilds its widgets whenever the
 * tab changes or refresh supplies a new payload. init creates the tab buttons, the search box and
 * tier-cycle button for the catalog tab, and page arrows for the two paged tabs. render then
 * clamps the page and hands off to one tab renderer. History and catalog share perPage and pages,
 * whose top edge and row height depend on the current tab. The catalog list is recomputed on every
 * call from the event registry, filtered by search text and tier filter held in fields that
 * survive widget rebuilds.
 */
package net.telrelin.client.screen;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.telrelin.balance.Difficulty;
import net.telrelin.config.ChaosConfig;
import net.telrelin.event.ChaosEvent;
import net.telrelin.event.EventRegistry;
import net.telrelin.event.Tier;
import net.telrelin.network.JournalDataPayload;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The player-facing panel. Tabs: what recently happened (history), the full
 * event catalogue with search/filter, per-tier statistics plus own advancement
 * progress, casino statistics, and — for admins — a button into the settings GUI.
 */
public class JournalScreen extends Screen {

	/**
	 * Uses the system default zone, so history timestamps appear in the client's local time, e.g.
	 * "05.03. 14:07".
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM. HH:mm").withZone(ZoneId.systemDefault());
	/**
	 * List top for every tab except the catalog, which starts at 80 to leave room for its search
	 * row at y 54.
	 */
	private static final int TOP = 56;

	private JournalDataPayload data;
	/**
	 * tab is 0 history, 1 catalog, 2 stats, and anything else casino (the default branch). page is
	 * zero-based and resets to 0 on a tab switch, a search edit or a filter change.
	 */
	private int tab, page;
	/** Null = all tiers. */
	private Tier tierFilter;
	/**
	 * Kept in a field so the search text comes back after switching tabs, because init copies it
	 * into the new box.
	 */
	private String search = "";

	public JournalScreen(JournalDataPayload data) {
		super(Component.translatable("telrelin.journal.title"));
		this.data = data;
	}

	/** Server sent fresh data while the screen is open. */
	public void refresh(JournalDataPayload data) {
		// Reassigned before the rebuild so init and the renderers read the new payload, including
		// its canEdit flag for the settings button.
		this.data = data;
		rebuildWidgets();
	}

	@Override
	protected void init() {
		int cx = width / 2;
		String[] tabs = {"history", "catalog", "stats", "casino"};
		// Four 72 px buttons at a 76 px step from cx-150 span cx-150 to cx+146, centered under the
		// title.
		for (int i = 0; i < tabs.length; i++) {
			// Captures a fixed copy for the lambda, since the loop variable itself changes.
			int index = i;
			Button tabButton = Button.builder(Component.translatable("telrelin.journal.tab." + tabs[i]),
							b -> { tab = index; page = 0; rebuildWidgets(); })
					.bounds(cx - 150 + i * 76, 24, 72, 20).build();
			// The current tab's button is disabled, which marks it as selected.
			tabButton.active = tab != i;
			addRenderableWidget(tabButton);
		}
		if (data.canEdit()) {
			addRenderableWidget(Button.builder(Component.translatable("telrelin.journal.settings"),
					b -> minecraft.setScreen(new ChaosConfigScreen(this, data)))
					.bounds(width - 108, 4, 100, 20).build());
		}
		if (tab == 1) {
			EditBox box = new EditBox(font, cx - 150, 54, 196, 18, Component.translatable("telrelin.journal.search"));
			box.setValue(search);
			// Only updates fields. render rebuilds the filtered catalog every frame, so the list
			// follows the text without a widget rebuild.
			box.setResponder(s -> { search = s; page = 0; });
			addRenderableWidget(box);
			addRenderableWidget(Button.builder(tierLabel(),
					b -> { tierFilter = tierFilter == null ? Tier.values()[0]
							: tierFilter.ordinal() + 1 < Tier.values().length ? Tier.values()[tierFilter.ordinal() + 1] : null;
						page = 0; b.setMessage(tierLabel()); })
					.bounds(cx + 52, 54, 98, 20).build());
		}
		// Only history and catalog are paged. The arrows just change page, which render reads each
		// frame.
		if (tab < 2) {
			addRenderableWidget(Button.builder(Component.literal("<"), b -> page = Math.max(0, page - 1))
					.bounds(cx - 150, height - 28, 40, 20).build());
			// pages() is at least 1, so the upper bound never drops below 0.
			addRenderableWidget(Button.builder(Component.literal(">"), b -> page = Math.min(pages() - 1, page + 1))
					.bounds(cx + 110, height - 28, 40, 20).build());
		}
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
				.bounds(cx - 50, height - 28, 100, 20).build());
	}

	private Component tierLabel() {
		return tierFilter == null
				? Component.translatable("telrelin.journal.all_tiers")
				: Component.translatable("telrelin.tier." + tierFilter.key()).withColor(tierFilter.color());
	}

	private int listTop() {
		return tab == 1 ? 80 : TOP;
	}

	private int rowHeight() {
		return tab == 1 ? 22 : 12; // catalog rows carry a second description line
	}

	private int perPage() {
		// Reserves 36 px at the bottom for the page label and buttons. At height 240, history fits
		// (240-36-56)/12 = 12 rows and the catalog (240-36-80)/22 = 5. The minimum of 1 keeps
		// pages() from dividing by zero.
		return Math.max(1, (height - 36 - listTop()) / rowHeight());
	}

	private int pages() {
		int count = tab == 0 ? data.history().size() : catalog().size();
		// Ceiling division: 25 entries at 12 per page gives (25+11)/12 = 3 pages. An empty list
		// still yields one page.
		return Math.max(1, (count + perPage() - 1) / perPage());
	}

	private List<ChaosEvent> catalog() {
		// The lowercased query is matched against the lowercased display name, or against the id
		// path as it stands. Results are sorted by tier ordinal, then by display name.
		String query = search.toLowerCase(Locale.ROOT);
		return EventRegistry.all().stream()
				.filter(e -> tierFilter == null || e.tier() == tierFilter)
				.filter(e -> query.isEmpty()
						|| e.displayName().getString().toLowerCase(Locale.ROOT).contains(query)
						|| e.id().getPath().contains(query))
				.sorted(Comparator.<ChaosEvent>comparingInt(e -> e.tier().ordinal())
						.thenComparing(e -> e.displayName().getString()))
				.toList();
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), width / 2, 8, 0xFFFFFFFF);
		// Clamps the page after the list shrinks through new data, a filter, a search or a resize,
		// so the page slice never starts past the end.
		page = Math.min(page, pages() - 1);
		switch (tab) {
			case 0 -> renderHistory(g);
			case 1 -> renderCatalog(g);
			case 2 -> renderStats(g);
			default -> renderCasino(g);
		}
		if (tab < 2) {
			g.drawCenteredString(font, Component.translatable("telrelin.journal.page", page + 1, pages()),
					width / 2, height - 40, 0xFFAAAAAA);
		}
	}

	private void renderHistory(GuiGraphics g) {
		List<JournalDataPayload.Entry> history = data.history();
		if (history.isEmpty()) {
			g.drawCenteredString(font, Component.translatable("telrelin.journal.empty"), width / 2, listTop() + 10, 0xFFAAAAAA);
			return;
		}
		int x = width / 2 - 150, y = listTop();
		// Slices the current page. For example, page 2 at 12 per page covers indices 24 to 35, cut
		// short at the list size.
		for (int i = page * perPage(); i < Math.min(history.size(), (page + 1) * perPage()); i++) {
			JournalDataPayload.Entry entry = history.get(i);
			// An unknown tier key gives null and a white name. An unparseable or unregistered
			// event id falls back to the raw id string.
			Tier tier = Tier.byKey(entry.tier());
			ResourceLocation id = ResourceLocation.tryParse(entry.eventId());
			ChaosEvent event = id == null ? null : EventRegistry.get(id);
			Component name = event != null ? event.displayName() : Component.literal(entry.eventId());
			g.drawString(font, TIME.format(Instant.ofEpochMilli(entry.epochMillis())), x, y, 0xFF888888);
			g.drawString(font, name.copy().withColor(tier != null ? tier.color() : 0xFFFFFF), x + 70, y, 0xFFFFFFFF);
			g.drawString(font, Component.translatable("telrelin.journal.players", entry.players()), x + 250, y, 0xFF888888);
			y += rowHeight();
		}
	}

	private void renderCatalog(GuiGraphics g) {
		List<ChaosEvent> events = catalog();
		int x = width / 2 - 150, y = listTop();
		for (int i = page * perPage(); i < Math.min(events.size(), (page + 1) * perPage()); i++) {
			ChaosEvent event = events.get(i);
			// Disabled events are matched by the full string form of their id.
			boolean disabled = data.disabled().contains(event.id().toString());
			Component name = event.displayName().copy().withColor(disabled ? 0x777777 : event.tier().color());
			g.drawString(font, name, x, y, 0xFFFFFFFF);
			Component info = Component.translatable("telrelin.tier." + event.tier().key())
					.append(" · ")
					.append(Component.translatable("telrelin.polarity." + event.polarity().key()).withColor(event.polarity().color()));
			if (disabled) {
				info = info.copy().append(" · ").append(Component.translatable("telrelin.journal.disabled").withStyle(ChatFormatting.RED));
			}
			// Right-aligns the tier and polarity line so it ends 300 px from the list's left edge.
			g.drawString(font, info, x + 300 - font.width(info), y, 0xFFAAAAAA);
			// The description is cut to 300 px on a second line, which is why catalog rows are 22
			// px tall.
			g.drawString(font, font.plainSubstrByWidth(event.description().getString(), 300), x, y + 10, 0xFF999999);
			y += rowHeight();
		}
		g.drawString(font, Component.translatable("telrelin.journal.count", events.size()), x, height - 52, 0xFF888888);
	}

	private void renderStats(GuiGraphics g) {
		int x = width / 2 - 150, y = listTop();
		// Sums every entry in tierStats, including keys that match no Tier, so the drawn bars need
		// not add up to 200 px.
		int total = data.tierStats().values().stream().mapToInt(Integer::intValue).sum();
		g.drawString(font, Component.translatable("telrelin.journal.total", total), x, y, 0xFFFFFFFF);
		y += 16;
		for (Tier tier : Tier.values()) {
			int count = data.tierStats().getOrDefault(tier.key(), 0);
			// Bar width is proportional to the tier's share: 30 of 120 gives round(200*30/120) =
			// 50 px. A total of 0 draws no bars and avoids dividing by zero.
			int barWidth = total == 0 ? 0 : Math.round(200f * count / total);
			g.drawString(font, Component.translatable("telrelin.tier." + tier.key()).withColor(tier.color()), x, y, 0xFFFFFFFF);
			// tier.color() is used as plain RGB elsewhere, so full alpha is ORed in here for the
			// filled bar.
			g.fill(x + 60, y, x + 60 + barWidth, y + 8, 0xFF000000 | tier.color());
			g.drawString(font, String.valueOf(count), x + 266, y, 0xFFAAAAAA);
			y += 14;
		}
		y += 10;
		g.drawString(font, Component.translatable("telrelin.journal.in_mod", EventRegistry.all().size()), x, y, 0xFFAAAAAA);
		y += 14;
		// The difficulty shown is parsed from the common config JSON carried in the payload.
		Difficulty difficulty = Difficulty.byKey(ChaosConfig.parseCommon(data.commonJson()).difficulty);
		g.drawString(font, Component.translatable("telrelin.journal.difficulty",
						Component.translatable("telrelin.difficulty." + difficulty.key())), x, y, 0xFFAAAAAA);
		y += 14;
		g.drawString(font, Component.translatable("telrelin.journal.advancements",
				data.advancementsDone(), data.advancementsTotal()), x, y, 0xFFFFD700);
	}

	private void renderCasino(GuiGraphics g) {
		JournalDataPayload.Casino casino = data.casino();
		int x = width / 2 - 150, y = listTop();
		// A positive net gets an explicit "+" below. A negative net keeps its own minus sign, and
		// zero is shown green without a sign.
		long net = casino.won() - casino.wagered();
		g.drawString(font, Component.translatable("telrelin.journal.casino.jackpot", casino.jackpot()), x, y, 0xFFFFD700);
		y += 16;
		g.drawString(font, Component.translatable("telrelin.journal.casino.wagered", casino.wagered()), x, y, 0xFFFFFFFF);
		y += 12;
		g.drawString(font, Component.translatable("telrelin.journal.casino.won", casino.won()), x, y, 0xFFFFFFFF);
		y += 12;
		g.drawString(font, Component.translatable("telrelin.journal.casino.balance", (net > 0 ? "+" : "") + net),
				x, y, net >= 0 ? 0xFF55FF55 : 0xFFFF5555);
		y += 12;
		g.drawString(font, Component.translatable("telrelin.journal.casino.biggest", casino.biggest()), x, y, 0xFFFFFFFF);
		y += 16;
		// Uses a fixed set of games, and a game missing from the counts shows 0.
		for (String game : List.of("slots", "roulette", "blackjack")) {
			g.drawString(font, Component.translatable("telrelin.journal.casino.games",
					Component.translatable("chaoscore.casino." + game), casino.games().getOrDefault(game, 0)),
					x, y, 0xFFAAAAAA);
			y += 12;
		}
		y += 6;
		g.drawString(font, Component.translatable("telrelin.journal.casino.recent"), x, y, 0xFFFFFFFF);
		y += 12;
		List<String> recent = casino.recent();
		// Walks recent from its last element backwards and stops once y reaches height-40, above
		// the page label area.
		for (int i = recent.size() - 1; i >= 0 && y < height - 40; i--, y += 11) {
			// Each entry is "game:amount", split at the first colon only. "slots:-50" shows slots
			// with -50 in red. An entry without a colon or with a non-numeric amount shows 0.
			String[] parts = recent.get(i).split(":", 2);
			long result = parts.length == 2 ? parseLong(parts[1]) : 0;
			g.drawString(font, Component.translatable("chaoscore.casino." + parts[0]), x + 8, y, 0xFFAAAAAA);
			g.drawString(font, (result > 0 ? "+" : "") + result, x + 120, y,
					result > 0 ? 0xFF55FF55 : result < 0 ? 0xFFFF5555 : 0xFFAAAAAA);
		}
	}

	private static long parseLong(String text) {
		try { return Long.parseLong(text); } catch (NumberFormatException e) { return 0; }
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
