/*
 * Serializes a shop's contents for display: the block position, the buy offers, the sell offers
 * and a service-to-price map. write emits each list as a count followed by its rows, and the map
 * as a count followed by name and price pairs. The buffer constructor reads them back in that same
 * order through readOffers and readServices.
 */
package net.telrelin.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telrelin.TelreLin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Shop stock sent to the client when a shop is opened: the buy and sell offers
 * and the priced services.
 */
public record ShopOpenPayload(
        BlockPos pos,
        List<Offer> buy,
        List<Offer> sell,
        /** service → price, in insertion order. */
        Map<String, Integer> services) implements CustomPacketPayload {

    public static final Type<ShopOpenPayload> TYPE = new Type<>(TelreLin.id("shop_open"));

    /** One menu row; {@code loot} marks a loot offer. */
    public record Offer(String item, int count, int price, boolean loot) { }

    public static final StreamCodec<FriendlyByteBuf, ShopOpenPayload> CODEC =
            CustomPacketPayload.codec(ShopOpenPayload::write, ShopOpenPayload::new);

    private ShopOpenPayload(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), readOffers(buf), readOffers(buf), readServices(buf));
    }

    private static List<Offer> readOffers(FriendlyByteBuf buf) {
        // The count is capped at 512 before it sizes the list and drives the loop, so a count of
        // 600 reads only 512 rows.
        int n = Math.min(buf.readVarInt(), 512);
        List<Offer> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(new Offer(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));
        }
        return out;
    }

    private static Map<String, Integer> readServices(FriendlyByteBuf buf) {
        // Services are capped at 64 entries. The LinkedHashMap keeps them in the order they were
        // written, and a repeated name keeps its first position but takes the later price.
        int n = Math.min(buf.readVarInt(), 64);
        Map<String, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) out.put(buf.readUtf(), buf.readVarInt());
        return out;
    }

    private static void writeOffers(FriendlyByteBuf buf, List<Offer> offers) {
        buf.writeVarInt(offers.size());
        for (Offer o : offers) {
            // Each offer's fields are written in the same order readOffers reads them: item,
            // count, price, then the loot flag.
            buf.writeUtf(o.item()); buf.writeVarInt(o.count());
            buf.writeVarInt(o.price()); buf.writeBoolean(o.loot());
        }
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        writeOffers(buf, buy);
        writeOffers(buf, sell);
        buf.writeVarInt(services.size());
        services.forEach((k, v) -> { buf.writeUtf(k); buf.writeVarInt(v); });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
