package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.core.RandomJoinSpawnBridge;
import com.daltario.tensura_minesura.feature.racespawn.RaceSpawnConfig;
import com.daltario.tensura_minesura.feature.racespawn.RaceSpawnEvents;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Escuta a escolha de raça no menu de reencarnação da Tensura
 * ({@code ReincarnationMenu.clickMenuButton}) e decide o spawn do jogador
 * conforme a raça escolhida.
 */
@Mixin(value = ReincarnationMenu.class, remap = false)
public abstract class ReincarnationRaceSelectSpawnMixin {

    /**
     * Só reage aos botões de escolha de raça (ids -1 e -2) quando o clique
     * foi aceito.
     */
    @Inject(method = "clickMenuButton", at = @At("RETURN"))
    private void minesura$onRaceSelected(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Unboxes the callback result; false means the menu rejected the click, so no race was
        // chosen and nothing happens.
        if (!cir.getReturnValue()) return;
        // Any other button id is not a race choice and is ignored.
        if (id != -1 && id != -2) return;
        // Só o lado do servidor interessa.
        if (player.level().isClientSide()) return;

        // Also binds serverPlayer, which the race lookup and both spawn paths need.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // Pega a raça atual do jogador.
        ResourceLocation raceId = RaceAPI.getRaceFrom(serverPlayer).getRace()
                .map(inst -> inst.getRace().getRegistryName())
                .orElse(null);

        // A null race (the player has none) falls to the overworld search, just like a race with
        // no config entry.
        if (raceId != null && RaceSpawnConfig.hasEntry(raceId)) {
            // Raça com entrada na config → spawn configurado pra ela.
            RandomJoinSpawnBridge.cancelSearch(serverPlayer);
            // The pending overworld search is cancelled first so only the configured spawn stays
            // active for this player.
            RaceSpawnEvents.queue(serverPlayer, raceId);
        } else {
            // Raça sem entrada OU race vazia → busca no overworld.
            RandomJoinSpawnBridge.scheduleSearchOnceInOverworld(serverPlayer);
        }
    }
}
