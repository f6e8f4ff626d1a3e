/*
 * Catalogs every forge effect as an enum constant holding a stored id, a tier, the item type it
 * belongs on, a branch key and a display text, and offers lookup and tier-based random drawing.
 * determineTier maps a rhythm score to a tier. random then draws evenly among effects of that tier
 * and item type whose branch is not in the caller's used-branch set, stepping down from Legendary
 * to Epic to Common when a pool is empty. random only reads that set, so adding the picked
 * effect's branch to it is the caller's job if later draws must avoid repeats.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All possible forge effects.
 * <p>
 * All effects have a {@link #branch} string that groups related effects together.
 * When picking a random effect, effects whose branch is already used are excluded.
 * <p>
 * Tier distribution: 12 Common, 14 Epic, 10 Legendary.
 */
public enum ForgeEffect {

    // ══════════════════════════════════════════════════════════════
    //  COMMON (12)
    // ══════════════════════════════════════════════════════════════

    ATK_1("attack_1", Tier.COMMON, ItemType.WEAPON, "branch_attack", "+15 Attack Damage"),
    /**
     * The id strings are what item data stores and fromId matches, so renaming one makes items
     * already saved with it resolve to nothing and silently lose that effect.
     */
    ARMOR_1("armor_1", Tier.COMMON, ItemType.ARMOR, "branch_armor", "+10 Armor"),
    /**
     * An effect whose branch equals its own id forms a branch of one and blocks only itself, while
     * a shared key such as branch_attack blocks every tier of that line.
     */
    SWIFTNESS("swiftness", Tier.COMMON, ItemType.ARMOR, "swiftness", "+8% Movement Speed"),
    SLOWNESS("slowness", Tier.COMMON, ItemType.WEAPON, "slowness", "Inflict Slowness II on hit"),
    WEAKNESS_1("weakness_1", Tier.COMMON, ItemType.WEAPON, "branch_weakness", "Inflict Weakness I on hit"),
    POISON("poison", Tier.COMMON, ItemType.WEAPON, "branch_poison", "Inflict Poison IV on hit"),
    FAST_1("fast_1", Tier.COMMON, ItemType.WEAPON, "branch_fast", "+10% Attack Speed"),
    REGEN_1("regen_1", Tier.COMMON, ItemType.ARMOR, "branch_regen", "Passive Regeneration IV"),
    KNOCKBACK("knockback", Tier.COMMON, ItemType.WEAPON, "knockback", "Extra knockback on hit"),
    JUMP_BOOST("jump_boost", Tier.COMMON, ItemType.ARMOR, "jump_boost", "Passive Jump Boost II"),
    SLOW_FALLING("slow_falling", Tier.COMMON, ItemType.ARMOR, "slow_falling", "Passive Slow Falling"),
    RESISTANCE_1("resistance_1", Tier.COMMON, ItemType.ARMOR, "branch_resistance", "Passive Resistance II"),

    // ══════════════════════════════════════════════════════════════
    //  EPIC (14)
    // ══════════════════════════════════════════════════════════════

    ATK_2("attack_2", Tier.EPIC, ItemType.WEAPON, "branch_attack", "+30 Attack Damage"),
    /**
     * Tiered lines reuse one branch key across tiers, so once ARMOR_1 is drawn, ARMOR_2 and
     * ARMOR_3 are excluded as well when that branch is in the used set.
     */
    ARMOR_2("armor_2", Tier.EPIC, ItemType.ARMOR, "branch_armor", "+20 Armor"),
    LIFESTEAL_1("lifesteal_1", Tier.EPIC, ItemType.WEAPON, "branch_lifesteal", "10% Lifesteal on hit"),
    HEALTH_1("health_1", Tier.EPIC, ItemType.ARMOR, "branch_health", "+25 Max HP"),
    WEAKNESS_2("weakness_2", Tier.EPIC, ItemType.WEAPON, "branch_weakness", "Inflict Weakness II on hit"),
    WITHER("wither", Tier.EPIC, ItemType.WEAPON, "wither", "Inflict Wither V on hit"),
    FAST_2("fast_2", Tier.EPIC, ItemType.WEAPON, "branch_fast", "+20% Attack Speed"),
    REGEN_2("regen_2", Tier.EPIC, ItemType.ARMOR, "branch_regen", "Passive Regeneration VI"),
    EXPLOSIVE_STRIKE("explosive_strike", Tier.EPIC, ItemType.WEAPON, "explosive_strike", "Explosion on hit (no grief)"),
    THUNDER_STRIKE("thunder_strike", Tier.EPIC, ItemType.WEAPON, "thunder_strike", "Lightning strike on hit"),
    RESISTANCE_2("resistance_2", Tier.EPIC, ItemType.ARMOR, "branch_resistance", "Passive Resistance III"),
    PARALYSIS("paralysis", Tier.EPIC, ItemType.WEAPON, "paralysis", "Paralyze target on hit"),
    FRAGILITY("fragility", Tier.EPIC, ItemType.WEAPON, "fragility", "Halve target armor on hit"),
    BURDEN("burden", Tier.EPIC, ItemType.WEAPON, "burden", "Inflict Burden on hit"),

    // ══════════════════════════════════════════════════════════════
    //  LEGENDARY (10)
    // ══════════════════════════════════════════════════════════════

