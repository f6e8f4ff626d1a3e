package com.daltario.tensura_minesura.ability.skill.common.flightexhaustion;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: drives the HUD flight exhaustion bar. {@code fraction} is 0..1; {@code locked} means you
 * cannot fly until it regenerates down to the unlock threshold.
 */
public record FlightExhaustionPayload(float fraction, boolean locked) implements CustomPacketPayload {

    /**
     * Packet identifier; it must be the same on the client and the server.
     */
    public static final Type<FlightExhaustionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "flight_exhaustion"));

    /**
     * The field order (float, then boolean) decides the wire layout; encoding, decoding and the
     * constructor argument order must all stay in step.
     */
    public static final StreamCodec<FriendlyByteBuf, FlightExhaustionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, FlightExhaustionPayload::fraction,
            ByteBufCodecs.BOOL, FlightExhaustionPayload::locked,
            FlightExhaustionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
