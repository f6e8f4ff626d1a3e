/*
 * Builds a fixed list of relic effects, each with a key, a category, three tier tooltip lines, an
 * apply action taking an entity and a tier, and a remove action. The tier indexes three-element
 * arrays, so it must be 0, 1 or 2. Apply actions write per-element damage multipliers, a
 * damage-taken multiplier and a fall-immunity flag through RelicEffects, add attribute modifiers,
 * or set flight multipliers through FlightExhaustionEvents for players. Each remove action writes
 * the neutral value (1.0 or false) or removes the modifier with the same id that apply added,
 * rather than restoring an earlier value. Across all effects, higher tiers keep or raise the bonus
 * and shrink the drawback.
 */
package com.daltario.tensura_minesura.feature.relic;

import com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionEvents;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Static holder only: the private constructor blocks instances, and callers use POOL and
 * isSimplySwordsWeapon directly.
 */
public final class UtilityRelicPool {

    private UtilityRelicPool() {}

    /**
     * Builds attribute modifier ids in the mod namespace with a "utility_relic_" prefix, so
     * id("colossus_size") becomes tensura_minesura:utility_relic_colossus_size; apply and remove
     * must pass the same path so removal finds the modifier that apply added.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "utility_relic_" + path);
    }

    /**
     * Each row holds tiers 0 to 2, read as fractions: BOOST and NERF feed elementPair, ARROW_*
     * feed Piercing Volley and SPELL_* feed Runeforged Grip.
     */
    private static final float[] BOOST = {0.15f, 0.20f, 0.30f};
    private static final float[] NERF  = {0.35f, 0.50f, 0.70f};
    private static final float[] ARROW_BOOST = {0.25f, 0.35f, 0.60f};
    private static final float[] ARROW_NERF  = {0.20f, 0.30f, 0.45f};
    private static final float[] SPELL_BOOST = {0.20f, 0.30f, 1.00f};
    private static final float[] SPELL_NERF  = {0.10f, 0.15f, 0.20f};

    /**
     * Makes one DMG effect that raises one element and lowers another, deriving the key and all
     * three tooltips from the shared BOOST and NERF rows.
     */
    private static UtilityRelicEffect elementPair(String name, RelicEffects.Element boostElem, RelicEffects.Element nerfElem) {
        String[] lines = new String[3];
        for (int t = 0; t < 3; t++) {
            // Math.round turns the float fraction into a whole percent, and name() prints the enum
            // constant as written; tier 1 of Ember Core reads "Ember Core: +20% FIRE dmg, -50% ICE
            // dmg".
            lines[t] = name + ": +" + Math.round(BOOST[t] * 100) + "% " + boostElem.name()
                    + " dmg, -" + Math.round(NERF[t] * 100) + "% " + nerfElem.name() + " dmg";
        }
        // The key drops apostrophes and turns spaces into underscores after lowercasing, so
        // "Stormcaller's Coil" becomes "stormcallers_coil".
        return new UtilityRelicEffect(
                name.toLowerCase().replace("'", "").replace(" ", "_"),
                UtilityRelicEffect.Category.DMG, lines,
                (entity, tier) -> {
                    // The boost multiplier is 1 plus the fraction and the nerf is 1 minus it; at
                    // tier 2 the raised element gets 1.30 and the lowered one 0.30.
                    RelicEffects.setElementMultiplier(entity, boostElem, 1.0f + BOOST[tier]);
                    RelicEffects.setElementMultiplier(entity, nerfElem, 1.0f - NERF[tier]);
                },
                (entity) -> {
                    // Both elements go back to 1.0 no matter what they held before apply, so any
                    // other effect that set the same element also loses its value.
                    RelicEffects.setElementMultiplier(entity, boostElem, 1.0f);
                    RelicEffects.setElementMultiplier(entity, nerfElem, 1.0f);
                }
        );
    }

