/*
 * Network payload that carries one four-slot selection (head, body, arms, legs) as strings under
 * the chimera_apply payload type. Its stream codec writes and reads those strings in one fixed
 * order.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChimeraApplyPayload(String head, String body, String arms, String legs) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ChimeraApplyPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chimera_apply"));

    public static final StreamCodec<FriendlyByteBuf, ChimeraApplyPayload> STREAM_CODEC =
            new StreamCodec<>() {
                public ChimeraApplyPayload decode(FriendlyByteBuf b) {
                    // Each string is read with a 32-character limit, the same limit encode uses;
                    // both sides must keep the same field order, or the values land in the wrong
                    // slots.
                    return new ChimeraApplyPayload(b.readUtf(32), b.readUtf(32), b.readUtf(32), b.readUtf(32));
                }
                public void encode(FriendlyByteBuf b, ChimeraApplyPayload p) {
                    b.writeUtf(p.head(), 32); b.writeUtf(p.body(), 32);
                    b.writeUtf(p.arms(), 32); b.writeUtf(p.legs(), 32);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
