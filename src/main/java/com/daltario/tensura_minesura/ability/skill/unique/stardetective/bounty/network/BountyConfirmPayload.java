/*
 * Defines an empty custom payload identified only by its type id, serialized by the library's unit
 * codec, which writes no bytes.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BountyConfirmPayload() implements CustomPacketPayload {

    public static final Type<BountyConfirmPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "bounty_confirm"));

    /**
     * The unit codec hands back this one shared instance on every decode; since the record has no
     * fields, every instance equals it.
     */
    public static final StreamCodec<FriendlyByteBuf, BountyConfirmPayload> STREAM_CODEC =
            StreamCodec.unit(new BountyConfirmPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
