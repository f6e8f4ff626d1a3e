/*
 * Builds the NeoForge config spec for The Boundless Armory skill. A static block opens one section
 * at a time, defines each value with its default and allowed range, closes the section, and
 * finally builds SPEC. The value fields are filled while the class initialises, and callers read
 * them through get().
 */
package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config values for {@link TheBoundlessArmorySkill}.
 */
public class BoundlessArmoryConfig {
    /**
     * The built spec, which is what gets registered as the mod's config.
     */
    public static final ModConfigSpec SPEC;

    // The Boundless Armory (evolution from Master Artisan)
    public static final ModConfigSpec.DoubleValue EVOLVE_MP;
    // Unlimited Atelier (passive)
    public static final ModConfigSpec.DoubleValue ATELIER_STRIKE_BONUS;
    // Armory Awakened (toggle)
    public static final ModConfigSpec.DoubleValue TOGGLE_UPKEEP_MP;
    /**
     * The orbiter settings below all belong to the toggleArmoryAwakened section.
     */
    public static final ModConfigSpec.IntValue ORBITER_COUNT;
    public static final ModConfigSpec.DoubleValue ORBITER_RADIUS;
    public static final ModConfigSpec.DoubleValue ORBITER_STRIKE_RANGE;
    public static final ModConfigSpec.IntValue ORBITER_STRIKE_COOLDOWN_TICKS;
    public static final ModConfigSpec.DoubleValue ORBITER_ANGULAR_SPEED;
    // Mode: Cemetery of Blades
    public static final ModConfigSpec.DoubleValue DOMAIN_MP_COST;
    /**
     * The domain settings belong to the modeDomainOfBlades section.
     */
    public static final ModConfigSpec.IntValue DOMAIN_COOLDOWN;
    public static final ModConfigSpec.DoubleValue DOMAIN_RADIUS;
    public static final ModConfigSpec.IntValue DOMAIN_DURATION_TICKS;
    public static final ModConfigSpec.IntValue DOMAIN_SWORD_COUNT;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push opens a named section and must be matched by a pop before the next push, or
        // later values would nest inside it.
        b.push("BoundlessArmory");
        // Using Double.MAX_VALUE as the upper bound leaves the cost effectively unlimited.
        EVOLVE_MP = b.comment("One-off Magicule cost to evolve Master Artisan into The Boundless Armory once fully mastered (stays a Unique skill -- no Awakening needed).")
                .defineInRange("evolveMp", 2000.0, 0.0, Double.MAX_VALUE);
        b.pop();

        b.push("passive");
        // The lower bound of 1.0 keeps the passive from ever reducing damage.
        ATELIER_STRIKE_BONUS = b.comment("Unlimited Atelier: physical/battlewill damage multiplier while the skill is in slot (1.4 = +40%).").defineInRange("atelierStrikeBonus", 1.4, 1.0, 10.0);
        b.pop();

        b.push("toggleArmoryAwakened");
        TOGGLE_UPKEEP_MP = b.comment("Magicule/second upkeep while Armory Awakened (the orbiting weapon copies) is toggled on.").defineInRange("toggleUpkeepMp", 25.0, 0.0, Double.MAX_VALUE);
        ORBITER_COUNT = b.comment("How many copies of your held weapon orbit you while Armory Awakened is on.").defineInRange("orbiterCount", 5, 1, 20);
        ORBITER_RADIUS = b.comment("Orbit radius in blocks around you.").defineInRange("orbiterRadius", 2.5, 0.5, 16.0);
        ORBITER_STRIKE_RANGE = b.comment("How close an enemy must be to an orbiting copy for it to strike (each strike is a real swing with your weapon's own damage, enchantments and on-hit effects).").defineInRange("orbiterStrikeRange", 2.2, 0.5, 16.0);
        ORBITER_STRIKE_COOLDOWN_TICKS = b.comment("Ticks between strikes for a single orbiting copy (20 ticks = 1 second).").defineInRange("orbiterStrikeCooldownTicks", 15, 1, 200);
        // The default of 0.04 rad per tick gives 2π / 0.04 ≈ 157 ticks, about 7.9 s per turn. A
        // value of 0.0 stops the spin.
        ORBITER_ANGULAR_SPEED = b.comment("Radians per tick the orbit rotates (lower = slower spin). ~0.157 = one full turn every 2 seconds.").defineInRange("orbiterAngularSpeed", 0.04, 0.0, 2.0);
        b.pop();

        b.push("modeDomainOfBlades");
        DOMAIN_MP_COST = b.comment("Magicule cost to open the Cemetery of Blades domain.").defineInRange("domainMpCost", 3000.0, 0.0, Double.MAX_VALUE);
        // Measured in seconds, unlike the tick-based values around it: 600 is ten minutes.
        DOMAIN_COOLDOWN = b.comment("Cooldown in seconds before the domain can be opened again.").defineInRange("domainCooldown", 600, 0, 72000);
        DOMAIN_RADIUS = b.comment("Radius in blocks the domain covers around you.").defineInRange("domainRadius", 30.0, 1.0, 200.0);
        // The minimum of 20 ticks keeps the domain open for at least one second.
        DOMAIN_DURATION_TICKS = b.comment("How long the domain lasts, in ticks (20 ticks = 1 second; 2400 = 120s).").defineInRange("domainDurationTicks", 2400, 20, 72000);
        // A value of 0 plants no decorative swords.
        DOMAIN_SWORD_COUNT = b.comment("How many copies of your weapon are planted in the ground across the domain as decoration (purely visual -- keep this reasonable, they're real entities). Arranged in concentric rings.").defineInRange("domainSwordCount", 90, 0, 600);
        b.pop();

        // Building after the last pop freezes the spec, so every value must be defined above this
        // line.
        SPEC = b.build();
    }
}
