/*
 * Scales the damage a living attacker deals according to its draconic awakening state, on the
 * server only. An awakened attacker's damage is multiplied by DAMAGE_MULT. Otherwise, if the
 * attacker holds the skill instance and it is recoiling, damage is multiplied by
 * RECOIL_DAMAGE_MULT.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.draconicawakening;

import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class DraconicAwakeningEvents {
    private static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "draconic_awakening");

    @SubscribeEvent
    public void onDamageDealt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }

        if (DraconicAwakeningSkill.isAwakened(attacker)) {
            event.setAmount(event.getAmount() * DraconicAwakeningSkill.DAMAGE_MULT);
            // Returning here keeps the recoil multiplier from stacking with the awakened one.
            return;
        }

        // Weakened damage during the recoil after awakening
        ModUtil.getInstance(attacker, SKILL_ID).ifPresent(instance -> {
            if (DraconicAwakeningSkill.isRecoiling(instance, attacker)) {
                event.setAmount(event.getAmount() * DraconicAwakeningSkill.RECOIL_DAMAGE_MULT);
            }
        });
    }
}
