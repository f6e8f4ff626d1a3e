/*
 * Carries the banked value from server to client as one full 8-byte long, matching the long
 * balance; the skill sends it on a key press and after each bank action.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: open the bank screen with the player's current value. **/
public record OpenGoblinBankPayload(long value) implements CustomPacketPayload {
    public static final Type<OpenGoblinBankPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "goblin_bank_open"));
    /**
     * Encode and decode each handle only the one long, so their order cannot drift apart.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenGoblinBankPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override public OpenGoblinBankPayload decode(FriendlyByteBuf b) {
                    return new OpenGoblinBankPayload(b.readLong());
                }
                @Override public void encode(FriendlyByteBuf b, OpenGoblinBankPayload p) {
                    b.writeLong(p.value());
                }
            };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
