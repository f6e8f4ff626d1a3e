/*
 * Carries the Aura Bulwark barrier points from server to client; ModNetworking sends it through
 * sendBarrier and hands the value to AuraBulwarkClient.update.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AuraBulwarkSyncPayload(float points) implements CustomPacketPayload {

    public static final Type<AuraBulwarkSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "aura_bulwark_sync"));

    /**
     * The packet body is exactly one float, read back through the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AuraBulwarkSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, AuraBulwarkSyncPayload::points,
            AuraBulwarkSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
