/*
 * Masks a player's name and nickname in chat lines built by an external chat formatter while
 * MaskOfTheWeaverSkill reports the mask as worn. Pseudo targeting with require = 0 lets loading
 * continue when that formatter is absent or its calls do not match; the redirects are then simply
 * not applied.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.weaver.MaskOfTheWeaverSkill;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.rp.rpessentials.identity.RpEssentialsChatFormatter", remap = false)
public abstract class WeaverMaskRpChatMixin {

    /**
     * Replaces the getName call inside formatChatMessage; unmasked players get their real name
     * back.
     */
    @Redirect(
            method = "formatChatMessage(Lnet/minecraft/server/level/ServerPlayer;Ljava/lang/String;Z)Lnet/minecraft/network/chat/Component;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;getName()Lnet/minecraft/network/chat/Component;"),
            require = 0
    )
    private static Component minesura$maskedGetName(ServerPlayer player) {
        if (MaskOfTheWeaverSkill.isWearingMask(player)) {
            return Component.literal("§5§k??????§r");
        }
        return player.getName();
    }

    @Redirect(
            method = "formatChatMessage(Lnet/minecraft/server/level/ServerPlayer;Ljava/lang/String;Z)Lnet/minecraft/network/chat/Component;",
            at = @At(value = "INVOKE",
                    target = "Lnet/rp/rpessentials/identity/NicknameManager;getNickname(Ljava/util/UUID;)Ljava/lang/String;"),
            require = 0
    )
    private static String minesura$maskedGetNickname(UUID uuid, ServerPlayer player, String rawMessage, boolean global) {
        // The redirect also receives the formatChatMessage arguments, so it masks only when the
        // looked-up UUID is the sender's; other UUIDs keep their nickname.
        if (uuid.equals(player.getUUID()) && MaskOfTheWeaverSkill.isWearingMask(player)) {
            return "§5§k??????§r";
        }
        // Chama o getNickname original por reflexão; null se a chamada falhar.
        try {
            // The nickname manager is reached by class name through reflection; if loading or
            // invoking it fails, null is returned as the nickname.
            Class<?> nickMgr = Class.forName("net.rp.rpessentials.identity.NicknameManager");
            return (String) nickMgr.getMethod("getNickname", UUID.class).invoke(null, uuid);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
