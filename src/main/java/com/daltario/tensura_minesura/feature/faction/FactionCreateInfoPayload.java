/*
 * Carries the player's coin balance and whether they already lead a faction, encoded in that order
 * by STREAM_CODEC under the id that TYPE names.
 */
package com.daltario.tensura_minesura.feature.faction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Create-faction info: coin balance and whether the player already leads a faction. */
public record FactionCreateInfoPayload(long coins, boolean alreadyLeadsFaction) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FactionCreateInfoPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "faction_create_info"));

    /**
     * The balance is a VarLong, so small non-negative values take only a few bytes. The flag is a
     * single boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, FactionCreateInfoPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, FactionCreateInfoPayload::coins,
            ByteBufCodecs.BOOL, FactionCreateInfoPayload::alreadyLeadsFaction,
            FactionCreateInfoPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
