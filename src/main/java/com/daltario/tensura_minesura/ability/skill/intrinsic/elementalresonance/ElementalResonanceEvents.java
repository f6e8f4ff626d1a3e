/*
 * Event handler that raises incoming elemental damage by DAMAGE_MULT when the attacker has the
 * elemental_resonance skill. It runs only on the server and reads the skill from the attacker
 * through ModUtil.getInstance.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.elementalresonance;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class ElementalResonanceEvents {
    /**
     * Id looked up on the attacker; only a skill under this id triggers the bonus.
     */
    private static final ResourceLocation SKILL_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "elemental_resonance");
    /**
     * Multiplier on the damage amount. Example: 10 elemental damage becomes 13.
     */
    public static final float DAMAGE_MULT = 1.3f;

    @SubscribeEvent
    public void onElementalDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // getEntity is the causing entity, such as a projectile's owner; null or non-living causes
        // get no bonus.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (!isElemental(event.getSource())) return;
        // Only the attacker's skill counts; the victim's skills play no part here.
        ModUtil.getInstance(attacker, SKILL_ID).ifPresent(instance -> {
            event.setAmount(event.getAmount() * DAMAGE_MULT);
        });
    }

    private static boolean isElemental(DamageSource src) {
        // The damage counts as elemental if it matches any one of these ten damage types.
        return src.is(TensuraDamageTypes.WATER_ELEMENTAL)
            || src.is(TensuraDamageTypes.FIRE_ELEMENTAL)
            || src.is(TensuraDamageTypes.EARTH_ELEMENTAL)
            || src.is(TensuraDamageTypes.WIND_ELEMENTAL)
            || src.is(TensuraDamageTypes.LIGHT_ELEMENTAL)
            || src.is(TensuraDamageTypes.DARKNESS_ELEMENTAL)
            || src.is(TensuraDamageTypes.SPACE_ELEMENTAL)
            || src.is(TensuraDamageTypes.ICE_ELEMENTAL)
            || src.is(TensuraDamageTypes.LIGHTNING_ELEMENTAL)
            || src.is(TensuraDamageTypes.GRAVITY_ELEMENTAL);
    }
}
