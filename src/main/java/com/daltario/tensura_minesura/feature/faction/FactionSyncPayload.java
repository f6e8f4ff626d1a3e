/*
 * Carries the whole faction screen state from server to client in one packet. This includes the
 * player's list of factions, which one is shown, the pending invite and request state, and the
 * shown faction's settings, limits, members, ranks and join-request names. The codec writes the
 * fields in a fixed order and the reader consumes them in that same order, so a change to one side
 * must be mirrored in the other. Each list is sent as a varint count followed by its entries, and
 * the reader presizes its list with that count.
 */
package com.daltario.tensura_minesura.feature.faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Full faction UI state pushed to the client (one active faction at a time + invite state). */
public record FactionSyncPayload(
        List<FactionMembershipView> myFactions, String currentKey, String pendingInviteFaction,
        boolean hasPendingRequest,
        String name, String tag, String description, int color, String factionType,
        int level, long bank, long upgradeCost, String visibility, String joinPolicy,
        boolean isLeader, int myPerms, int maxMembers, int maxRanks,
        List<FactionMemberView> members,
        List<FactionRankView> ranks,
        List<String> joinRequestNames,
        boolean hasCapital) implements CustomPacketPayload {

    /**
     * Identifies this payload on the network as tensura_minesura:faction_sync.
     */
    public static final Type<FactionSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "faction_sync"));

    public static final StreamCodec<FriendlyByteBuf, FactionSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Each membership entry is four strings: key, name, tag and type.
                buf.writeVarInt(p.myFactions.size());
                for (FactionMembershipView m : p.myFactions) {
                    buf.writeUtf(m.key()); buf.writeUtf(m.name()); buf.writeUtf(m.tag()); buf.writeUtf(m.type());
                }
                buf.writeUtf(p.currentKey);
                buf.writeUtf(p.pendingInviteFaction); buf.writeBoolean(p.hasPendingRequest);
                buf.writeUtf(p.name); buf.writeUtf(p.tag);
                // Color is written as a fixed four-byte int, while the counters and levels around
                // it use varints.
                buf.writeUtf(p.description); buf.writeInt(p.color); buf.writeUtf(p.factionType);
                buf.writeVarInt(p.level); buf.writeLong(p.bank); buf.writeLong(p.upgradeCost);
                buf.writeUtf(p.visibility); buf.writeUtf(p.joinPolicy);
                // Permissions are sent as a varint, so a full mask such as ALL (4063) fits in two
                // bytes.
                buf.writeBoolean(p.isLeader); buf.writeVarInt(p.myPerms);
                buf.writeVarInt(p.maxMembers); buf.writeVarInt(p.maxRanks);
                buf.writeVarInt(p.members.size());
                for (FactionMemberView m : p.members) {
                    // Each member entry is an id string, a name, a rank index, a rank name and an
                    // online flag, in that order.
                    buf.writeUtf(m.id()); buf.writeUtf(m.name()); buf.writeVarInt(m.rankIndex());
                    buf.writeUtf(m.rankName()); buf.writeBoolean(m.online());
                }
                buf.writeVarInt(p.ranks.size());
                for (FactionRankView r : p.ranks) { buf.writeUtf(r.name()); buf.writeVarInt(r.perms()); }
                buf.writeVarInt(p.joinRequestNames.size());
                for (String s : p.joinRequestNames) buf.writeUtf(s);
                // Written last, so the reader must also read it last.
                buf.writeBoolean(p.hasCapital);
            },
            buf -> {
                int fn = buf.readVarInt();
                List<FactionMembershipView> myFactions = new ArrayList<>(fn);
                // Java evaluates constructor arguments from left to right, so the four readUtf
                // calls fill key, name, tag and type in the order they were written.
                for (int i = 0; i < fn; i++) myFactions.add(new FactionMembershipView(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf()));
                String currentKey = buf.readUtf();
                String pending = buf.readUtf();
                boolean hasReq = buf.readBoolean();
                String name = buf.readUtf(); String tag = buf.readUtf();
                String desc = buf.readUtf(); int color = buf.readInt(); String factionType = buf.readUtf();
                int level = buf.readVarInt(); long bank = buf.readLong(); long upgradeCost = buf.readLong();
                String visibility = buf.readUtf(); String joinPolicy = buf.readUtf();
                boolean isLeader = buf.readBoolean(); int myPerms = buf.readVarInt();
                int maxMembers = buf.readVarInt(); int maxRanks = buf.readVarInt();
                int mn = buf.readVarInt();
                List<FactionMemberView> members = new ArrayList<>(mn);
                for (int i = 0; i < mn; i++)
                    members.add(new FactionMemberView(buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readUtf(), buf.readBoolean()));
                int rn = buf.readVarInt();
                List<FactionRankView> ranks = new ArrayList<>(rn);
                for (int i = 0; i < rn; i++) ranks.add(new FactionRankView(buf.readUtf(), buf.readVarInt()));
                int jn = buf.readVarInt();
                List<String> joinReqs = new ArrayList<>(jn);
                for (int i = 0; i < jn; i++) joinReqs.add(buf.readUtf());
                boolean hasCapital = buf.readBoolean();
                // Values are passed in the record's component order, which here matches the order
                // in which they were read.
                return new FactionSyncPayload(myFactions, currentKey, pending, hasReq, name, tag, desc, color, factionType,
                        level, bank, upgradeCost, visibility, joinPolicy,
                        isLeader, myPerms, maxMembers, maxRanks, members, ranks, joinReqs, hasCapital);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
