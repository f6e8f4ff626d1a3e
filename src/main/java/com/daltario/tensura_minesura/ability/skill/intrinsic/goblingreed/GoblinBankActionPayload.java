/*
 * Carries a bank request from client to server as two var-ints, an action code and a coin count,
 * read back in the same order they are written.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: deposit all coins held, or withdraw `count` coins of the given tier. **/
public record GoblinBankActionPayload(int action, int count) implements CustomPacketPayload {
    /** 0 = deposit all, 1..4 = withdraw bronze/silver/gold/stellar. **/
    public static final Type<GoblinBankActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "goblin_bank_action"));
    /**
     * Decode must read action and then count to match encode; count is used only by the withdraw
     * actions and is ignored for deposit.
     */
    public static final StreamCodec<FriendlyByteBuf, GoblinBankActionPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override public GoblinBankActionPayload decode(FriendlyByteBuf b) {
                    return new GoblinBankActionPayload(b.readVarInt(), b.readVarInt());
                }
                @Override public void encode(FriendlyByteBuf b, GoblinBankActionPayload p) {
                    b.writeVarInt(p.action()); b.writeVarInt(p.count());
                }
            };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
