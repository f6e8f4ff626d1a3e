/*
 * Defines a payload carrying a single name string, whose codec is built with composite from the
 * record's accessor and constructor.
 */
package com.daltario.tensura_minesura.ability.skill.unique.stardetective.bounty.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BountyDepositOpenPayload(String targetName) implements CustomPacketPayload {

    public static final Type<BountyDepositOpenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "bounty_deposit_open"));

    /**
     * The string uses the library's default UTF-8 codec rather than the 64-character
     * readUtf/writeUtf limit; decoding calls the record constructor with the one decoded field.
     */
    public static final StreamCodec<FriendlyByteBuf, BountyDepositOpenPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, BountyDepositOpenPayload::targetName,
                    BountyDepositOpenPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
