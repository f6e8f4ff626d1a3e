/*
 * Carries one stall's full state to the client as a single message: the viewer's mode, the shop
 * name and flags, money figures, a second position and the listings. The stream codec writes the
 * fixed fields in order, then a count and each listing's item, price, stock and limit, and the
 * reader takes them back in that same order. On arrival TradeStallClient compares pos with the
 * open screen's pos to decide between updating that screen and opening a new one.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Stall state sent to the client in one payload. {@code mode}: 0 client, 1 seller, 2 admin,
 * 3 thief, 4 display case.
 */
public record TradeStallSyncPayload(long pos, int mode, String shopName, boolean open, boolean frozen,
                                    boolean confirmSales, long till, long myCoins, long ownerRep,
                                    long casePos, List<ListingView> listings)
        implements CustomPacketPayload {

    /**
     * Values for the mode field; the codec sends mode as a plain varint and checks nothing, so
     * sender and reader must agree on this table.
     */
    public static final int MODE_CLIENT = 0;
    public static final int MODE_SELLER = 1;
    public static final int MODE_ADMIN = 2;
    public static final int MODE_THIEF = 3;
    public static final int MODE_DISPLAY = 4;

    /**
     * Id the network layer uses to match incoming bytes to this payload's codec.
     */
    public static final Type<TradeStallSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "trade_stall_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TradeStallSyncPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeLong(p.pos);
                buf.writeVarInt(p.mode);
                buf.writeUtf(p.shopName);
                buf.writeBoolean(p.open);
                buf.writeBoolean(p.frozen);
                buf.writeBoolean(p.confirmSales);
                buf.writeLong(p.till);
                buf.writeLong(p.myCoins);
                buf.writeLong(p.ownerRep);
                buf.writeLong(p.casePos);
                // The count prefix tells the reader how many listing blocks follow; an empty list
                // writes just 0.
                buf.writeVarInt(p.listings.size());
                for (ListingView v : p.listings) {
                    // The optional codec accepts empty stacks, so a listing with no item still
                    // encodes.
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, v.item());
                    buf.writeLong(v.price());
                    buf.writeVarInt(v.stock());
                    buf.writeVarInt(v.limit());
                }
            }, buf -> {
                // Each read must mirror the write above in order and type; one mismatch shifts
                // every later field.
                long pos = buf.readLong();
                int mode = buf.readVarInt();
                String name = buf.readUtf();
                boolean open = buf.readBoolean();
                boolean frozen = buf.readBoolean();
                boolean confirmSales = buf.readBoolean();
                long till = buf.readLong();
                long myCoins = buf.readLong();
                long ownerRep = buf.readLong();
                long casePos = buf.readLong();
                int n = buf.readVarInt();
                List<ListingView> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    ItemStack item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                    long price = buf.readLong();
                    int stock = buf.readVarInt();
                    int limit = buf.readVarInt();
                    list.add(new ListingView(item, price, stock, limit));
                }
                return new TradeStallSyncPayload(pos, mode, name, open, frozen, confirmSales, till,
                        myCoins, ownerRep, casePos, list);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
