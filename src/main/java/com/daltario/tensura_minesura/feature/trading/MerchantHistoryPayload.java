/*
 * Network payload carrying a list of RecordView trade records, encoded by hand with the record
 * count written first.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A list of trade history records. */
public record MerchantHistoryPayload(List<RecordView> records) implements CustomPacketPayload {
    public static final Type<MerchantHistoryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merchant_history"));
    public static final StreamCodec<FriendlyByteBuf, MerchantHistoryPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The count goes first so the decoder knows how many records follow.
                buf.writeVarInt(p.records.size());
                for (RecordView r : p.records) {
                    // Fields are written in the order itemName, count, actorName, price, type. The
                    // decoder below must read them in exactly this order, or every later field
                    // would be read wrongly.
                    buf.writeUtf(r.itemName()); buf.writeVarInt(r.count()); buf.writeUtf(r.actorName());
                    buf.writeLong(r.price()); buf.writeVarInt(r.type());
                }
            },
            buf -> {
                // The list is sized up front from the count read off the buffer.
                int n = buf.readVarInt(); List<RecordView> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++)
                    list.add(new RecordView(buf.readUtf(), buf.readVarInt(), buf.readUtf(), buf.readLong(), buf.readVarInt()));
                return new MerchantHistoryPayload(list);
            });
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
