/*
 * Declares a field-less payload under the divin_forge_start id; type() gives the networking layer
 * the shared TYPE that routes it to a handler.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DivinForgeStartPayload() implements CustomPacketPayload {
    public static final Type<DivinForgeStartPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "divin_forge_start")
    );

    /**
     * No bytes go on the wire; decoding always returns this single prebuilt instance rather than
     * constructing a new one.
     */
    public static final StreamCodec<FriendlyByteBuf, DivinForgeStartPayload> STREAM_CODEC =
            StreamCodec.unit(new DivinForgeStartPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
