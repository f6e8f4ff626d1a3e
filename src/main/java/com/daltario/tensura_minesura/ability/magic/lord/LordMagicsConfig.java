/*
 * Declares the tunable numbers for four lord spells as NeoForge config values, built once in a
 * static initializer into SPEC. Each spell gets its own group through push and pop, so keys such
 * as magiculeCost and cooldown can repeat across groups. Each defineInRange call sets a default
 * plus inclusive bounds. The spells read values with get() when they need them, which in NeoForge
 * only works after the config has loaded.
 */
package com.daltario.tensura_minesura.ability.magic.lord;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec.DoubleValue;
import net.neoforged.neoforge.common.ModConfigSpec.IntValue;

/**
 * Config das Magias de Lord. Todos os parâmetros (custo, dano, tempo de
 * cast, duração, cooldown) ficam aqui pra serem editáveis sem mexer no código das
 * magias. 1 segundo = 20 ticks.
 */
public class LordMagicsConfig {

    /**
     * Holds every value below. It is assigned last in the static block, after all values are
     * defined.
     */
    public static final ModConfigSpec SPEC;

    // ─── Eclipse Cannon ──────────────────────────────────────────────
    public static final IntValue ECLIPSE_CANNON_CAST_TIME;
    /**
     * Each mastered variant pairs with its base value; the spell code picks which one applies.
     */
    public static final IntValue ECLIPSE_CANNON_CAST_TIME_MASTERED;
    public static final DoubleValue ECLIPSE_CANNON_MAGICULE_COST;
    /**
     * Charged every tick while the beam lasts: the default of 800 is 16000 magicules per second at
     * 20 ticks.
     */
    public static final DoubleValue ECLIPSE_CANNON_MAGICULE_COST_UPKEEP;
    public static final DoubleValue ECLIPSE_CANNON_MAGIC_DAMAGE;
    public static final DoubleValue ECLIPSE_CANNON_RANGE;
    public static final IntValue ECLIPSE_CANNON_COOLDOWN;
    public static final IntValue ECLIPSE_CANNON_ANTI_SKILL_DURATION;
    /**
     * With the default damage of 55, a 0.5 split adds 27.5 light damage.
     */
    public static final DoubleValue ECLIPSE_CANNON_LIGHT_SPLIT_MULTIPLIER;

    // ─── Children of Wind ────────────────────────────────────────────
    public static final DoubleValue WIND_MAGICULE_COST;
    /**
     * The default of 2400 ticks is two minutes.
     */
    public static final IntValue WIND_DURATION;
    public static final IntValue WIND_COOLDOWN;
    public static final IntValue WIND_COOLDOWN_MASTERED;
    public static final DoubleValue WIND_DAMAGE_BOOST;
    /**
     * A lower bound of 1 keeps these multipliers from ever weakening wind damage.
     */
    public static final DoubleValue WIND_DAMAGE_BOOST_MASTERED;
    // Fração do dano físico do hit normal que o Physical Echo espelha como dano de vento.
    public static final DoubleValue WIND_PHYSICAL_ECHO_MULTIPLIER;
    /**
     * By default a 10-damage physical hit echoes 4.5 wind damage, or 6 when mastered.
     */
    public static final DoubleValue WIND_PHYSICAL_ECHO_MULTIPLIER_MASTERED;

    // ─── Heaven's Wrath ──────────────────────────────────────────────
    public static final DoubleValue WRATH_MAGICULE_COST;
    public static final DoubleValue WRATH_BOLT_DAMAGE;
    public static final DoubleValue WRATH_RADIUS;
    /**
     * This is a limit per pulse, so with the default six pulses a storm strikes at most 48 bolts.
     */
    public static final IntValue WRATH_MAX_BOLTS;
    public static final DoubleValue WRATH_BOLT_RANGE;
    public static final IntValue WRATH_STORM_TICKS;
    public static final IntValue WRATH_COOLDOWN;

