/*
 * On the client, shows a player with another player's skin while MimicryClientState holds a face
 * UUID for them. The hook reads the state keyed by the player's own UUID. It parses the stored
 * UUID and looks that player up in the connection's player list. It returns the looked-up skin
 * instead of running the method.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.mimicry.MimicryClientState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class MimicryPlayerSkinMixin {

    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void tensura_minesura$stolenSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        AbstractClientPlayer self = (AbstractClientPlayer) (Object) this;
        MimicryClientState.State st = MimicryClientState.get(self.getUUID());
        // With no state or an empty face UUID, the player keeps their own skin.
        if (st == null || st.faceUuid().isEmpty()) return;
        try {
            // UUID.fromString throws on malformed text. The catch below turns that into falling
            // back to the normal skin.
            UUID target = UUID.fromString(st.faceUuid());
            ClientPacketListener conn = Minecraft.getInstance().getConnection();
            if (conn != null) {
                PlayerInfo info = conn.getPlayerInfo(target);
                // If the target is not in the connection's player list, the player keeps their own
                // skin.
                if (info != null) cir.setReturnValue(info.getSkin());
            }
        } catch (Exception ignored) {}
    }
}
