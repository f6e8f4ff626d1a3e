package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.extra.AuraBulwarkSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.extra.MultilayerBarrierSkill;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ao usar o Multilayer Barrier sem estar agachado, o Aura Bulwark activo e
 * quebrado. O comportamento original do Multilayer Barrier continua.
 */
@Mixin(value = MultilayerBarrierSkill.class, remap = false)
public class MultilayerBarrierExclusiveMixin {

    /**
     * Not cancellable. The barrier's own onPressed still runs after this.
     */
    @Inject(method = "onPressed",
            at = @At("HEAD"), remap = false)
    private void minesura$dropAuraBulwark(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        // Only the server breaks the bulwark, so client and server cannot each act on it.
        if (entity == null || entity.level().isClientSide()) return;
        // Agachado: o bulwark fica intacto.
        if (entity.isShiftKeyDown()) return;
        AuraBulwarkSkill.breakBulwark(entity);
    }
}
