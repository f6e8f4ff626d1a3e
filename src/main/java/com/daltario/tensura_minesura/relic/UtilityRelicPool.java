/*
 * Holds the fixed, ordered list of utility relic effects that relic stacks refer to by index, so
 * inserting, removing or reordering entries changes what existing stacks apply. Each entry pairs
 * an id, a category and three tooltip lines with an apply step taking the entity and a tier 0..2,
 * and a reset step taking only the entity. Apply steps set multipliers through RelicEffects, add
 * attribute modifiers under ids from id(), or, for players, set flight multipliers through
 * FlightExhaustionEvents; reset steps put multipliers back to 1.0, clear fall immunity and remove
 * the same modifier ids. Tier-indexed arrays run COMMON, RARE, EPIC.
 */
package com.daltario.tensura_minesura.relic;

import com.daltario.tensura_minesura.skill.common.flightexhaustion.FlightExhaustionEvents;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Registry of all utility relic effects.
 * Each entry defines a category, 3 tier descriptions (COMMON / RARE / EPIC),
 * and the onEquip / onUnequip logic shared across all tiers.
 */
public final class UtilityRelicPool {

    private UtilityRelicPool() {}

    /**
     * Gives each modifier a stable namespaced id, e.g. "colossus_hp" becomes
     * tensura_minesura:utility_relic_colossus_hp, so the reset step removes exactly the modifier
     * its apply step added.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "utility_relic_" + path);
    }

    // ── DMG category data ────────────────────────────────────────────────────

    // Boost values per tier [COMMON, RARE, EPIC]
    private static final float[] BOOST       = {0.15f, 0.20f, 0.30f};
    // Nerf (reduction) values per tier
    private static final float[] NERF        = {0.35f, 0.50f, 0.70f};

    // Elemental pair factory
    private static UtilityRelicEffect elementPair(String name,
                                                  RelicEffects.Element boostElem,
                                                  RelicEffects.Element nerfElem) {
        // One line per tier; for Ember Core at tier 0 this reads "Ember Core: +15% FIRE dmg, -35%
        // ICE dmg", since the enum constant name is used as-is.
        String[] lines = new String[3];
        for (int t = 0; t < 3; t++) {
            lines[t] = name + ": +" + Math.round(BOOST[t] * 100) + "% " + boostElem.name()
                    + " dmg, -" + Math.round(NERF[t] * 100) + "% " + nerfElem.name() + " dmg";
        }
        // The id is the lowercased name with spaces turned into underscores, so "Radiant Edge"
        // becomes radiant_edge and an apostrophe is kept; every pair is in the DMG category.
        return new UtilityRelicEffect(
                name.toLowerCase().replace(" ", "_"),
                UtilityRelicEffect.Category.DMG,
                lines,
                (e, tier) -> {
                    // Multipliers are set, not stacked: at tier 2 the boosted element gets 1.30
                    // and the reduced one 1.0 - 0.70 = 0.30.
                    RelicEffects.setElementMultiplier(e, boostElem, 1.0f + BOOST[tier]);
                    RelicEffects.setElementMultiplier(e, nerfElem,  1.0f - NERF[tier]);
                },
                e -> {
                    // Reset writes 1.0 for both elements, whatever they held before equipping.
                    RelicEffects.setElementMultiplier(e, boostElem, 1.0f);
                    RelicEffects.setElementMultiplier(e, nerfElem,  1.0f);
                }
        );
    }

    // Arrow: +ARROW_BOOST% Arrow damage, -ARROW_NERF% melee damage
    private static final float[] ARROW_BOOST = {0.25f, 0.35f, 0.60f};
    /**
     * Indexed by tier like BOOST and NERF; the Piercing Volley entry applies this reduction to the
     * PHYSICAL multiplier.
     */
    private static final float[] ARROW_NERF =  {0.20f, 0.30f, 0.45f};

