/*
 * Carries a chimera player's four selected mutation names and budget from server to client. The
 * codec writes head, body, arms and legs as UTF strings capped at 32 characters, then the budget
 * as a VarInt, and decode reads them back in that same order.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.chimera;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: the player's current mutations and budget, opening the chimera screen. */
public record OpenChimeraGuiPayload(String head, String body, String arms, String legs,
        int budget) implements CustomPacketPayload {
    public static final Type<OpenChimeraGuiPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chimera_open_gui"));

    public static final StreamCodec<FriendlyByteBuf, OpenChimeraGuiPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public OpenChimeraGuiPayload decode(FriendlyByteBuf b) {
                    // The read order must match encode below; swapping fields would assign names
                    // to the wrong slots.
                    return new OpenChimeraGuiPayload(b.readUtf(32), b.readUtf(32), b.readUtf(32),
                            b.readUtf(32), b.readVarInt());
                }

                @Override
                public void encode(FriendlyByteBuf b, OpenChimeraGuiPayload p) {
                    // The longest mutation name, ARMS_HECATONCHEIRES, has 19 characters, under the
                    // 32 cap.
                    b.writeUtf(p.head(), 32);
                    b.writeUtf(p.body(), 32);
                    b.writeUtf(p.arms(), 32);
                    b.writeUtf(p.legs(), 32);
                    b.writeVarInt(p.budget());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
