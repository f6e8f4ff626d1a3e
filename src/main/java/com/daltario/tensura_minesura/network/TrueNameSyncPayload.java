/*
 * True name sync packet holding one boolean. Its composite codec writes the boolean as a single
 * byte and turns it back into a record on decode.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** True name payload carrying whether the player is eligible. */
public record TrueNameSyncPayload(boolean eligible) implements CustomPacketPayload {

	/**
	 * Path true_name_sync under the tensura_minesura namespace is the key that tells this record
	 * apart on the wire.
	 */
	public static final Type<TrueNameSyncPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_sync"));

	public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameSyncPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BOOL, TrueNameSyncPayload::eligible, TrueNameSyncPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