    ATK_3("attack_3", Tier.LEGENDARY, ItemType.WEAPON, "branch_attack", "+45 Attack Damage"),
    ARMOR_3("armor_3", Tier.LEGENDARY, ItemType.ARMOR, "branch_armor", "+30 Armor"),
    LIFESTEAL_2("lifesteal_2", Tier.LEGENDARY, ItemType.WEAPON, "branch_lifesteal", "20% Lifesteal on hit"),
    HEALTH_2("health_2", Tier.LEGENDARY, ItemType.ARMOR, "branch_health", "+50 Max HP"),
    WEAKNESS_3("weakness_3", Tier.LEGENDARY, ItemType.WEAPON, "branch_weakness", "Inflict Weakness III on hit"),
    FATAL_POISON("fatal_poison", Tier.LEGENDARY, ItemType.WEAPON, "branch_poison", "Inflict Fatal Poison V on hit"),
    FAST_3("fast_3", Tier.LEGENDARY, ItemType.WEAPON, "branch_fast", "+30% Attack Speed"),
    REGEN_3("regen_3", Tier.LEGENDARY, ItemType.ARMOR, "branch_regen", "Passive Regeneration VIII"),
    MP_REGEN("mp_regen", Tier.LEGENDARY, ItemType.ARMOR, "mp_regen", "Magicule Regen +0.10%/s"),
    /**
     * AP_REGEN feeds the player's DivinForgeMag counter in ForgeEffectApplier, not the Tensura
     * magicule pool that MP_REGEN fills.
     */
    AP_REGEN("ap_regen", Tier.LEGENDARY, ItemType.ARMOR, "ap_regen", "Forge Energy Regen +0.10%/s");

    // ── Enums nested inside ─────────────────────────────────────────

    public enum Tier {
        /**
         * Each label starts with a section-sign formatting code for text, and each color is an
         * ARGB int with full alpha.
         */
        COMMON("§7Common", 0xFF888888),
        EPIC("§5Epic", 0xFFAA00AA),
        LEGENDARY("§6Legendary", 0xFFFFAA00);

        public final String label;
        public final int color;

        Tier(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    /**
     * ForgeEffectApplier never reads itemType; it picks effects by constant, counting attack and
     * attack-speed ones from the main hand and armor ones from the four armor slots.
     */
    public enum ItemType {WEAPON, ARMOR}

    // ── Fields ──────────────────────────────────────────────────────

    public final String id;
    public final Tier tier;
    public final ItemType itemType;
    /**
     * Effects sharing the same branch are excluded from random selection once that branch is used.
     */
    public final String branch;
    public final String description;

    ForgeEffect(String id, Tier tier, ItemType itemType, String branch, String description) {
        this.id = id;
        this.tier = tier;
        this.itemType = itemType;
        this.branch = branch;
        this.description = description;
    }

    /**
     * Linear scan over all constants; returns null for an unknown id and also for a null id, since
     * equals(null) is false, and getEffects drops such null results.
     */
    public static ForgeEffect fromId(String id) {
        for (ForgeEffect e : values())
            if (e.id.equals(id)) return e;
        return null;
    }

    // ── Tier-based random selection ─────────────────────────────────

    /**
     * Picks a single random effect of the given tier and item type whose branch is not yet used.
     */
    public static ForgeEffect random(Tier tier, ItemType itemType, Set<String> usedBranches, Random rng) {
        // Try the requested tier, then fall back to lower tiers
        Tier t = tier;
        // The loop ends when lowerTier returns null after COMMON, so at most three pools are built
        // per call.
        while (t != null) {
            Tier ft = t;
            // ft copies t because the lambda needs an effectively final variable while t changes
            // on each pass.
            List<ForgeEffect> pool = Arrays.stream(values())
                    .filter(e -> e.tier == ft)
                    .filter(e -> e.itemType == itemType)
                    .filter(e -> !usedBranches.contains(e.branch))
                    .collect(Collectors.toList());
            // Uniform pick; e.g. LEGENDARY ARMOR with branch_armor and branch_health used leaves
            // REGEN_3, MP_REGEN and AP_REGEN, each chosen with a chance of one third.
            if (!pool.isEmpty()) return pool.get(rng.nextInt(pool.size()));
            t = lowerTier(t);
        }
        // Null when every tier from the requested one down has no free branch for this item type,
        // so callers must handle a null pick; a request for COMMON never looks upward.
        return null;
    }

    /**
     * Only steps down, LEGENDARY to EPIC to COMMON, then null to stop the random loop.
     */
    private static Tier lowerTier(Tier t) {
        return switch (t) {
            case LEGENDARY -> Tier.EPIC;
            case EPIC -> Tier.COMMON;
            case COMMON -> null;
        };
    }

    /**
     * Determines the highest tier this rhythm score qualifies for.
     */
    public static Tier determineTier(int rhythmScore) {
        // Thresholds are inclusive: 80 and above gives LEGENDARY, 50 to 79 EPIC, and anything
        // lower, including negative scores, COMMON; e.g. 65 and 50 both give EPIC, 49 gives
        // COMMON.
        if (rhythmScore >= 80) return Tier.LEGENDARY;
        if (rhythmScore >= 50) return Tier.EPIC;
        return Tier.COMMON;
    }
}
