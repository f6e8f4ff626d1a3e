/*
 * Empty true name start packet with no fields. The unit codec writes nothing and decodes to the
 * shared INSTANCE.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameStartPayload() implements CustomPacketPayload {

	/**
	 * The true_name_start path is the key that tells this packet apart from true_name_open and the
	 * other true name ids.
	 */
	public static final Type<TrueNameStartPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_start"));

	public static final TrueNameStartPayload INSTANCE = new TrueNameStartPayload();

	public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameStartPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