    /**
     * Immutable list in declaration order: ten element pairs, two weapon-type pairs, then UTILITY
     * and FLIGHT effects; its order and size are fixed at class load.
     */
    public static final List<UtilityRelicEffect> POOL = List.of(
            elementPair("Ember Core", RelicEffects.Element.FIRE, RelicEffects.Element.ICE),
            elementPair("Frostbound Heart", RelicEffects.Element.ICE, RelicEffects.Element.FIRE),
            elementPair("Stormcaller's Coil", RelicEffects.Element.LIGHTNING, RelicEffects.Element.WATER),
            elementPair("Tidebreaker", RelicEffects.Element.WATER, RelicEffects.Element.LIGHTNING),
            elementPair("Verdant Fang", RelicEffects.Element.WIND, RelicEffects.Element.EARTH),
            elementPair("Stoneheart", RelicEffects.Element.EARTH, RelicEffects.Element.WIND),
            elementPair("Radiant Edge", RelicEffects.Element.LIGHT, RelicEffects.Element.DARK),
            elementPair("Umbral Fang", RelicEffects.Element.DARK, RelicEffects.Element.LIGHT),
            elementPair("Physical Prowess", RelicEffects.Element.PHYSICAL, RelicEffects.Element.MAGIC),
            elementPair("Arcane Focus", RelicEffects.Element.MAGIC, RelicEffects.Element.PHYSICAL),
            new UtilityRelicEffect("piercing_volley", UtilityRelicEffect.Category.DMG,
                    new String[]{
                            "Piercing Volley: +" + Math.round(ARROW_BOOST[0] * 100) + "% Arrow dmg, -" + Math.round(ARROW_NERF[0] * 100) + "% melee dmg",
                            "Piercing Volley: +" + Math.round(ARROW_BOOST[1] * 100) + "% Arrow dmg, -" + Math.round(ARROW_NERF[1] * 100) + "% melee dmg",
                            "Piercing Volley: +" + Math.round(ARROW_BOOST[2] * 100) + "% Arrow dmg, -" + Math.round(ARROW_NERF[2] * 100) + "% melee dmg"
                    },
                    (entity, tier) -> {
                        // Unlike the element pairs, the penalty lands on the PHYSICAL element,
                        // which the tooltip calls melee damage; tier 0 gives ARROW 1.25 and
                        // PHYSICAL 0.80.
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.ARROW, 1.0f + ARROW_BOOST[tier]);
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.PHYSICAL, 1.0f - ARROW_NERF[tier]);
                    },
                    (entity) -> {
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.ARROW, 1.0f);
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.PHYSICAL, 1.0f);
                    }
            ),
            new UtilityRelicEffect("runeforged_grip", UtilityRelicEffect.Category.DMG,
                    new String[]{
                            "Runeforged Grip: +" + Math.round(SPELL_BOOST[0] * 100) + "% dmg with Simply Swords weapons, -" + Math.round(SPELL_NERF[0] * 100) + "% dmg with everything else",
                            "Runeforged Grip: +" + Math.round(SPELL_BOOST[1] * 100) + "% dmg with Simply Swords weapons, -" + Math.round(SPELL_NERF[1] * 100) + "% dmg with everything else",
                            "Runeforged Grip: +" + Math.round(SPELL_BOOST[2] * 100) + "% dmg with Simply Swords weapons, -" + Math.round(SPELL_NERF[2] * 100) + "% dmg with everything else"
                    },
                    (entity, tier) -> {
                        // The boost goes to the SIMPLYSWORDS_SPELL element and the penalty to
                        // NON_SIMPLYSWORDS; at tier 2 the boost multiplier is 2.0 against 0.80 for
                        // the rest.
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.SIMPLYSWORDS_SPELL, 1.0f + SPELL_BOOST[tier]);
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.NON_SIMPLYSWORDS, 1.0f - SPELL_NERF[tier]);
                    },
                    (entity) -> {
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.SIMPLYSWORDS_SPELL, 1.0f);
                        RelicEffects.setElementMultiplier(entity, RelicEffects.Element.NON_SIMPLYSWORDS, 1.0f);
                    }
            ),
            // ── UTILITY ──────────────────────────────────────────────────────
            new UtilityRelicEffect("shrinking_charm", UtilityRelicEffect.Category.UTILITY,
                    new String[]{
                            "Shrinking Charm: sets your size to 1.7 blocks tall, +60% dmg taken",
                            "Shrinking Charm: sets your size to 1.7 blocks tall, +38% dmg taken",
                            "Shrinking Charm: sets your size to 1.7 blocks tall, +18% dmg taken"
                    },
                    (entity, tier) -> {
                        // The drawback shrinks with tier: the damage-taken multiplier is 1.60 at
                        // tier 0 and 1.18 at tier 2, while the size change stays the same at every
                        // tier.
                        double[] dmgTaken = {0.60, 0.38, 0.18};
                        // scale offset relative to a 1.8 block base height
                        RelicEffects.addModifier(entity, Attributes.SCALE,
                                id("shrinking_charm_size"), -0.0556, AttributeModifier.Operation.ADD_VALUE);
                        // Ironclad Stance writes this same damage-taken multiplier, so the later
                        // apply wins and either remove resets it to 1.0.
                        RelicEffects.setDamageTakenMultiplier(entity, 1.0f + (float) dmgTaken[tier]);
                    },
                    (entity) -> {
                        // Remove uses the same id path as apply; a different path would leave the
                        // size modifier attached.
                        RelicEffects.removeModifier(entity, Attributes.SCALE,
                                id("shrinking_charm_size"));
                        RelicEffects.setDamageTakenMultiplier(entity, 1.0f);
                    }
            ),

            new UtilityRelicEffect("colossus_band", UtilityRelicEffect.Category.UTILITY,
                    new String[]{
                            "Colossus Band: sets your size to 2.2 blocks tall, +5% and +50 max health, -20% move speed",
                            "Colossus Band: sets your size to 2.2 blocks tall, +10% and +75 max health, -13% move speed",
                            "Colossus Band: sets your size to 2.2 blocks tall, +18% and +100 max health, -7% move speed"
                    },
                    (entity, tier) -> {
                        // The three rows share the tier index; at tier 0 the flat health is 50,
                        // the percent is 5% and speed drops by 20%.
                        float[] hpPct = {0.05f, 0.10f, 0.18f};
                        float[] hpFlat = {50f, 75f, 100f};
                        float[] spd = {-0.20f, -0.13f, -0.07f};
                        // scale offset relative to a 1.8 block base height
                        RelicEffects.addModifier(entity, Attributes.SCALE,
                                id("colossus_size"), 0.2222, AttributeModifier.Operation.ADD_VALUE);
                        // Attribute math adds ADD_VALUE amounts before ADD_MULTIPLIED_TOTAL ones,
                        // so at tier 0 a base of 20 health becomes (20 + 50) × 1.05 = 73.5.
                        RelicEffects.addModifier(entity, Attributes.MAX_HEALTH,
                                id("colossus_hp"), hpPct[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                        RelicEffects.addModifier(entity, Attributes.MAX_HEALTH,
                                id("colossus_hp_flat"), hpFlat[tier], AttributeModifier.Operation.ADD_VALUE);
                        RelicEffects.addModifier(entity, Attributes.MOVEMENT_SPEED,
                                id("colossus_speed"), spd[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    },
                    (entity) -> {
                        // All four modifiers are removed by the ids used in apply; a modifier
                        // added in apply but left out here would stay on the entity.
                        RelicEffects.removeModifier(entity, Attributes.SCALE, id("colossus_size"));
                        RelicEffects.removeModifier(entity, Attributes.MAX_HEALTH, id("colossus_hp"));
                        RelicEffects.removeModifier(entity, Attributes.MAX_HEALTH, id("colossus_hp_flat"));
                        RelicEffects.removeModifier(entity, Attributes.MOVEMENT_SPEED, id("colossus_speed"));
                    }
            ),

            new UtilityRelicEffect("ironclad_stance", UtilityRelicEffect.Category.UTILITY,
                    new String[]{
                            "Ironclad Stance: -15% damage taken, -20% move speed",
                            "Ironclad Stance: -25% damage taken, -13% move speed",
                            "Ironclad Stance: -40% damage taken, -7% move speed"
                    },
                    (entity, tier) -> {
                        // These values are the damage-taken multiplier itself rather than a
                        // fraction to add, so 0.85 means 15% less damage at tier 0 and 0.60 means
                        // 40% less at tier 2.
                        float[] negation = {0.85f, 0.75f, 0.60f};
                        float[] spd = {-0.20f, -0.13f, -0.07f};
                        // Shares the damage-taken multiplier with Shrinking Charm, so the later
                        // apply replaces the earlier value and either remove resets it to 1.0.
                        RelicEffects.setDamageTakenMultiplier(entity, negation[tier]);
                        RelicEffects.addModifier(entity, Attributes.MOVEMENT_SPEED,
                                id("ironclad_speed"), spd[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    },
                    (entity) -> {
                        RelicEffects.setDamageTakenMultiplier(entity, 1.0f);
                        RelicEffects.removeModifier(entity, Attributes.MOVEMENT_SPEED, id("ironclad_speed"));
                    }
            ),

            new UtilityRelicEffect("swift_steps", UtilityRelicEffect.Category.UTILITY,
                    new String[]{
                            "Swift Steps: +20% move speed, -25% max health",
                            "Swift Steps: +35% move speed, -16% max health",
                            "Swift Steps: +55% move speed, -8% max health"
                    },
                    (entity, tier) -> {
                        // With ADD_MULTIPLIED_TOTAL, tier 2 multiplies final movement speed by
                        // 1.55 and final max health by 0.92.
                        float[] spd = {0.20f, 0.35f, 0.55f};
                        float[] hp = {-0.25f, -0.16f, -0.08f};
                        RelicEffects.addModifier(entity, Attributes.MOVEMENT_SPEED,
                                id("swift_steps_speed"), spd[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                        RelicEffects.addModifier(entity, Attributes.MAX_HEALTH,
                                id("swift_steps_hp"), hp[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    },
                    (entity) -> {
                        RelicEffects.removeModifier(entity, Attributes.MOVEMENT_SPEED, id("swift_steps_speed"));
                        RelicEffects.removeModifier(entity, Attributes.MAX_HEALTH, id("swift_steps_hp"));
                    }
            ),

            new UtilityRelicEffect("vitality_font", UtilityRelicEffect.Category.UTILITY,
                    new String[]{
                            "Vitality Font: +10% max health, -20% attack damage",
                            "Vitality Font: +17% max health, -13% attack damage",
                            "Vitality Font: +25% max health, -7% attack damage"
                    },
                    (entity, tier) -> {
                        // At tier 0, max health is multiplied by 1.10 and attack damage by 0.80
                        // after all flat and base modifiers.
                        float[] hp = {0.10f, 0.17f, 0.25f};
                        float[] atk = {-0.20f, -0.13f, -0.07f};
                        RelicEffects.addModifier(entity, Attributes.MAX_HEALTH,
                                id("vitality_hp"), hp[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                        RelicEffects.addModifier(entity, Attributes.ATTACK_DAMAGE,
                                id("vitality_atk"), atk[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                    },
                    (entity) -> {
                        RelicEffects.removeModifier(entity, Attributes.MAX_HEALTH, id("vitality_hp"));
                        RelicEffects.removeModifier(entity, Attributes.ATTACK_DAMAGE, id("vitality_atk"));
                    }
            ),

            // ── FLIGHT ───────────────────────────────────────────────────────

            new UtilityRelicEffect("flight_endurance", UtilityRelicEffect.Category.FLIGHT,
                    new String[]{
                            "Flight Endurance: +30% max flight time, -25% flight regen",
                            "Flight Endurance: +50% max flight time, -16% flight regen",
                            "Flight Endurance: +90% max flight time, -8% flight regen",
                    },
                    (entity, tier) -> {
                        // Flight multipliers take a Player, so for any other entity the apply and
                        // remove of this relic change nothing.
                        if (entity instanceof Player p) {
                            float[] time = {1.30f, 1.50f, 1.90f};
                            float[] regen = {0.75f, 0.84f, 0.92f};
                            FlightExhaustionEvents.setFlightTimeMultiplier(p, time[tier]);
                            FlightExhaustionEvents.setRegenMultiplier(p, regen[tier]);
                        }
                    },
                    (entity) -> {
                        if (entity instanceof Player p) {
                            FlightExhaustionEvents.setFlightTimeMultiplier(p, 1.0f);
                            FlightExhaustionEvents.setRegenMultiplier(p, 1.0f);
                        }
                    }
            ),

            new UtilityRelicEffect("featherlight_frame", UtilityRelicEffect.Category.FLIGHT,
                    new String[]{
                            "Featherlight Frame: +15% flight regen, -20% max flight time",
                            "Featherlight Frame: +25% flight regen, -13% max flight time",
                            "Featherlight Frame: +45% flight regen, -7% max flight time"
                    },
                    (entity, tier) -> {
                        if (entity instanceof Player p) {
                            float[] regen = {1.15f, 1.25f, 1.45f};
                            float[] time  = {0.80f, 0.87f, 0.93f};
                            FlightExhaustionEvents.setRegenMultiplier(p, regen[tier]);
                            FlightExhaustionEvents.setFlightTimeMultiplier(p, time[tier]);
                        }
                    },
                    (entity) -> {
                        if (entity instanceof Player p) {
                            FlightExhaustionEvents.setRegenMultiplier(p, 1.0f);
                            FlightExhaustionEvents.setFlightTimeMultiplier(p, 1.0f);
                        }
                    }
            ),

            new UtilityRelicEffect("skybound_grace", UtilityRelicEffect.Category.FLIGHT,
                    new String[]{
                            "Skybound Grace: +12% flying speed, -25% max flight time",
                            "Skybound Grace: +20% flying speed, -16% max flight time",
                            "Skybound Grace: +32% flying speed, -8% max flight time"
                    },
                    (entity, tier) -> {
                        // The flying speed modifier goes on any entity, while the flight time
                        // penalty below is set only for players.
                        float[] spd = {0.12f, 0.20f, 0.32f};
                        RelicEffects.addModifier(entity, Attributes.FLYING_SPEED,
                                id("skybound_grace"), spd[tier], AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                        // Flight Endurance, Featherlight Frame and this relic all set the same
                        // flight time multiplier, so the last apply wins and each remove resets it
                        // to 1.0.
                        if (entity instanceof Player p) {
                            float[] time = {0.75f, 0.84f, 0.92f};
                            FlightExhaustionEvents.setFlightTimeMultiplier(p, time[tier]);
                        }
                    },
                    (entity) -> {
                        RelicEffects.removeModifier(entity, Attributes.FLYING_SPEED, id("skybound_grace"));
                        if (entity instanceof Player p) {
                            FlightExhaustionEvents.setFlightTimeMultiplier(p, 1.0f);
                        }
                    }
            ),

            new UtilityRelicEffect("bonebreakers_ward", UtilityRelicEffect.Category.FLIGHT,
                    new String[]{
                            "Bonebreaker's Ward: immune to fall damage, -35% flight regen",
                            "Bonebreaker's Ward: immune to fall damage, -20% flight regen",
                            "Bonebreaker's Ward: immune to fall damage, -10% flight regen"
                    },
                    (entity, tier) -> {
                        // Fall immunity is set for any entity, while the regen penalty is set only
                        // for players; remove clears the flag to false even if another effect had
                        // set it.
                        RelicEffects.setFallImmune(entity, true);
                        if (entity instanceof Player p) {
                            float[] regen = {0.65f, 0.80f, 0.90f};
                            FlightExhaustionEvents.setRegenMultiplier(p, regen[tier]);
                        }
                    },
                    (entity) -> {
                        RelicEffects.setFallImmune(entity, false);
                        if (entity instanceof Player p) {
                            FlightExhaustionEvents.setRegenMultiplier(p, 1.0f);
                        }
                    }
            )
    );

    /**
     * Returns false for an empty main hand; otherwise it looks up the held item's registry key and
     * is true only when that key's namespace is exactly "simplyswords".
     */
    public static boolean isSimplySwordsWeapon(Player player) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }

        // Only the namespace is compared, so any item registered under that namespace counts,
        // whatever its path.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "simplyswords".equals(key.getNamespace());
    }
}
