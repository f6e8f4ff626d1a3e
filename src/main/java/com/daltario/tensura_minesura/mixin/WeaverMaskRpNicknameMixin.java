/*
 * Replaces the display name and nametag that the external nickname manager builds for a player
 * while the Weaver mask is worn. Both injections run at HEAD and cancel with a new value; Pseudo
 * with require = 0 lets loading continue if the target is missing.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.rp.rpessentials.identity.NicknameManager", remap = false)
public abstract class WeaverMaskRpNicknameMixin {

    @Inject(method = "getDisplayName", at = @At("HEAD"), cancellable = true, require = 0)
    private static void minesura$maskedDisplayName(ServerPlayer player, CallbackInfoReturnable<String> cir) {
        if (MaskOfTheWeaverSkill.isWearingMask(player)) {
            cir.setReturnValue("§5§k??????§r");
        }
    }

    /**
     * The nametag gets a Component from glitchedName instead of the fixed masked string used for
     * display names.
     */
    @Inject(method = "getNametagDisplay", at = @At("HEAD"), cancellable = true, require = 0)
    private static void minesura$maskedNametag(ServerPlayer player, CallbackInfoReturnable<Component> cir) {
        if (MaskOfTheWeaverSkill.isWearingMask(player)) {
            cir.setReturnValue(MaskOfTheWeaverSkill.glitchedName(player));
        }
    }
}
