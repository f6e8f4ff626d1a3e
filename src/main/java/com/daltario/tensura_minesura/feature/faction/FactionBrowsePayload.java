/*
 * Sends a list of faction summaries for browsing. The writer sends a VarInt count, then the seven
 * fields of each entry in a fixed order. The reader rebuilds the same number of FactionListEntry
 * records from that order.
 */
package com.daltario.tensura_minesura.feature.faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A list of factions for browsing. Each entry carries the join policy so the client can offer
 * Join vs Request.
 */
public record FactionBrowsePayload(List<FactionListEntry> entries) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FactionBrowsePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "faction_browse"));

    public static final StreamCodec<FriendlyByteBuf, FactionBrowsePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entries.size());
                for (FactionListEntry e : p.entries) {
                    buf.writeUtf(e.name());
                    buf.writeUtf(e.tag());
                    // Colour is a fixed four-byte int, while member counts use VarInts, which are
                    // short for small numbers.
                    buf.writeInt(e.color());
                    buf.writeVarInt(e.members());
                    buf.writeVarInt(e.maxMembers());
                    buf.writeUtf(e.joinPolicy());
                    buf.writeUtf(e.description());
                }
            },
            buf -> {
                int n = buf.readVarInt();
                List<FactionListEntry> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Java evaluates constructor arguments left to right, so these reads happen in
                    // the same order as the writes above: name, tag, color, members, maxMembers,
                    // joinPolicy, description. Changing the order on only one side misreads every
                    // later field.
                    list.add(new FactionListEntry(buf.readUtf(), buf.readUtf(), buf.readInt(),
                            buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readUtf()));
                }
                return new FactionBrowsePayload(list);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
