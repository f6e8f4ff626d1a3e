/*
 * Tells the client to open the face picker; it carries no data, so only its type id matters.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Asks the client to open the online-player face picker. */
public record OpenFacePickerPayload() implements CustomPacketPayload {

    public static final Type<OpenFacePickerPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimicry_open_picker"));

    /**
     * A unit codec writes no bytes, and decoding returns this one instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenFacePickerPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenFacePickerPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
