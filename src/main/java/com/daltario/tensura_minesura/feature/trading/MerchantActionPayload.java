/*
 * Network payload carrying an action code, a stall spot index and a numeric argument, registered
 * under the merchant_action id.
 */
package com.daltario.tensura_minesura.feature.trading;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** One merchant action on a stall spot, with a numeric argument. */
public record MerchantActionPayload(int action, int spot, long arg) implements CustomPacketPayload {
    public static final Type<MerchantActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "merchant_action"));
    /**
     * Writes action and spot as variable-length ints and arg as a variable-length long, in that
     * order. Decoding reads them back in the same order and passes them to the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, MerchantActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MerchantActionPayload::action,
            ByteBufCodecs.VAR_INT, MerchantActionPayload::spot,
            ByteBufCodecs.VAR_LONG, MerchantActionPayload::arg,
            MerchantActionPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
