/*
 * Network payload that carries one trade-stall action: a position held as a long, an action code,
 * an index and a long argument.
 */
package com.daltario.tensura_minesura.feature.trading;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TradeActionPayload(long pos, int action, int index, long arg) implements CustomPacketPayload {

    /**
     * Action codes sent in the action field; the numbers themselves travel on the wire, so both
     * sides must agree on them.
     */
    public static final int BUY = 0;
    public static final int LIST = 1;
    public static final int REMOVE = 2;
    public static final int WITHDRAW = 3;
    public static final int TOGGLE = 4;
    public static final int FREEZE = 5;
    public static final int CLEAR = 6;
    public static final int REVOKE = 7;
    public static final int CONFIRM_MODE = 8;
    public static final int STEAL = 9;
    public static final int SHOW = 10;
    public static final int HISTORY = 11;

    /**
     * Both sides must use this same id for the payload to be recognised.
     */
    public static final Type<TradeActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "trade_action"));

    /**
     * Fields are written and read in this order and handed to the constructor in record order; the
     * variable-length encodings take fewer bytes for small non-negative values.
     */
    public static final StreamCodec<FriendlyByteBuf, TradeActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, TradeActionPayload::pos,
            ByteBufCodecs.VAR_INT, TradeActionPayload::action,
            ByteBufCodecs.VAR_INT, TradeActionPayload::index,
            ByteBufCodecs.VAR_LONG, TradeActionPayload::arg,
            TradeActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
