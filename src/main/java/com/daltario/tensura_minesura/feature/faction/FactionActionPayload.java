/*
 * Carries one faction action request as an integer code plus two string and two long arguments.
 * STREAM_CODEC encodes all five fields in record order, and TYPE names the payload channel. The
 * constants give the codes that receivers compare action against.
 */
package com.daltario.tensura_minesura.feature.faction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to perform a faction action. {@code s1}/{@code s2} are string arguments and
 * {@code n1}/{@code n2} numeric arguments; their meaning depends on the action.
 */
public record FactionActionPayload(int action, String s1, String s2, long n1, long n2) implements CustomPacketPayload {

    // action codes
    public static final int CREATE = 0;
    public static final int INVITE = 1;
    public static final int ACCEPT_INVITE = 2;
    public static final int DECLINE_INVITE = 3;
    public static final int LEAVE = 4;
    public static final int KICK = 5;
    public static final int SET_RANK = 6;
    public static final int ADD_RANK = 7;
    public static final int REMOVE_RANK = 8;
    public static final int SET_RANK_PERMS = 9;
    public static final int SET_MOTD = 10;
    public static final int SET_VISIBILITY = 11;
    public static final int SET_JOIN_POLICY = 12;
    public static final int DEPOSIT = 13;
    public static final int WITHDRAW = 14;
    public static final int UPGRADE = 15;
    public static final int SEARCH = 16;
    public static final int JOIN_OPEN = 17;
    public static final int REQUEST_JOIN = 18;
    public static final int APPROVE_REQUEST = 19;
    /**
     * The codes are not contiguous: they jump from 19 to 25 and from 31 to 35. Only these integer
     * values travel on the wire, so a code must keep its number for both sides to agree.
     */
    public static final int DISBAND = 25;
    public static final int REFRESH = 26;
    public static final int SELECT = 27;
    public static final int SET_CAPITAL = 28;
    public static final int TELEPORT_CAPITAL = 29;
    public static final int QUERY_CREATE_INFO = 30;
    public static final int OPEN_VAULT = 31;
    public static final int SET_NAME = 35;

    /**
     * This id identifies the payload on the network, so both sides must register it under the same
     * namespace and path.
     */
    public static final CustomPacketPayload.Type<FactionActionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "faction_action"));

    /**
     * Fields are written and read in this order: action as a VarInt, s1 and s2 as UTF-8 strings,
     * then n1 and n2 as VarLongs. The constructor reference takes them in the same order. Every
     * action sends all five fields, even unused ones, and small non-negative numbers take fewer
     * bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, FactionActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FactionActionPayload::action,
            ByteBufCodecs.STRING_UTF8, FactionActionPayload::s1,
            ByteBufCodecs.STRING_UTF8, FactionActionPayload::s2,
            ByteBufCodecs.VAR_LONG, FactionActionPayload::n1,
            ByteBufCodecs.VAR_LONG, FactionActionPayload::n2,
            FactionActionPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
