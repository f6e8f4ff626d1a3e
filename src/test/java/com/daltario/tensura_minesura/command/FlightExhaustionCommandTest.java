/*
 * Runs /flightexhaustion as an op to set duration, regen, minimum and the elytra switch, reads
 * them back with show, and checks the argument bounds and reset. It then confirms that a non-op
 * may show but not set. The config values are global, so the finally block writes the defaults
 * back, including elytra on, which reset does not touch.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.common.flightexhaustion.FlightExhaustionConfig;

import org.junit.jupiter.api.Test;

/** /flightexhaustion: live-tunes the flight exhaustion config. */
class FlightExhaustionCommandTest {

    @Test
    void setsShowsAndResetsTheFlightExhaustionValues() {
        try {
            // Each setter echoes its value, with the integer regen of 10 printed as "10.0s".
            String out = Game.run("as Dev", "/flightexhaustion duration 45.5", "/flightexhaustion regen 10",
                    "/flightexhaustion minimum 55", "/flightexhaustion affect elytra false", "/flightexhaustion show");
            assertTrue(out.contains("[cmd] §6[Flight Exhaustion] §fFlight duration set to §e45.5s§f."), out);
            assertTrue(out.contains("§fRegeneration set to §e10.0s§f (full recovery)."), out);
            assertTrue(out.contains("§fMust recover to §e55%§f before flying again."), out);
            assertTrue(out.contains("§fElytra exhaustion §cDISABLED§f."), out);
            assertTrue(out.contains("§7Duration: §f45.5s §7| Regen: §f10.0s §7| Min to fly: §f55%"), out);
            assertTrue(out.contains("§7Affects — Creative: §aON §7| Elytra: §cOFF §7| Air Flight: §aON"), out);
            assertEquals(45.5, FlightExhaustionConfig.FLIGHT_SECONDS.get());
            assertFalse(FlightExhaustionConfig.AFFECT_ELYTRA.get());

            // The argument parser rejects 0.5 (below the floor of 1.0) and 101 (above the cap of
            // 100) before the command runs. Reset then restores 30 s, 15 s and 30%.
            out = Game.run("/flightexhaustion duration 0.5", "/flightexhaustion minimum 101",
                    "/flightexhaustion reset", "/flightexhaustion show");
            assertTrue(out.contains("Float must not be less than 1.0"), out);
            assertTrue(out.contains("Float must not be more than 100.0"), out);
            assertTrue(out.contains("§fRestored defaults (30s / 15s / 30%)."), out);
            assertTrue(out.contains("Duration: §f30.0s §7| Regen: §f15.0s §7| Min to fly: §f30%"), out);
            assertTrue(out.contains("Elytra: §cOFF"), "reset restores the times only: " + out);

            // p1Flyer has no op, so show works but duration 5 is refused and the duration stays at
            // 30.
            out = Game.run("login p1Flyer", "/flightexhaustion show", "/flightexhaustion duration 5");
            assertTrue(out.contains("§6[Flight Exhaustion]"), "anyone may look: " + out);
            assertTrue(out.contains("Unknown or incomplete command"), "setting is op only: " + out);
            assertEquals(30.0, FlightExhaustionConfig.FLIGHT_SECONDS.get());
        } finally {
            FlightExhaustionConfig.FLIGHT_SECONDS.set(30.0);
            FlightExhaustionConfig.RECOVER_SECONDS.set(15.0);
            FlightExhaustionConfig.UNLOCK_PERCENT.set(30.0);
            FlightExhaustionConfig.AFFECT_ELYTRA.set(true);
        }
    }
}