    // ─── Inferno Burst ───────────────────────────────────────────────
    public static final DoubleValue INFERNO_MAGICULE_COST;
    /**
     * InfernoBurstMagic multiplies this by the whole charge level: 40 per level gives 120 at level
     * 3 and 600 at the level-15 cap.
     */
    public static final DoubleValue INFERNO_BASE_DAMAGE;
    public static final IntValue INFERNO_FIRE_SECONDS;
    public static final IntValue INFERNO_COOLDOWN;
    /**
     * Each level is ten charge steps, so 15 caps PowerScale at 150 and 30 caps it at 300.
     */
    public static final IntValue INFERNO_MAX_MULTIPLIER;
    public static final IntValue INFERNO_MAX_MULTIPLIER_MASTERED;
    // Ticks segurando o botão necessários pra ganhar 0.1x de power-scale.
    public static final IntValue INFERNO_TICKS_PER_STEP;
    /**
     * With the defaults, a full charge takes 3 ticks × 150 steps = 450 ticks (22.5 s). When
     * mastered it takes 2 × 300 = 600 ticks (30 s).
     */
    public static final IntValue INFERNO_TICKS_PER_STEP_MASTERED;
    // Fração do dano do impacto aplicada de novo como dano de queimadura.
    public static final DoubleValue INFERNO_BURN_DAMAGE_MULTIPLIER;

