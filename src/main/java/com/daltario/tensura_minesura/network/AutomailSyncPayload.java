/*
 * Carries one player's automail state from server to client, identified by UUID so the client can
 * track other players as well; ModNetworking hands each packet to AutomailClient.update.
 */
package com.daltario.tensura_minesura.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AutomailSyncPayload(UUID uuid, boolean on, boolean blade)
        implements CustomPacketPayload {
    public static final Type<AutomailSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "automail_sync"));

    /**
     * Fields go on the wire in the order uuid, on, blade and are decoded in that same order;
     * reordering the pairs changes the packet layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AutomailSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, AutomailSyncPayload::uuid,
                    ByteBufCodecs.BOOL, AutomailSyncPayload::on,
                    ByteBufCodecs.BOOL, AutomailSyncPayload::blade,
                    AutomailSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
