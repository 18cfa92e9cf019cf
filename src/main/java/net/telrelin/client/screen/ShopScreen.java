/*
 * Lists buy offers, sell offers or services from a server-sent payload, one row each with an
 * action button. Each click goes back to the server as a ShopActionPayload tagged with the shop's
 * position. Row buttons are widgets built in init for the current page, so every tab or page
 * change calls rebuildWidgets to recreate them. render draws icons, names and prices for the same
 * page slice, so rows and buttons line up. The chip balance is read from the local player each
 * frame to color prices.
 */
package net.telrelin.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.chaoscore.economy.Chips;
import net.chaoscore.item.CoreItems;
import net.telrelin.network.ShopActionPayload;
import net.telrelin.network.ShopOpenPayload;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** The shop: three tabs (buy / sell / services), chip balance in the corner. */
public class ShopScreen extends Screen {

	/**
	 * ROW spaces both the buttons built in init and the rows drawn in render, keeping each button
	 * level with its row.
	 */
	private static final int TOP = 56, ROW = 22;

	private final ShopOpenPayload data;
	private final List<String> services;
	private int tab, page;

	public ShopScreen(ShopOpenPayload data) {
		super(Component.translatable("telrelin.shop.title"));
		this.data = data;
		// Copies the service names into a list so init and render use the same index order over
		// the map's keys.
		this.services = new ArrayList<>(data.services().keySet());
	}

	private int perPage() {
		// At height 240 this gives (240-56-40)/22 = 6 rows per page, with a minimum of 1 so
		// pages() never divides by zero.
		return Math.max(1, (height - TOP - 40) / ROW);
	}

	private int size() {
		return switch (tab) {
			case 0 -> data.buy().size();
			case 1 -> data.sell().size();
			default -> services.size();
		};
	}

	private int pages() {
		return Math.max(1, (size() + perPage() - 1) / perPage());
	}

	@Override
	protected void init() {
		int cx = width / 2;
		String[] tabs = {"buy", "sell", "services"};
		for (int i = 0; i < tabs.length; i++) {
			int index = i;
			Button b = Button.builder(Component.translatable("telrelin.shop.tab." + tabs[i]),
					btn -> { tab = index; page = 0; rebuildWidgets(); })
					.bounds(cx - 160 + i * 82, 24, 78, 20).build();
			b.active = tab != i;
			addRenderableWidget(b);
		}
		addRenderableWidget(Button.builder(Component.translatable("telrelin.shop.compact"),
				b -> send(3, 0, "")).bounds(cx + 86, 24, 74, 20).build());
		// Clamps before building row buttons, so a shrunken list never yields an empty page of
		// buttons.
		page = Math.min(page, pages() - 1);
		int y = TOP;
		for (int i = page * perPage(); i < Math.min(size(), (page + 1) * perPage()); i++) {
			// Captures the absolute list index rather than the row number, so the server gets the
			// offer's position in the full list.
			int index = i;
			Component label = switch (tab) {
				case 0 -> Component.translatable("telrelin.shop.buy");
				case 1 -> Component.translatable("telrelin.shop.sell");
				default -> Component.translatable("telrelin.shop.use");
			};
			addRenderableWidget(Button.builder(label, b -> {
						// Reads tab when clicked. Buttons are rebuilt on every tab switch, so tab
						// matches the tab they were built for. Actions 0 and 1 send an offer
						// index, while action 2 sends the service name with index 0.
						switch (tab) {
							case 0 -> send(0, index, "");
							case 1 -> send(1, index, "");
							default -> send(2, 0, services.get(index));
						}
					})
					.bounds(cx + 100, y, 60, 20).build());
			y += ROW;
		}
		addRenderableWidget(Button.builder(Component.literal("<"),
				b -> { page = Math.max(0, page - 1); rebuildWidgets(); })
				.bounds(cx - 160, height - 28, 40, 20).build());
		addRenderableWidget(Button.builder(Component.literal(">"),
				b -> { page = Math.min(pages() - 1, page + 1); rebuildWidgets(); })
				.bounds(cx + 120, height - 28, 40, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
				.bounds(cx - 50, height - 28, 100, 20).build());
	}

	private void send(int action, int index, String service) {
		// Only sends the request. data is final, so listed offers stay as opened, and only the
		// balance in render reflects results.
		PacketDistributor.sendToServer(new ShopActionPayload(data.pos(), action, index, service));
	}

	private static ItemStack icon(ShopOpenPayload.Offer offer) {
		if (offer.loot()) {
			return new ItemStack(Items.CHEST);
		}
		ResourceLocation id = ResourceLocation.tryParse(offer.item());
		// Loot offers show a chest, and an unparseable item id gives an empty stack.
		return id == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(id), offer.count());
	}

	private static Component name(ShopOpenPayload.Offer offer) {
		if (offer.loot()) {
			// Uses the text after the last '/'. "packs/ore" yields the key telrelin.shop.pack.ore,
			// and text without '/' is used whole.
			return Component.translatable("telrelin.shop.pack." + offer.item().substring(offer.item().lastIndexOf('/') + 1));
		}
		return Component.literal(offer.count() + "× ").append(icon(offer).getHoverName());
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		int x = width / 2 - 160;
		g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), width / 2, 8, 0xFFFFFFFF);
		// Shows 0 when there is no client player.
		long balance = minecraft.player == null ? 0 : Chips.value(minecraft.player);
		g.renderItem(new ItemStack(CoreItems.CHIP_100), width - 70, 4);
		g.drawString(font, String.valueOf(balance), width - 50, 9, 0xFFFFD700);
		int y = TOP;
		for (int i = page * perPage(); i < Math.min(size(), (page + 1) * perPage()); i++) {
			Component name;
			int price;
			if (tab < 2) {
				ShopOpenPayload.Offer offer = (tab == 0 ? data.buy() : data.sell()).get(i);
				g.renderItem(icon(offer), x, y + 2);
				name = name(offer);
				price = offer.price();
			} else {
				String service = services.get(i);
				g.renderItem(new ItemStack(CoreItems.CHIP_10), x, y + 2);
				name = Component.translatable("telrelin.services." + service);
				price = data.services().get(service);
			}
			g.drawString(font, name, x + 22, y + 6, 0xFFFFFFFF);
			Component priceText = Component.translatable(tab == 1 ? "telrelin.shop.gain" : "telrelin.shop.price", price)
					.withStyle(tab == 1 ? ChatFormatting.GREEN : balance >= price ? ChatFormatting.GOLD : ChatFormatting.RED);
			// Right-aligns the price to cx+94, just left of the row button at cx+100.
			g.drawString(font, priceText, width / 2 + 94 - font.width(priceText), y + 6, 0xFFFFFFFF);
			y += ROW;
		}
		g.drawCenteredString(font, (page + 1) + " / " + pages(), width / 2, height - 40, 0xFFAAAAAA);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
