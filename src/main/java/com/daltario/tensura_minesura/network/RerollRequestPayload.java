/*
 * Empty reroll request packet with no fields, so the shared INSTANCE serves for every request. Its
 * unit codec writes no bytes, and decoding returns that INSTANCE.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RerollRequestPayload() implements CustomPacketPayload {

	/**
	 * The reroll_request path keeps this packet distinct from reroll_sync and the other ids in
	 * this namespace.
	 */
	public static final Type<RerollRequestPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "reroll_request"));

	public static final RerollRequestPayload INSTANCE = new RerollRequestPayload();

	public static final StreamCodec<RegistryFriendlyByteBuf, RerollRequestPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
