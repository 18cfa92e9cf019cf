/*
 * Carries one shop-screen action: the shop block position, an action code, an offer index and a
 * service name. The codec pairs the buffer constructor with write in the same field order.
 */
package net.telrelin.network;

import net.telrelin.TelreLin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A player acting on the open shop screen: buying or selling an offer, buying
 * a service (named by {@code service}), or compacting.
 */
public record ShopActionPayload(BlockPos pos, int action, int index, String service) implements CustomPacketPayload {

    /**
     * These are the codes for the action field, sent as a VarInt, and nothing in this payload
     * rejects other values.
     */
    public static final int BUY = 0;
    public static final int SELL = 1;
    public static final int SERVICE = 2;
    public static final int COMPACT = 3;

    public static final Type<ShopActionPayload> TYPE = new Type<>(TelreLin.id("shop_action"));

    public static final StreamCodec<FriendlyByteBuf, ShopActionPayload> CODEC =
            CustomPacketPayload.codec(ShopActionPayload::write, ShopActionPayload::new);

    private ShopActionPayload(FriendlyByteBuf buf) {
        // The service name is limited to 64 characters on both the write side and the read side.
        this(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(64));
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(action);
        buf.writeVarInt(index);
        buf.writeUtf(service, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
