package com.daltario.tensura_minesura.ability.skill.intrinsic.bloodfrenzy;

import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Applies the Blood Frenzy scaling:
 *  - Outgoing damage is multiplied by (1 + damage boost).
 *  - The player heals a fraction of the damage they deal (capped by missing HP).
 */
public class BloodFrenzyEvents {

    private static final ResourceLocation SKILL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "blood_frenzy");


    /**
     * Runs before armour and other reductions, so the boost scales the raw hit. Example: level 5
     * gives a boost of 0.10, so 8 damage becomes 8.8.
     */
    @SubscribeEvent
    public void onDamage(LivingIncomingDamageEvent event) {
        // Server-side only.
        if (event.getEntity().level().isClientSide()) return;
        // getEntity() is the entity that caused the damage, so a player's projectiles are boosted
        // too.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;

        ModUtil.getInstance(attacker, SKILL_ID).ifPresent(instance -> {
        int level = BloodFrenzySkill.levelOf(instance, attacker);
        if (level <= 0) return;

        float boosted = event.getAmount() * (1.0f + BloodFrenzySkill.damageBoostOf(level));
        event.setAmount(boosted);
        }); // end ModUtil.getInstance
    }

    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        // Server-side only.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;

        ModUtil.getInstance(attacker, SKILL_ID).ifPresent(instance -> {
        int level = BloodFrenzySkill.levelOf(instance, attacker);
        if (level <= 0) return;

        // Lifesteal: fraction of the damage actually dealt is returned as healing.
        float lifesteal = event.getNewDamage() * BloodFrenzySkill.lifestealOf(level);
        BloodFrenzySkill.applyLifesteal(attacker, lifesteal);
        }); // end ModUtil.getInstance
    }
}