    static {
        // One builder collects every section in order. Push and pop must stay paired so each
        // section's keys land in their own group.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // ═══════════════════════ Eclipse Cannon ═══════════════════════
        builder.push("EclipseCannon");
        // The arguments are key, default, minimum and maximum, with both bounds inclusive; 72000
        // ticks is one hour.
        ECLIPSE_CANNON_CAST_TIME = builder.comment("Cast time in tick.")
                .defineInRange("castTime", 30, 1, 72000);
        ECLIPSE_CANNON_CAST_TIME_MASTERED = builder.comment("Cast time in tick when mastered.")
                .defineInRange("castTimeMastered", 15, 1, 72000);
        ECLIPSE_CANNON_MAGICULE_COST = builder.comment("Magicule Cost to cast.")
                .defineInRange("magiculeCost", 40000D, 0, Double.MAX_VALUE);
        ECLIPSE_CANNON_MAGICULE_COST_UPKEEP = builder.comment("Magicule Cost per tick to sustain the beam once fired.")
                .defineInRange("magiculeCostUpkeep", 800D, 0, Double.MAX_VALUE);
        ECLIPSE_CANNON_MAGIC_DAMAGE = builder.comment("The magic damage of the beam.")
                .defineInRange("magicDamage", 55D, 0, Double.MAX_VALUE);
        // The range has a floor of one block and a ceiling of 1000 blocks.
        ECLIPSE_CANNON_RANGE = builder.comment("The range in block of the beam.")
                .defineInRange("range", 35D, 1, 1000D);
        ECLIPSE_CANNON_COOLDOWN = builder.comment("The cooldown in seconds after releasing.")
                .defineInRange("cooldown", 20, 0, 72000);
        ECLIPSE_CANNON_ANTI_SKILL_DURATION = builder.comment("The duration in tick of the Anti-Skill effect applied on hit.")
                .defineInRange("antiSkillDuration", 60, 0, 72000);
        ECLIPSE_CANNON_LIGHT_SPLIT_MULTIPLIER = builder.comment("The fraction of the beam's dark damage mirrored as bonus light damage.")
                .defineInRange("lightSplitMultiplier", 0.5D, 0, 5D);
        builder.pop();

        // ═══════════════════════ Children of Wind ═══════════════════════
        builder.push("ChildrenOfWind");
        WIND_MAGICULE_COST = builder.comment("Magicule Cost to cast.")
                .defineInRange("magiculeCost", 40000D, 0, Double.MAX_VALUE);
        // The default of 2400 ticks equals 120 seconds of blessing.
        WIND_DURATION = builder.comment("The duration in tick of the wind blessing.")
                .defineInRange("duration", 2400, 1, 72000);
        WIND_COOLDOWN = builder.comment("The cooldown in seconds.")
                .defineInRange("cooldown", 180, 0, 72000);
        WIND_COOLDOWN_MASTERED = builder.comment("The cooldown in seconds when mastered.")
                .defineInRange("cooldownMastered", 120, 0, 72000);
        WIND_DAMAGE_BOOST = builder.comment("The wind damage multiplier while the blessing is active.")
                .defineInRange("windDamageBoost", 1.3D, 1D, 10D);
        WIND_DAMAGE_BOOST_MASTERED = builder.comment("The wind damage multiplier while the blessing is active, when mastered.")
                .defineInRange("windDamageBoostMastered", 1.45D, 1D, 10D);
        WIND_PHYSICAL_ECHO_MULTIPLIER = builder.comment("The fraction of a physical hit's damage mirrored as bonus wind damage.")
                .defineInRange("physicalEchoMultiplier", 0.45D, 0, 5D);
        WIND_PHYSICAL_ECHO_MULTIPLIER_MASTERED = builder.comment("The fraction of a physical hit's damage mirrored as bonus wind damage, when mastered.")
                .defineInRange("physicalEchoMultiplierMastered", 0.60D, 0, 5D);
        builder.pop();

        // ═══════════════════════ Heaven's Wrath ═══════════════════════
        builder.push("HeavensWrath");
        WRATH_MAGICULE_COST = builder.comment("Magicule Cost to cast.")
                .defineInRange("magiculeCost", 8000D, 0, Double.MAX_VALUE);
        WRATH_BOLT_DAMAGE = builder.comment("The damage of each lightning bolt.")
                .defineInRange("boltDamage", 35D, 0, Double.MAX_VALUE);
        WRATH_RADIUS = builder.comment("The radius in block around the caster that the storm covers.")
                .defineInRange("radius", 14D, 1, 200D);
        // This bounds the bolts per pulse, not per storm.
        WRATH_MAX_BOLTS = builder.comment("The maximum number of bolts struck per storm tick.")
                .defineInRange("maxBolts", 8, 1, 200);
        WRATH_BOLT_RANGE = builder.comment("The impact radius of each individual bolt.")
                .defineInRange("boltRange", 3D, 0.5D, 50D);
        WRATH_STORM_TICKS = builder.comment("The number of onTick pulses the storm lasts (each pulse is 5s apart, so 6 = 30s).")
                .defineInRange("stormTicks", 6, 1, 1000);
        WRATH_COOLDOWN = builder.comment("The cooldown in seconds after casting.")
                .defineInRange("cooldown", 50, 0, 72000);
        builder.pop();

        // ═══════════════════════ Inferno Burst ═══════════════════════
        builder.push("InfernoBurst");
        // Used both as the cast cost and as the energy threshold InfernoBurstMagic checks on
        // release.
        INFERNO_MAGICULE_COST = builder.comment("Magicule Cost to cast.")
                .defineInRange("magiculeCost", 6000D, 0, Double.MAX_VALUE);
        // Scales with whole charge levels only; fractional charge changes size but not damage.
        INFERNO_BASE_DAMAGE = builder.comment("The base damage of the fireball per charge level.")
                .defineInRange("baseDamage", 40D, 0, Double.MAX_VALUE);
        // Passed to igniteForSeconds on each qualifying hit, and a value of 0 is allowed.
        INFERNO_FIRE_SECONDS = builder.comment("The number of seconds targets are set on fire for.")
                .defineInRange("fireSeconds", 8, 0, 6000);
        INFERNO_COOLDOWN = builder.comment("The cooldown in seconds after releasing.")
                .defineInRange("cooldown", 15, 0, 72000);
        // The minimum of 1 guarantees at least one full level is reachable, which is the level a
        // release needs to fire.
        INFERNO_MAX_MULTIPLIER = builder.comment("The maximum charge level the fireball can reach.")
                .defineInRange("maxMultiplier", 15, 1, 1000);
        INFERNO_MAX_MULTIPLIER_MASTERED = builder.comment("The maximum charge level the fireball can reach when mastered.")
                .defineInRange("maxMultiplierMastered", 30, 1, 1000);
        // One step is 0.1 power-scale. The minimum of 1 also keeps the modulo in onHeld from
        // dividing by zero.
        INFERNO_TICKS_PER_STEP = builder.comment("Ticks needed to gain one charge step while holding.")
                .defineInRange("ticksPerStep", 3, 1, 200);
        INFERNO_TICKS_PER_STEP_MASTERED = builder.comment("Ticks needed to gain one charge step while holding, when mastered.")
                .defineInRange("ticksPerStepMastered", 2, 1, 200);
        // Applied to the impact damage, so 0.20 turns a 120 hit into 24 extra burn damage. The
        // upper bound of 5 allows the burn to exceed the hit itself.
        INFERNO_BURN_DAMAGE_MULTIPLIER = builder.comment("The fraction of the impact damage dealt again as bonus burn damage.")
                .defineInRange("burnDamageMultiplier", 0.20D, 0, 5D);
        builder.pop();

        // Built after all four sections, so the spec contains every value defined above.
        SPEC = builder.build();
    }
}
