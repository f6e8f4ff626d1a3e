/*
 * Packs a list of bounty entries, a list of reputation entries and two int counters into one
 * message. Two private codecs serialize the nested records, and the public codec writes a count
 * before each list and then the two counters, so the reader knows how many nested records follow.
 * Encode and decode must visit fields in exactly the same order, since nothing in the stream marks
 * where one field ends.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Bounty board entries plus reputation data.
 */
public record BountyDataPayload(
        List<SyncEntry> entries,
        List<RepEntry> topRep,
        int myRep,
        int pendingRewardCount
) implements CustomPacketPayload {

    /**
     * A bounty entry as sent over the wire: two names as strings, the offered item stacks, and two
     * long values, coinValue and expiresAtGameTime, each written as a variable-length long.
     */
    public record SyncEntry(String placerName, String targetName,
                            List<ItemStack> items, long coinValue, long expiresAtGameTime) {}
    public record RepEntry(String playerName, int rep) {}

    public static final Type<BountyDataPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "bounty_data"));

    private static final StreamCodec<RegistryFriendlyByteBuf, SyncEntry> ENTRY_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, SyncEntry>() {
                @Override public SyncEntry decode(RegistryFriendlyByteBuf buf) {
                    // Both names are limited to 64 characters on write and on read; a longer name
                    // makes the buffer throw rather than truncate.
                    String placer = buf.readUtf(64);
                    String target = buf.readUtf(64);
                    // The stack count is written before the stacks, so decode knows how many to
                    // read; a count of 3 means three stacks are read back to back and the list is
                    // presized to 3.
                    int n = buf.readVarInt();
                    List<ItemStack> items = new ArrayList<>(n);
                    for (int i = 0; i < n; i++)
                        items.add(ItemStack.STREAM_CODEC.decode(buf));
                    long coinValue = buf.readVarLong();
                    long expiresAt = buf.readVarLong();
                    return new SyncEntry(placer, target, items, coinValue, expiresAt);
                }
                @Override public void encode(RegistryFriendlyByteBuf buf, SyncEntry e) {
                    buf.writeUtf(e.placerName(), 64);
                    buf.writeUtf(e.targetName(), 64);
                    buf.writeVarInt(e.items().size());
                    for (ItemStack s : e.items())
                        ItemStack.STREAM_CODEC.encode(buf, s);
                    // Variable-length longs grow with magnitude: a coin value of 100 fits in one
                    // byte, while 300 needs two.
                    buf.writeVarLong(e.coinValue());
                    buf.writeVarLong(e.expiresAtGameTime());
                }
            };

    private static final StreamCodec<RegistryFriendlyByteBuf, RepEntry> REP_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, RepEntry>() {
                @Override public RepEntry decode(RegistryFriendlyByteBuf buf) {
                    return new RepEntry(buf.readUtf(64), buf.readVarInt());
                }
                @Override public void encode(RegistryFriendlyByteBuf buf, RepEntry r) {
                    buf.writeUtf(r.playerName(), 64);
                    buf.writeVarInt(r.rep());
                }
            };

    public static final StreamCodec<RegistryFriendlyByteBuf, BountyDataPayload> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, BountyDataPayload>() {
                @Override public BountyDataPayload decode(RegistryFriendlyByteBuf buf) {
                    int ne = buf.readVarInt();
                    List<SyncEntry> entries = new ArrayList<>(ne);
                    for (int i = 0; i < ne; i++) entries.add(ENTRY_CODEC.decode(buf));
                    int nr = buf.readVarInt();
                    List<RepEntry> rep = new ArrayList<>(nr);
                    for (int i = 0; i < nr; i++) rep.add(REP_CODEC.decode(buf));
                    // A negative reputation is still encoded, but any negative int as a VarInt
                    // always takes five bytes.
                    int myRep = buf.readVarInt();
                    int rewards = buf.readVarInt();
                    return new BountyDataPayload(entries, rep, myRep, rewards);
                }
                @Override public void encode(RegistryFriendlyByteBuf buf, BountyDataPayload p) {
                    buf.writeVarInt(p.entries().size());
                    for (SyncEntry e : p.entries()) ENTRY_CODEC.encode(buf, e);
                    buf.writeVarInt(p.topRep().size());
                    for (RepEntry r : p.topRep()) REP_CODEC.encode(buf, r);
                    buf.writeVarInt(p.myRep());
                    buf.writeVarInt(p.pendingRewardCount());
                }
            };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
