/*
 * True name music packet carrying a single flag named play. The flag is encoded as one boolean
 * byte and rebuilt through the record constructor on decode.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameMusicPayload(boolean play) implements CustomPacketPayload {

	/**
	 * The true_name_music path keeps this packet apart from the other true name packets sharing
	 * this namespace.
	 */
	public static final Type<TrueNameMusicPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_music"));

	public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameMusicPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BOOL, TrueNameMusicPayload::play, TrueNameMusicPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
