/*
 * Cancels a Multilayer Barrier key press when any raid greater daemon is within a configured
 * radius of the user. The hook runs at the head of onPressed, on whichever side calls it.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.feature.raidboss.RaidBossConfig;
import com.daltario.tensura_minesura.feature.raidboss.RaidGreaterDaemonEntity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.extra.MultilayerBarrierSkill;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MultilayerBarrierSkill.class, remap = false)
public class RaidBossBarrierBlockMixin {
    @Inject(method = "onPressed",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void raidboss$blockBarrierUse(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        if (entity == null) return;
        // The search area is the user's bounding box grown by the radius on every axis, so it is a
        // box, not a sphere. With a radius of 16, a 0.6-wide player searches a box 32.6 blocks
        // wide.
        List<RaidGreaterDaemonEntity> boss = entity.level().getEntitiesOfClass(
                RaidGreaterDaemonEntity.class,
                entity.getBoundingBox().inflate(RaidBossConfig.BARRIER_DISABLE_RADIUS.get())
        );
        if (!boss.isEmpty()) ci.cancel();
    }
}
