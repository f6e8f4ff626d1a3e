/*
 * A payload with no fields. Receiving its type alone signals a request for the latest fed value.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.feast;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Pede o fed mais recente. */
public record RequestFeastUpdatePayload() implements CustomPacketPayload {
    /**
     * The id that identifies this request on the network.
     */
    public static final Type<RequestFeastUpdatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "feast_request"));

    /**
     * The unit codec writes no bytes and decodes to this one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestFeastUpdatePayload> STREAM_CODEC =
            StreamCodec.unit(new RequestFeastUpdatePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
