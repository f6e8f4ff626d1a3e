/*
 * FacePickerScreen sends this to the server to name the chosen target by UUID, along with the
 * profile name shown on its button.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client picker → server: steal the face of an online player. */
public record StealFacePayload(UUID target, String name) implements CustomPacketPayload {

    public static final Type<StealFacePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimicry_steal_face"));

    public static final StreamCodec<FriendlyByteBuf, StealFacePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public StealFacePayload decode(FriendlyByteBuf buf) {
                    // Field order and the 48-character name cap must match encode: writeUtf
                    // rejects a longer name on send, and readUtf refuses one beyond the cap on
                    // receipt.
                    return new StealFacePayload(buf.readUUID(), buf.readUtf(48));
                }

                @Override
                public void encode(FriendlyByteBuf buf, StealFacePayload p) {
                    buf.writeUUID(p.target());
                    buf.writeUtf(p.name(), 48);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
