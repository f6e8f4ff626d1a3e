/*
 * Raises the aura cost checked by EnergyHelper.isOutOfEnergy by 50% for entities that hold the
 * HEAVENS_FOOL unique skill. It does this by replacing the method's first double argument before
 * the method body runs. Other entities, and the magicule argument, are left as they were.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = EnergyHelper.class, remap = false)
public class HeavensExileCostMixin {
    @ModifyVariable(method = {"isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;DD)Z"},
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static double tensura_minesura$taxAuraCost(double auraCost,
                                                       LivingEntity entity,
                                                       double auraOrEpCost,
                                                       double magiculeCost) {
        // Free or negative costs and a null entity are returned as given.
        if (auraCost <= 0 || entity == null) return auraCost;
        // The skill is looked up by its registry name in the entity's skill storage. An empty
        // Optional means the entity lacks it.
        if (!SkillAPI.getSkillsFrom(entity).getSkill(UniqueSkills.HEAVENS_FOOL.get().getRegistryName()).isPresent()) return auraCost;
        // For example, a cost of 40 becomes 60, so the check can report too little energy where 40
        // would have passed.
        return auraCost * 1.5D;
    }
}
