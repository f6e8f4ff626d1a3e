/*
 * Empty true name open packet with no fields. The shared INSTANCE is the only value its unit codec
 * produces, and encoding writes no bytes.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameOpenPayload() implements CustomPacketPayload {

	/**
	 * The true_name_open path is the key that tells this packet apart from true_name_start and the
	 * other true name ids.
	 */
	public static final Type<TrueNameOpenPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_open"));

	public static final TrueNameOpenPayload INSTANCE = new TrueNameOpenPayload();

	public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameOpenPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
