package com.daltario.tensura_minesura.feature.relic;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Legendary relic effects. onActivate/onDeactivate here only handle attribute
 * and stat modifications; on-hit and per-tick behavior lives in
 * LegendaryRelicEvents, gated on UtilityRelicState.getTier().
 */

public final class LegendaryRelicPool {

    private LegendaryRelicPool() {}

    /**
     * Yields tensura_minesura:legendary_<path>. LegendaryRelicEvents spells out the same full
     * paths for the Goblin Dagger modifiers.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_" + path);
    }

    /**
     * RelicCommand passes positions in this list to withEffects, so inserting or reordering
     * entries changes which effect an index names. The id strings must equal those passed to
     * UtilityRelicState.getTier in LegendaryRelicEvents.
     */
    public static final List<SpecialRelicEffect> POOL = List.of(

        // ---- Antiheal - no activation hooks here.
        new SpecialRelicEffect("antiheal",
            "Applies Antiheal on hit taken: reduces the wearer's incoming healing by 50%.",
            entity -> {}, entity -> {}),

        // ---- Healing Factor - +20% healing received, 30% Antiheal resistance.
        new SpecialRelicEffect("healing_factor",
            "Increases all HP regen effectiveness by 20% and reduces Antiheal effects on you by 30%.",
            entity -> {
                // Absolute settings, not increments: 10 healing becomes 12, and deactivation
                // writes back the neutral 1.0 and 0.
                RelicEffects.setHealReceivedMultiplier(entity, 1.2f);
                RelicEffects.setAntihealResistance(entity, 0.30f);
            },
            entity -> {
                RelicEffects.setHealReceivedMultiplier(entity, 1.0f);
                RelicEffects.setAntihealResistance(entity, 0f);
            }),

        // ---- Vessel of Souls - +30% Max Spiritual HP.
        new SpecialRelicEffect("vessel_of_souls",
            "+30% Max Spiritual HP.",
            entity -> RelicEffects.addModifier(entity,
                TensuraAttributes.MAX_SPIRITUAL_HEALTH,
                id("vessel_shp"), 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            entity -> RelicEffects.removeModifier(entity,
                TensuraAttributes.MAX_SPIRITUAL_HEALTH, id("vessel_shp"))),

        // ---- Thunderstrike Echo - see LegendaryRelicEvents.onThunderstrikeEcho.
        new SpecialRelicEffect("thunderstrike_echo",
            "Every melee hit you deal calls down a bonus Lightning Lance-type strike for the same amount of damage.",
            entity -> {}, entity -> {}),

        // ---- Purple Flame - applied on hit in LegendaryRelicEvents.onPurpleFlame.
        new SpecialRelicEffect("purple_flame",
            "Every melee hit you deal sets the target ablaze with Purple Flame: burns 2.5% of their Max Spiritual HP per second and halves their Spiritual HP regen for 10s.",
            entity -> {}, entity -> {}),

        // ---- Mana Burn - drain handled in LegendaryRelicEvents.onManaBurn via EnergyHelper.
        new SpecialRelicEffect("mana_burn",
            "Every magic hit you deal also drains 3% of the target's current Aura and Magicule, straight into your own.",
            entity -> {}, entity -> {}),

        // ---- Soul Mastery - while at full HP, healing is redirected into Spiritual HP
        // - see LegendaryRelicEvents.onSoulMastery.
        new SpecialRelicEffect("soul_mastery",
            "While your HP is full, natural HP regeneration heals your Spiritual HP instead.",
            entity -> {}, entity -> {}),

        // ---- Focused Mind - -30% Cast Time.
        new SpecialRelicEffect("focused_mind",
            "-30% Cast Time.",
            entity -> RelicEffects.addModifier(entity,
                TensuraAttributes.CHANT_SPEED, id("focused_mind"),
                0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            entity -> RelicEffects.removeModifier(entity,
                TensuraAttributes.CHANT_SPEED, id("focused_mind"))),

        // ---- Goblin Dagger Guillotine - +100% Attack Speed, -50% weapon
        // damage; suppressed while Ogre Guillotine is active, see
        // LegendaryRelicEvents.onGoblinDaggerTick.
        new SpecialRelicEffect("goblin_dagger_guillotine",
            "Doubles Attack Speed, halves weapon damage. "
          + "Suppressed while Ogre-Sword Guillotine is active (mutually exclusive archetypes) -- see LegendaryRelicEvents.",
            entity -> {
                // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + amount, so attack speed 4
                // becomes 8 and attack damage 10 becomes 5.
                RelicEffects.addModifier(entity, Attributes.ATTACK_SPEED, id("goblin_dagger_speed"),
                    1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                RelicEffects.addModifier(entity, Attributes.ATTACK_DAMAGE, id("goblin_dagger_damage"),
                    -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            },
            entity -> {
                // Removes by the same ids used on activation and by onGoblinDaggerTick.
                RelicEffects.removeModifier(entity, Attributes.ATTACK_SPEED, id("goblin_dagger_speed"));
                RelicEffects.removeModifier(entity, Attributes.ATTACK_DAMAGE, id("goblin_dagger_damage"));
            }),

        // ---- Aggressive Defense - stacking and damage reduction live in
        // LegendaryRelicEvents.onAggressiveDefenseGain/onAggressiveDefenseReduction.
        new SpecialRelicEffect("aggressive_defense",
            "Melee hits you deal grant a stack (max 20) of Aggressive Defense: "
          + "+2% damage reduction, +1% Attack Speed per stack, refreshing a 5s duration.",
            entity -> {},
            entity -> {})
    );
}
