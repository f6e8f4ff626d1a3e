package com.daltario.tensura_minesura.ability.skill.common.flightexhaustion;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Flight stamina bar shared by every flight mode (creative/racial, Elytra, Air Flight). Configure the flight duration,
 * recovery period, the percentage that must recover before flying again, and which flight types drain the bar.
 */
public final class FlightExhaustionConfig {

    /**
     * Full scale of the bar. The HUD fraction is the bar value divided by this.
     */
    public static final float MAX = 100f;
    public static final float DEF_FLIGHT_SECONDS = 30f;
    public static final float DEF_RECOVER_SECONDS = 15f;
    public static final float DEF_UNLOCK_PERCENT = 30f;

    private FlightExhaustionConfig() {
    }

    /**
     * The builder must be declared above the static block, because static initialisers run in text
     * order and the block uses it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue FLIGHT_SECONDS;
    public static final ModConfigSpec.DoubleValue RECOVER_SECONDS;
    public static final ModConfigSpec.DoubleValue UNLOCK_PERCENT;
    public static final ModConfigSpec.BooleanValue AFFECT_CREATIVE;
    public static final ModConfigSpec.BooleanValue AFFECT_ELYTRA;
    public static final ModConfigSpec.BooleanValue AFFECT_AIR_FLIGHT;

    public static final ModConfigSpec SPEC;

    static {
        BUILDER.comment("Flight exhaustion stamina bar — shared by creative/racial flight, Elytra, and Air Flight.")
                .push("flightExhaustion");

        FLIGHT_SECONDS = BUILDER
                .comment("Seconds of continuous flight before the bar fills and flight locks out.")
                .defineInRange("flightSeconds", DEF_FLIGHT_SECONDS, 0.5D, 3600.0D);
        RECOVER_SECONDS = BUILDER
                .comment("Seconds grounded needed to fully recover from 0% to 100%.")
                .defineInRange("recoverSeconds", DEF_RECOVER_SECONDS, 0.5D, 3600.0D);
        UNLOCK_PERCENT = BUILDER
                .comment("Percent the bar must recover to (after locking out) before flight is allowed again.")
                .defineInRange("unlockPercent", DEF_UNLOCK_PERCENT, 0.0D, 100.0D);
        AFFECT_CREATIVE = BUILDER
                .comment("Whether creative-mode / racial (gravity-manipulation) flight drains the bar.")
                .define("affectCreative", true);
        AFFECT_ELYTRA = BUILDER
                .comment("Whether Elytra flight drains the bar.")
                .define("affectElytra", true);
        AFFECT_AIR_FLIGHT = BUILDER
                .comment("Whether the Tensura Air Flight battlewill (noGravity) drains the bar.")
                .define("affectAirFlight", true);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /** Per-tick fill amount for a continuous-flight window of FLIGHT_SECONDS. */
    public static float fillPerTick() {
        // Example: 30 s × 20 ticks = 600 ticks, so 100 / 600 ≈ 0.167 per tick. The 0.5-tick floor
        // guards the division, but the config minimum of 0.5 s (10 ticks) already keeps it from
        // applying.
        return MAX / Math.max(0.5f, FLIGHT_SECONDS.get().floatValue() * 20f);
    }

    /** Per-tick drain amount for a full recovery over RECOVER_SECONDS. */
    public static float drainPerTick() {
        // Example: 15 s gives 300 ticks, so 100 / 300 ≈ 0.333 per tick, emptying a full bar in 15
        // s.
        return MAX / Math.max(0.5f, RECOVER_SECONDS.get().floatValue() * 20f);
    }

    /** The bar value the player must reach (after lock-out) to be allowed to fly again. */
    public static float unlockValue() {
        // Example: 30% gives 30 on the 0 to 100 bar. The clamp repeats the config range.
        return MAX * Mth.clamp(UNLOCK_PERCENT.get().floatValue(), 0f, 100f) / 100f;
    }
}
