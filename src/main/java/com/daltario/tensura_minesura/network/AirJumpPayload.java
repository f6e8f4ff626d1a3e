/*
 * Defines the empty air-jump packet and how it travels; ModNetworking passes each one to the air
 * jump and ace jump handlers on the server.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server: the player pressed jump while airborne (air jump / ace jump). */
public record AirJumpPayload() implements CustomPacketPayload {

    public static final Type<AirJumpPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "air_jump"));
    public static final AirJumpPayload INSTANCE = new AirJumpPayload();
    /**
     * The unit codec writes no bytes and decodes every packet to the shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AirJumpPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
