/*
 * Declares the raid boss's tunable values in a NeoForge config spec, built once in the static
 * initializer. The values fall into four sections: stats, phases, absoluteHorizon and aura. Each
 * value is defined with a default and an allowed range, and the entity reads the live value
 * through get() whenever it needs one. The phase and AOE entries are read every tick, so a changed
 * config takes effect on the next tick rather than only at spawn.
 */
package com.daltario.tensura_minesura.feature.raidboss;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tunable stats and mechanics for the RaidGreaterDaemonEntity. The stat values are
 * applied at spawn in {@link RaidGreaterDaemonEntity#finalizeSpawn}.
 */
public class RaidBossConfig {
    /**
     * Assigned last in the static block, after every define call, because build() only includes
     * the entries defined on the builder so far.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue MAX_HP;
    public static final ModConfigSpec.DoubleValue MAX_SHP;
    public static final ModConfigSpec.DoubleValue MAX_AURA;
    public static final ModConfigSpec.DoubleValue MAX_MAGICULE;
    public static final ModConfigSpec.DoubleValue ARMOR;
    public static final ModConfigSpec.DoubleValue ARMOR_TOUGHNESS;
    public static final ModConfigSpec.DoubleValue SCALE;

    public static final ModConfigSpec.DoubleValue PHASE_2_HEALTH_PERCENT;
    public static final ModConfigSpec.DoubleValue PHASE_3_HEALTH_PERCENT;

    public static final ModConfigSpec.IntValue AOE_WARN_TICKS;
    public static final ModConfigSpec.IntValue AOE_CHARGE_TICKS;
    public static final ModConfigSpec.IntValue AOE_COOLDOWN_PHASE_2;
    public static final ModConfigSpec.IntValue AOE_COOLDOWN_PHASE_3;
    public static final ModConfigSpec.DoubleValue AOE_RADIUS;
    public static final ModConfigSpec.DoubleValue AOE_DAMAGE;

    public static final ModConfigSpec.DoubleValue BARRIER_DISABLE_RADIUS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push/pop pair nests its keys under a section, so this value's path is stats.maxHp.
        b.push("stats");
        MAX_HP = b.comment("Boss max HP.").defineInRange("maxHp", 1_000_000.0, 1.0, Double.MAX_VALUE);
        MAX_SHP = b.comment("Boss max Spiritual Health (SHP damage is always ignored regardless of this value).")
                .defineInRange("maxShp", 1_000_000.0, 1.0, Double.MAX_VALUE);
        MAX_AURA = b.comment("Boss max Aura (AP).").defineInRange("maxAura", 200_000.0, 0.0, Double.MAX_VALUE);
        MAX_MAGICULE = b.comment("Boss max Magicule (MP).").defineInRange("maxMagicule", 800_000.0, 0.0, Double.MAX_VALUE);
        ARMOR = b.comment("Boss Armor stat.").defineInRange("armor", 300.0, 0.0, 10000.0);
        ARMOR_TOUGHNESS = b.comment("Boss Armor Toughness stat.").defineInRange("armorToughness", 200.0, 0.0, 10000.0);
        // Applied as a multiply-total modifier of SCALE minus one, so the default 5.0 adds 4.0 and
        // gives 1 + 4 = five times the base size, while 1.0 leaves the size unchanged.
        SCALE = b.comment("Boss size multiplier (5.0 = x5 the base Greater Daemon size).")
                .defineInRange("scale", 5.0, 0.1, 100.0);
        b.pop();

        b.push("phases");
        // Compared against current health divided by max health, so with the default 1,000,000 HP
        // phase 2 begins at 500,000 health and phase 3 at 250,000.
        PHASE_2_HEALTH_PERCENT = b.comment("Health fraction at or below which Phase 1 -> Phase 2 (0.5 = 50%).")
                .defineInRange("phase2HealthPercent", 0.5, 0.0, 1.0);
        PHASE_3_HEALTH_PERCENT = b.comment("Health fraction at or below which Phase 2 -> Phase 3 Madness (0.25 = 25%).")
                .defineInRange("phase3HealthPercent", 0.25, 0.0, 1.0);
        b.pop();

        b.push("absoluteHorizon");
        // Tick counts run at 20 per second, so the defaults give a 10 second telegraph, a 5 second
        // charge, and 30 or 15 seconds between casts.
        AOE_WARN_TICKS = b.comment("Telegraph duration in ticks before the AOE starts charging (20 ticks = 1 second).")
                .defineInRange("warnTicks", 200, 0, 72000);
        AOE_CHARGE_TICKS = b.comment("Visible charge-up duration in ticks before the AOE detonates.")
                .defineInRange("chargeTicks", 100, 0, 72000);
        AOE_COOLDOWN_PHASE_2 = b.comment("Ticks between AOE casts while in Phase 2.")
                .defineInRange("cooldownPhase2", 600, 0, 72000);
        AOE_COOLDOWN_PHASE_3 = b.comment("Ticks between AOE casts while in Phase 3 (Madness) — usually shorter, \"faster and more constant\".")
                .defineInRange("cooldownPhase3", 300, 0, 72000);
        // Used both for the spherical damage check and to scale the spread of the charge-up
        // particles.
        AOE_RADIUS = b.comment("AOE blast radius in blocks.").defineInRange("radius", 30.0, 1.0, 1000.0);
        AOE_DAMAGE = b.comment("Damage dealt to anyone caught in the AOE (default is high enough to instantly kill anything).")
                .defineInRange("damage", 1_000_000.0, 1.0, Double.MAX_VALUE);
        b.pop();

        b.push("aura");
        BARRIER_DISABLE_RADIUS = b.comment("Radius in blocks around the boss within which Multilayer Barrier cannot be used.")
                .defineInRange("barrierDisableRadius", 300.0, 0.0, 10000.0);
        b.pop();

        SPEC = b.build();
    }
}
