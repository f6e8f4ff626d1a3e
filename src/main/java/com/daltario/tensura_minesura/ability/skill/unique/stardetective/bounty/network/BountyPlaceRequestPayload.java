/*
 * Defines a payload holding a name and an int amount, serialized by a hand-written codec as a
 * length-limited string followed by a VarInt.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BountyPlaceRequestPayload(String targetName, int extraSilver) implements CustomPacketPayload {

    public static final Type<BountyPlaceRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "bounty_place_req"));

    public static final StreamCodec<FriendlyByteBuf, BountyPlaceRequestPayload> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, BountyPlaceRequestPayload>() {
                @Override public BountyPlaceRequestPayload decode(FriendlyByteBuf buf) {
                    // Fields are read in the same order they are written; swapping the two calls
                    // would interpret the string's bytes as the number.
                    return new BountyPlaceRequestPayload(buf.readUtf(64), buf.readVarInt());
                }
                @Override public void encode(FriendlyByteBuf buf, BountyPlaceRequestPayload p) {
                    // A name longer than 64 characters makes the write throw.
                    buf.writeUtf(p.targetName(), 64);
                    buf.writeVarInt(p.extraSilver());
                }
            };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
