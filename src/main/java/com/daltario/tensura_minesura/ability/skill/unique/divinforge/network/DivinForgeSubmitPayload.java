/*
 * Declares a payload carrying one integer score under the divin_forge_submit id, with a codec that
 * maps the record to and from the byte buffer.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DivinForgeSubmitPayload(int rhythmScore) implements CustomPacketPayload {
    public static final Type<DivinForgeSubmitPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "divin_forge_submit")
    );

    /**
     * composite writes rhythmScore as a plain four-byte int and rebuilds the record through its
     * constructor; no bounds are applied here, so a negative or very large score decodes as sent.
     */
    public static final StreamCodec<FriendlyByteBuf, DivinForgeSubmitPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, DivinForgeSubmitPayload::rhythmScore,
                    DivinForgeSubmitPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
