/*
 * Reroll sync packet that sends two ints through a composite codec, used first and max second.
 * Decoding reads them in that same order.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Reroll payload carrying how many rerolls were used and the maximum allowed. */
public record RerollSyncPayload(int used, int max) implements CustomPacketPayload {

	public static final Type<RerollSyncPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "reroll_sync"));

	/**
	 * VAR_INT takes one byte for each value from 0 to 127, so used 2 and max 5 fit in two bytes. A
	 * negative count would take five bytes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RerollSyncPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, RerollSyncPayload::used,
					ByteBufCodecs.VAR_INT, RerollSyncPayload::max,
					RerollSyncPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
