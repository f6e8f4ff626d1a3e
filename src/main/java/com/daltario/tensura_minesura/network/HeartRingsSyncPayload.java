/*
 * Defines the wire format of the heart ring counts; ModNetworking registers it as client-bound and
 * passes each packet's values to HeartRingsClient.update.
 */
package com.daltario.tensura_minesura.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the blazing and arcane ring counts of one player. */
public record HeartRingsSyncPayload(UUID uuid, int blazingRings, int arcaneRings)
        implements CustomPacketPayload {
    public static final Type<HeartRingsSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "heart_rings_sync"));

    /**
     * VAR_INT encodes counts from 0 to 127 in a single byte, while a negative count takes five
     * bytes; the order uuid, blazing, arcane must stay the same on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HeartRingsSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, HeartRingsSyncPayload::uuid,
                    ByteBufCodecs.VAR_INT, HeartRingsSyncPayload::blazingRings,
                    ByteBufCodecs.VAR_INT, HeartRingsSyncPayload::arcaneRings,
                    HeartRingsSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