    // Simply Swords spell weapons
    private static final float[] SPELL_BOOST = {0.20f, 0.30f, 1.00f};
    private static final float[] SPELL_NERF  = {0.10f, 0.15f, 0.20f};

    // ── Pool ─────────────────────────────────────────────────────────────────

    public static final List<UtilityRelicEffect> POOL = List.of(

            // Elemental pairs
            elementPair("Ember Core",          RelicEffects.Element.FIRE,       RelicEffects.Element.ICE),
            elementPair("Frostbound Heart",     RelicEffects.Element.ICE,        RelicEffects.Element.FIRE),
            elementPair("Stormcaller's Coil",   RelicEffects.Element.LIGHTNING,  RelicEffects.Element.WATER),
            elementPair("Tidebreaker",          RelicEffects.Element.WATER,      RelicEffects.Element.LIGHTNING),
            elementPair("Verdant Fang",  RelicEffects.Element.WIND,       RelicEffects.Element.EARTH),
            elementPair("Stoneheart",           RelicEffects.Element.EARTH,      RelicEffects.Element.WIND),
            elementPair("Radiant Edge",         RelicEffects.Element.LIGHT,      RelicEffects.Element.DARK),
            elementPair("Umbral Fang",    RelicEffects.Element.DARK,       RelicEffects.Element.LIGHT),
            elementPair("Physical Prowess",     RelicEffects.Element.PHYSICAL,   RelicEffects.Element.MAGIC),
            elementPair("Arcane Focus",         RelicEffects.Element.MAGIC,      RelicEffects.Element.PHYSICAL),

            new UtilityRelicEffect("piercing_volley", UtilityRelicEffect.Category.DMG, new String[]{
                    "Piercing Volley: +" + Math.round(ARROW_BOOST[0]*100) + "% Arrow dmg, -" + Math.round(ARROW_NERF[0]*100) + "% melee dmg",
                    "Piercing Volley: +" + Math.round(ARROW_BOOST[1]*100) + "% Arrow dmg, -" + Math.round(ARROW_NERF[1]*100) + "% melee dmg",
                    "Piercing Volley: +" + Math.round(ARROW_BOOST[2]*100) + "% Arrow dmg, -" + Math.round(ARROW_NERF[2]*100) + "% melee dmg"
            }, (e, tier) -> {
                // Tier 0 sets 1.25 for ARROW and 0.80 for PHYSICAL; PHYSICAL is also written by
                // Physical Prowess and Arcane Focus, but all three are DMG, so a generated relic
                // holds at most one of them.
                RelicEffects.setElementMultiplier(e, RelicEffects.Element.ARROW,    1.0f + ARROW_BOOST[tier]);
                RelicEffects.setElementMultiplier(e, RelicEffects.Element.PHYSICAL, 1.0f - ARROW_NERF[tier]);
            }, e -> {
                RelicEffects.setElementMultiplier(e, RelicEffects.Element.ARROW,    1.0f);
                RelicEffects.setElementMultiplier(e, RelicEffects.Element.PHYSICAL, 1.0f);
            }),

            new UtilityRelicEffect("runeforged_grip", UtilityRelicEffect.Category.DMG, new String[]{
                    "Runeforged Grip: +" + Math.round(SPELL_BOOST[0]*100) + "% dmg with Simply Swords weapons, -" + Math.round(SPELL_NERF[0]*100) + "% dmg with everything else",
                    "Runeforged Grip: +" + Math.round(SPELL_BOOST[1]*100) + "% dmg with Simply Swords weapons, -" + Math.round(SPELL_NERF[1]*100) + "% dmg with everything else",
                    "Runeforged Grip: +" + Math.round(SPELL_BOOST[2]*100) + "% dmg with Simply Swords weapons, -" + Math.round(SPELL_NERF[2]*100) + "% dmg with everything else"
            }, (e, tier) ->
                    RelicEffects.setElementMultiplier(e, RelicEffects.Element.SIMPLYSWORDS_SPELL, 1.0f + SPELL_BOOST[tier]),
                    e -> RelicEffects.setElementMultiplier(e, RelicEffects.Element.SIMPLYSWORDS_SPELL, 1.0f)
            ),

            // ── UTILITY ──────────────────────────────────────────────────────
            new UtilityRelicEffect("shrinking_charm", UtilityRelicEffect.Category.UTILITY, new String[]{
                    "Shrinking Charm: sets your size to 1.7 blocks tall, +60% dmg taken",
                    "Shrinking Charm: sets your size to 1.7 blocks tall, +38% dmg taken",
                    "Shrinking Charm: sets your size to 1.7 blocks tall, +18% dmg taken"
            }, (e, tier) -> {
                // The size change is the same at every tier; only the damage-taken penalty depends
                // on tier.
                RelicEffects.addModifier(e, Attributes.SCALE, id("shrinking_charm_size"), -0.0556, Operation.ADD_VALUE);
                // The penalty falls as tier rises: tier 0 gives a multiplier of 1.60, tier 2 gives
                // 1.18. Ironclad Stance sets the same multiplier, but both are UTILITY, so
                // generate never rolls them together.
                RelicEffects.setDamageTakenMultiplier(e, 1.0f + (new float[]{0.60f, 0.38f, 0.18f})[tier]);
            }, e -> {
                RelicEffects.removeModifier(e, Attributes.SCALE, id("shrinking_charm_size"));
                RelicEffects.setDamageTakenMultiplier(e, 1.0f);
            }),
            new UtilityRelicEffect("colossus_band", UtilityRelicEffect.Category.UTILITY, new String[]{
                    "Colossus Band: sets your size to 2.2 blocks tall, +15% max health, -20% move speed",
                    "Colossus Band: sets your size to 2.2 blocks tall, +30% max health, -13% move speed",
                    "Colossus Band: sets your size to 2.2 blocks tall, +50% max health, -7% move speed"
            }, (e, tier) -> {
                // Indexed by tier; the scale modifier below is the same for all tiers.
                float[] health = {0.15f, 0.30f, 0.50f};
                float[] speed  = {-0.20f, -0.13f, -0.07f};
                RelicEffects.addModifier(e, Attributes.SCALE, id("colossus_size"), 0.2222,
                        Operation.ADD_VALUE);
                // ADD_MULTIPLIED_TOTAL multiplies the attribute's final value by 1 + amount, so
                // tier 1 gives 1.30 times max health and 0.87 times movement speed.
                RelicEffects.addModifier(e, Attributes.MAX_HEALTH, id("colossus_hp"), health[tier],
                        Operation.ADD_MULTIPLIED_TOTAL);
                RelicEffects.addModifier(e, Attributes.MOVEMENT_SPEED, id("colossus_speed"), speed[tier],
                        Operation.ADD_MULTIPLIED_TOTAL);
            }, e -> {
                // Removes by the same ids used when applying, so all three modifiers go together.
                RelicEffects.removeModifier(e, Attributes.SCALE, id("colossus_size"));
                RelicEffects.removeModifier(e, Attributes.MAX_HEALTH, id("colossus_hp"));
                RelicEffects.removeModifier(e, Attributes.MOVEMENT_SPEED, id("colossus_speed"));
            }),

            new UtilityRelicEffect("ironclad_stance", UtilityRelicEffect.Category.UTILITY, new String[]{
                    "Ironclad Stance: -15% damage taken, -20% move speed",
                    "Ironclad Stance: -25% damage taken, -13% move speed",
                    "Ironclad Stance: -40% damage taken, -7% move speed"
            }, (e, tier) -> {
                // These are the multipliers themselves, not reductions: 0.85 means 15% less damage
                // taken at tier 0.
                float[] negation = {0.85f,  0.75f,  0.60f};
                float[] speed    = {-0.20f, -0.13f, -0.07f};
                RelicEffects.setDamageTakenMultiplier(e, negation[tier]);
                RelicEffects.addModifier(e, Attributes.MOVEMENT_SPEED, id("ironclad_speed"), speed[tier], Operation.ADD_MULTIPLIED_TOTAL);
            }, e -> {
                RelicEffects.setDamageTakenMultiplier(e, 1.0f);
                RelicEffects.removeModifier(e, Attributes.MOVEMENT_SPEED, id("ironclad_speed"));
            }),

            new UtilityRelicEffect("swift_steps", UtilityRelicEffect.Category.UTILITY, new String[]{
                    "Swift Steps: +20% move speed, -25% max health",
                    "Swift Steps: +35% move speed, -16% max health",
                    "Swift Steps: +55% move speed, -8% max health"
            }, (e, tier) -> {
                // Bonus and drawback both improve with tier: tier 2 gives 1.55 times speed and
                // 0.92 times max health.
                float[] speed  = {0.20f, 0.35f, 0.55f};
                float[] health = {-0.25f, -0.16f, -0.08f};
                RelicEffects.addModifier(e, Attributes.MOVEMENT_SPEED, id("swift_steps_speed"), speed[tier], Operation.ADD_MULTIPLIED_TOTAL);
                RelicEffects.addModifier(e, Attributes.MAX_HEALTH,     id("swift_steps_hp"),    health[tier], Operation.ADD_MULTIPLIED_TOTAL);
            }, e -> {
                RelicEffects.removeModifier(e, Attributes.MOVEMENT_SPEED, id("swift_steps_speed"));
                RelicEffects.removeModifier(e, Attributes.MAX_HEALTH,     id("swift_steps_hp"));
            }),

            new UtilityRelicEffect("vitality_font", UtilityRelicEffect.Category.UTILITY, new String[]{
                    "Vitality Font: +20% max health, -20% attack damage",
                    "Vitality Font: +35% max health, -13% attack damage",
                    "Vitality Font: +55% max health, -7% attack damage"
            }, (e, tier) -> {
                float[] health = {0.20f, 0.35f, 0.55f};
                float[] atk    = {-0.20f, -0.13f, -0.07f};
                // Tier 0 gives 1.20 times max health and 0.80 times attack damage.
                RelicEffects.addModifier(e, Attributes.MAX_HEALTH,    id("vitality_hp"),  health[tier], Operation.ADD_MULTIPLIED_TOTAL);
                RelicEffects.addModifier(e, Attributes.ATTACK_DAMAGE, id("vitality_atk"), atk[tier],    Operation.ADD_MULTIPLIED_TOTAL);
            }, e -> {
                RelicEffects.removeModifier(e, Attributes.MAX_HEALTH,    id("vitality_hp"));
                RelicEffects.removeModifier(e, Attributes.ATTACK_DAMAGE, id("vitality_atk"));
            }),

            // ── FLIGHT ───────────────────────────────────────────────────────
            new UtilityRelicEffect("flight_endurance", UtilityRelicEffect.Category.FLIGHT, new String[]{
                    "Flight Endurance: +30% max flight time, -25% flight regen",
                    "Flight Endurance: +50% max flight time, -16% flight regen",
                    "Flight Endurance: +90% max flight time, -8% flight regen"
            }, (e, tier) -> {
                // Flight multipliers exist only for players; for any other entity this effect does
                // nothing.
                if (e instanceof Player p) {
                    // Passed as direct multipliers: 1.30 is 30% more flight time, 0.75 is 25% less
                    // regen.
                    float[] time  = {1.30f, 1.50f, 1.90f};
                    float[] regen = {0.75f, 0.84f, 0.92f};
                    FlightExhaustionEvents.setFlightTimeMultiplier(p, time[tier]);
                    FlightExhaustionEvents.setRegenMultiplier(p, regen[tier]);
                }
            }, e -> {
                if (e instanceof Player p) {
                    // Both flight multipliers go back to 1.0, whatever they held before.
                    FlightExhaustionEvents.setFlightTimeMultiplier(p, 1.0f);
                    FlightExhaustionEvents.setRegenMultiplier(p, 1.0f);
                }
            }),

            new UtilityRelicEffect("featherlight_frame", UtilityRelicEffect.Category.FLIGHT, new String[]{
                    "Featherlight Frame: +15% flight regen, -20% max flight time",
                    "Featherlight Frame: +25% flight regen, -13% max flight time",
                    "Featherlight Frame: +45% flight regen, -7% max flight time"
            }, (e, tier) -> {
                if (e instanceof Player p) {
                    // Mirror of Flight Endurance: regen grows and the flight time cut shrinks with
                    // tier, e.g. tier 1 gives 1.25 and 0.87.
                    float[] regen = {1.15f, 1.25f, 1.45f};
                    float[] time  = {0.80f, 0.87f, 0.93f};
                    FlightExhaustionEvents.setRegenMultiplier(p, regen[tier]);
                    FlightExhaustionEvents.setFlightTimeMultiplier(p, time[tier]);
                }
            }, e -> {
                if (e instanceof Player p) {
                    FlightExhaustionEvents.setRegenMultiplier(p, 1.0f);
                    FlightExhaustionEvents.setFlightTimeMultiplier(p, 1.0f);
                }
            }),

            new UtilityRelicEffect("skybound_grace", UtilityRelicEffect.Category.FLIGHT, new String[]{
                    "Skybound Grace: +12% flying speed, -25% max flight time",
                    "Skybound Grace: +20% flying speed, -16% max flight time",
                    "Skybound Grace: +32% flying speed, -8% max flight time"
            }, (e, tier) -> {
                // Flying speed is an attribute modifier and applies to any living entity, while
                // the flight time cut below reaches only players.
                float[] speed = {0.12f, 0.20f, 0.32f};
                RelicEffects.addModifier(e, Attributes.FLYING_SPEED, id("skybound_grace"), speed[tier], Operation.ADD_MULTIPLIED_TOTAL);
                if (e instanceof Player p) {
                    float[] time = {0.75f, 0.84f, 0.92f};
                    FlightExhaustionEvents.setFlightTimeMultiplier(p, time[tier]);
                }
            }, e -> {
                // Modifier removal is not limited to players, matching the apply step.
                RelicEffects.removeModifier(e, Attributes.FLYING_SPEED, id("skybound_grace"));
                if (e instanceof Player p) {
                    FlightExhaustionEvents.setFlightTimeMultiplier(p, 1.0f);
                }
            }),

            new UtilityRelicEffect("bonebreakers_ward", UtilityRelicEffect.Category.FLIGHT, new String[]{
                    "Bonebreaker's Ward: immune to fall damage, -35% flight regen",
                    "Bonebreaker's Ward: immune to fall damage, -20% flight regen",
                    "Bonebreaker's Ward: immune to fall damage, -10% flight regen"
            }, (e, tier) -> {
                // Fall immunity is the same at every tier and set for any living entity; only the
                // regen drawback depends on tier, from 0.65 at tier 0 to 0.90 at tier 2.
                RelicEffects.setFallImmune(e, true);
                if (e instanceof Player p) {
                    float[] regen = {0.65f, 0.80f, 0.90f};
                    FlightExhaustionEvents.setRegenMultiplier(p, regen[tier]);
                }
            }, e -> {
                // Clears fall immunity outright on reset.
                RelicEffects.setFallImmune(e, false);
                if (e instanceof Player p) {
                    FlightExhaustionEvents.setRegenMultiplier(p, 1.0f);
                }
            })
    );

    /**
     * Looks only at the main hand: an empty hand gives false, otherwise true when the held item's
     * registry namespace is "simplyswords".
     */
    public static boolean isSimplySwordsWeapon(Player player) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "simplyswords".equals(key.getNamespace());
    }
}
