/*
 * Declares an empty payload identified only by its divin_forge_open type id, so its arrival is
 * itself the signal.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DivinForgeOpenPayload() implements CustomPacketPayload {
    public static final Type<DivinForgeOpenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "divin_forge_open")
    );

    /**
     * A unit codec writes no bytes and decodes to this one prebuilt instance, which works because
     * every instance of a field-less record is equal.
     */
    public static final StreamCodec<FriendlyByteBuf, DivinForgeOpenPayload> STREAM_CODEC =
            StreamCodec.unit(new DivinForgeOpenPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
