/*
 * Defines a custom payload with no fields, so the packet carries only its type id under the
 * tensura_minesura namespace. Its hand-written codec writes no bytes and builds a new empty record
 * on every decode.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BountyClaimOpenPayload() implements CustomPacketPayload {

    public static final Type<BountyClaimOpenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "bounty_claim_open"));

    public static final StreamCodec<FriendlyByteBuf, BountyClaimOpenPayload> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, BountyClaimOpenPayload>() {
                // Nothing is read from the buffer, so the packet body is empty and any two decoded
                // values are equal.
                @Override public BountyClaimOpenPayload decode(FriendlyByteBuf buf) { return new BountyClaimOpenPayload(); }
                @Override public void encode(FriendlyByteBuf buf, BountyClaimOpenPayload p) {}
            };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
