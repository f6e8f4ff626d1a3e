/*
 * Carries one player's UUID and pregnancy level from server to clients, built by
 * MpregState.broadcast.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: syncs a player's pregnancy level to clients. */
public record MpregSyncPayload(UUID player, int level) implements CustomPacketPayload {
    /**
     * The identifier both sides use to match this payload type.
     */
    public static final Type<MpregSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mpreg_sync"));
    /**
     * Writes the UUID and then the level as a VarInt, and reads them back in the same order, which
     * both sides must keep.
     */
    public static final StreamCodec<FriendlyByteBuf, MpregSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUUID(p.player); buf.writeVarInt(p.level); },
            buf -> new MpregSyncPayload(buf.readUUID(), buf.readVarInt())
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
