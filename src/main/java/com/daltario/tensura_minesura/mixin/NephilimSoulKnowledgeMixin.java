/*
 * Gives players who hold the nephilim skill extra mastery each time a skill instance gains mastery
 * points. The hook runs after both overloads of addMasteryPoint. The bonus grows with the player's
 * SE from NephilimSkill and is clamped to the skill's maximum mastery. Non-players and players
 * without the skill are unaffected.
 */
package com.daltario.tensura_minesura.mixin;

import com.daltario.tensura_minesura.ability.skill.unique.nephilim.NephilimSkill;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ManasSkillInstance.class)
public abstract class NephilimSoulKnowledgeMixin {
    private static final ResourceLocation NEPHILIM_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nephilim");
    /**
     * Together with the next two fields, this sets a bonus that rises linearly from 5 at SE 0 to
     * 12 at SE 3000 and stays at 12 above that.
     */
    private static final double BASE_BONUS = 5.0D;
    private static final double MAX_BONUS = 12.0D;
    private static final double SE_AT_CAP = 3000.0D;

    @Inject(method = "addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("TAIL"))
    private void minesura$soulKnowledgeFlat(LivingEntity trainer, CallbackInfo ci) {
        applyBonus(trainer);
    }

    /**
     * The bonus added afterwards is flat and does not depend on the masteryPoint passed in.
     */
    @Inject(method = "addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;D)V", at = @At("TAIL"))
    private void minesura$soulKnowledgeScaled(LivingEntity trainer, double masteryPoint, CallbackInfo ci) {
        applyBonus(trainer);
    }

    private void applyBonus(LivingEntity trainer) {
        if (!(trainer instanceof Player player)) return;
        if (!ModUtil.hasSkill(player, NEPHILIM_ID)) return;
        double se = NephilimSkill.getSE(player);
        // At SE 1500: 5 + 7 * 0.5 = 8.5. At SE 6000: 5 + 14 = 19, capped to 12. Negative SE pulls
        // the bonus below 5.
        double bonus = Math.min(MAX_BONUS, BASE_BONUS + (MAX_BONUS - BASE_BONUS) * (se / SE_AT_CAP));
        // With SE at -2143 or lower, the bonus reaches zero or below and nothing is added.
        if (bonus <= 0) return;
        ManasSkillInstance self = (ManasSkillInstance) (Object) this;
        int cap = self.getMaxMastery();
        // Clamped so mastery never goes above getMaxMastery.
        double newVal = Math.min(cap, self.getMastery() + bonus);
        self.setMastery(newVal);
    }
}
