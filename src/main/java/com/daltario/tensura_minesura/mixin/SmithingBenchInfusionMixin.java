package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.SmithingBenchInfusionEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captura o resultado do crafting via Smithing Bench da Tensura, no
 * {@code onTake} do slot anônimo {@code SmithingBenchMenu$1}.
 */
@Mixin(targets = "io.github.manasmods.tensura.menu.SmithingBenchMenu$1", remap = false)
public class SmithingBenchInfusionMixin {

    /**
     * TAIL runs after the slot's own take logic. The target is the anonymous slot by its binary
     * name, so it depends on the result slot staying SmithingBenchMenu$1.
     */
    @Inject(method = "onTake", at = @At("TAIL"), remap = false)
    private void weaver$onSmithed(Player player, ItemStack stack, CallbackInfo ci) {
        SmithingBenchInfusionEvents.onCraft(player, stack);
    }
}
