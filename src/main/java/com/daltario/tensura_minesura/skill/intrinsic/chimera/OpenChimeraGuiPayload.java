/*
 * Server-to-client packet holding the four selected mutation names and the body-point budget used
 * to open the chimera screen. The codec writes the four names as UTF strings capped at 32
 * characters and then writes the budget as a varint. Decoding reads them back in the same order.
 * The longest constant name, ARMS_HECATONCHEIRES, is 19 characters, so it fits within the cap.
 */
package com.daltario.tensura_minesura.skill.intrinsic.chimera;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S→C: open the Chimera screen with the player's current chosen parts + budget. */
public record OpenChimeraGuiPayload(String head, String body, String arms, String legs, int budget) implements CustomPacketPayload {

    public static final Type<OpenChimeraGuiPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "chimera_open_gui"));

    /**
     * encode and decode must keep the same field order and the same 32-character limit, or the
     * client will misread the fields.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenChimeraGuiPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public OpenChimeraGuiPayload decode(FriendlyByteBuf buf) {
                    return new OpenChimeraGuiPayload(buf.readUtf(32), buf.readUtf(32),
                            buf.readUtf(32), buf.readUtf(32), buf.readVarInt());
                }

                @Override
                public void encode(FriendlyByteBuf buf, OpenChimeraGuiPayload p) {
                    buf.writeUtf(p.head(), 32);
                    buf.writeUtf(p.body(), 32);
                    buf.writeUtf(p.arms(), 32);
                    buf.writeUtf(p.legs(), 32);
                    buf.writeVarInt(p.budget());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
