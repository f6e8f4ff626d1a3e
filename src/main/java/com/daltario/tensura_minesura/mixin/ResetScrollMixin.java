/*
 * Hooks the Tensura reset scroll's full reset for a server player so this mod's progress is wiped
 * with it: the true-name trial flag and the progress kept by three event handlers.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.event.AuraBulwarkHandler;
import com.daltario.tensura_minesura.event.EndlessAppetiteHandler;
import com.daltario.tensura_minesura.event.HeartArtsHandler;
import com.daltario.tensura_minesura.feature.trial.TrueNameTrial;

import io.github.manasmods.tensura.item.misc.ResetScrollItem;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ResetScrollItem.class)
public class ResetScrollMixin {

    /**
     * Injected at TAIL, so these clears run only when resetEverything reaches its end; an
     * exception thrown earlier in the reset skips them.
     */
    @Inject(method = "resetEverything(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"), remap = false)
    private static void tensura_minesura$clearMinesuraProgress(ServerPlayer player, CallbackInfo ci) {
        TrueNameTrial.clearDone(player);
        AuraBulwarkHandler.clearProgress(player);
        EndlessAppetiteHandler.clearProgress(player);
        HeartArtsHandler.clearProgress(player);
    }
}
