/*
 * Empty nobility request packet with no fields, so the shared INSTANCE stands for every request.
 * Its unit codec writes no bytes, and decoding hands back that same INSTANCE.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NobilityRequestPayload() implements CustomPacketPayload {

	/**
	 * This namespace and path form the key that tells this packet apart on the wire from the other
	 * packets in this package.
	 */
	public static final Type<NobilityRequestPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nobility_request"));

	public static final NobilityRequestPayload INSTANCE = new NobilityRequestPayload();

	public static final StreamCodec<RegistryFriendlyByteBuf, NobilityRequestPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
