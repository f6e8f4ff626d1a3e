/*
 * True name submission packet carrying one string. The string is written as length-prefixed UTF-8
 * and read back into a new record.
 */
package com.daltario.tensura_minesura.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrueNameSubmitPayload(String name) implements CustomPacketPayload {

	public static final Type<TrueNameSubmitPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_submit"));

	/**
	 * The UTF-8 string codec has a maximum length, so a longer name fails when encoded rather than
	 * being cut short.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, TrueNameSubmitPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, TrueNameSubmitPayload::name, TrueNameSubmitPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
