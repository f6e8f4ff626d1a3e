/*
 * Replaces a player's name in the TAB list with a glitched one while that player wears the Weaver
 * mask, matching the list entry to a loaded player by profile UUID.
 */
package com.daltario.tensura_minesura.mixin.client;

import com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Glitches the display name shown in the TAB player list of anyone wearing the Mask of the
 * Weaver.
 */
@Mixin(PlayerTabOverlay.class)
public abstract class WeaverMaskTabOverlayMixin {

    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void minesura$maskedTabName(PlayerInfo playerInfo, CallbackInfoReturnable<Component> cir) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Entries for players not loaded in the client's level give null here, so their name stays
        // the vanilla one; the mask state can only be read from a loaded player.
        Player player = mc.level.getPlayerByUUID(playerInfo.getProfile().getId());
        if (player == null || !MaskOfTheWeaverSkill.isWearingMask(player)) return;
        cir.setReturnValue(MaskOfTheWeaverSkill.glitchedName(player));
    }
}
