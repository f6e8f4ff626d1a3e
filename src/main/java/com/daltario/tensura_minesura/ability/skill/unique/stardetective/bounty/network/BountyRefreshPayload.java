/*
 * Defines an empty custom payload whose meaning lies entirely in its type id; the hand-written
 * codec neither reads nor writes any bytes.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BountyRefreshPayload() implements CustomPacketPayload {

    public static final Type<BountyRefreshPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "bounty_refresh"));

    public static final StreamCodec<FriendlyByteBuf, BountyRefreshPayload> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, BountyRefreshPayload>() {
                // Each decode returns a new record, but with no fields every instance is equal, so
                // the allocation carries no state.
                @Override public BountyRefreshPayload decode(FriendlyByteBuf buf) { return new BountyRefreshPayload(); }
                @Override public void encode(FriendlyByteBuf buf, BountyRefreshPayload p) {}
            };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
