/*
 * A network payload carrying the values the Feast screen displays: the fed amount, the maximum
 * fed, and a race name.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.feast;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Abre a tela do Feast com fed/max/race. */
public record OpenFeastScreenPayload(double fed, double maxFed, String race) implements CustomPacketPayload {
    /**
     * The id under which this payload type is registered and matched.
     */
    public static final Type<OpenFeastScreenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "feast_open"));

    /**
     * Two doubles are written, then a UTF string. Decode must read them back in that exact order.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenFeastScreenPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public OpenFeastScreenPayload decode(FriendlyByteBuf b) {
            // Arguments follow the write order: fed, maxFed, race.
            return new OpenFeastScreenPayload(b.readDouble(), b.readDouble(), b.readUtf());
        }

        @Override
        public void encode(FriendlyByteBuf b, OpenFeastScreenPayload p) {
            b.writeDouble(p.fed);
            b.writeDouble(p.maxFed);
            b.writeUtf(p.race);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
