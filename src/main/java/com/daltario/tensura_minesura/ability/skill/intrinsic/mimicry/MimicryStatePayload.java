/*
 * Carries one player's disguise to the client: whose it is, whether object form is on, the stored
 * block id and the worn face's UUID as text, with an empty string meaning none.
 * MimicryClientHelper.updateState copies it into the client state.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Disguise state of one player. */
public record MimicryStatePayload(UUID player, boolean objectForm, String objectBlock, String faceUuid)
        implements CustomPacketPayload {

    public static final Type<MimicryStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mimicry_state"));

    public static final StreamCodec<FriendlyByteBuf, MimicryStatePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public MimicryStatePayload decode(FriendlyByteBuf buf) {
                    // Reads the fields in exactly the order encode writes them, and both sides
                    // must use the same caps of 128 and 48. A standard 36-character UUID string
                    // fits within 48.
                    return new MimicryStatePayload(buf.readUUID(), buf.readBoolean(), buf.readUtf(128), buf.readUtf(48));
                }

                @Override
                public void encode(FriendlyByteBuf buf, MimicryStatePayload p) {
                    buf.writeUUID(p.player());
                    buf.writeBoolean(p.objectForm());
                    // writeUtf rejects a block id longer than 128 characters, so a longer stored
                    // id would fail to encode.
                    buf.writeUtf(p.objectBlock(), 128);
                    buf.writeUtf(p.faceUuid(), 48);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
