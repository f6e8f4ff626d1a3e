/*
 * Nobility sync packet whose five fields travel in their declared order through one composite
 * codec. Decoding reads them back in that order and rebuilds the record through its canonical
 * constructor.
 */
package com.daltario.tensura_minesura.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Nobility payload carrying the kingdom name, the player's own title, the list of title names and two parallel
 * lists of member titles and member names.
 */
public record NobilitySyncPayload(
		String kingdomName,
		String ownTitle,
		List<String> titleNames,
		List<String> memberTitles,
		List<String> memberNames
) implements CustomPacketPayload {

	public static final Type<NobilitySyncPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nobility_sync"));

	/**
	 * Each string is length-prefixed UTF-8, and each list is a count followed by its strings. So
	 * kingdom "A", title "B", titles ["x"] and two empty member lists are written as A, B, 1, x,
	 * 0, 0. The two member lists are encoded separately, so nothing here keeps their lengths
	 * equal.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, NobilitySyncPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, NobilitySyncPayload::kingdomName,
					ByteBufCodecs.STRING_UTF8, NobilitySyncPayload::ownTitle,
					ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), NobilitySyncPayload::titleNames,
					ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), NobilitySyncPayload::memberTitles,
					ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), NobilitySyncPayload::memberNames,
					NobilitySyncPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
