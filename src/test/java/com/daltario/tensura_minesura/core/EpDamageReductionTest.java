/*
 * Checks how incoming health damage and spiritual damage shrink as a player's base max EP grows.
 * The reduction scales linearly from 0 up to the maximum percent when EP reaches the cap, and
 * stays at the maximum beyond it. It also checks the /dmgreduction command that edits these saved
 * settings. Each test ends with restoreDefaults in a finally block, so the enabled flag, the cap
 * and the maximum are reset for the rest of the suite.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** ep-damage-reduction (incoming and spiritual damage) and /dmgreduction. */
class EpDamageReductionTest {

    private static EpDamageReductionSavedData data() {
        return EpDamageReductionSavedData.get(Game.MAIN.server.overworld());
    }

    /**
     * The values the rest of the suite expects: enabled, a 2 000 000 EP cap and 90 % reduction at
     * the cap.
     */
    private static void restoreDefaults() {
        data().setEnabled(true);
        data().setEpCap(2_000_000D);
        data().setMaxReductionPercent(90D);
    }

    /** Health lost to a plain hit of 10 (healed first, out of the hurt cooldown). */
    private static float healthLostTo10(ServerPlayer p) {
        p.setHealth(p.getMaxHealth());
        // Waiting 11 ticks lets any earlier hit's hurt cooldown run out, so the plain hit of 10
        // lands in full on the current player.
        Game.run("tick 11", "hurt 10");
        return p.getMaxHealth() - p.getHealth();
    }

    /** Spiritual health lost to 10 spiritual damage. */
    private static double spiritLostTo10(ServerPlayer p) {
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        ex.setSpiritualHealth(100.0);
        // Deals the spiritual damage with no source, starting from a known 100.
        TensuraDamageHelper.directSpiritualHurt(p, null, 10.0F);
        return 100.0 - ex.getSpiritualHealth();
    }

    @Test
    void damageShrinksWithBaseMaxEpUpToTheCap() {
        Game.run("login p1Tank");
        ServerPlayer p = Game.MAIN.player;
        // 600 000 + 400 000 gives 1 000 000 base max EP, half of the 2 000 000 cap, so the
        // reduction is 0.5 × 90 % = 45 % and 5.5 of each 10 is lost.
        EnergyHelper.setMaxMagicule(p, 600_000);
        EnergyHelper.setMaxAura(p, 400_000);
        try {
            // 1M of the 2M cap: half of 90 %
            assertEquals(10 * (1 - 0.45F), healthLostTo10(p), 1e-4);
            assertEquals(10 * (1 - 0.45), spiritLostTo10(p), 1e-4);

            // 1 000 000 is now twice the cap, so the reduction is the full 90 % and only 1 of 10
            // is lost.
            data().setEpCap(500_000); // past the cap the reduction stays at the maximum
            assertEquals(10 * (1 - 0.9F), healthLostTo10(p), 1e-4);
            data().setMaxReductionPercent(50);
            // With the maximum lowered to 50 % and EP still past the cap, exactly half of the 10
            // spiritual damage gets through.
            assertEquals(5.0, spiritLostTo10(p), 1e-4);

            // Disabled, both kinds of damage arrive unreduced.
            data().setEnabled(false);
            assertEquals(10.0F, healthLostTo10(p), 1e-4);
            assertEquals(10.0, spiritLostTo10(p), 1e-4);
        } finally {
            restoreDefaults();
        }
    }

    @Test
    void dmgReductionCommandTunesTheSavedSettings() {
        try {
            // The last two commands fail their argument bounds: the cap must be at least 1.0 and
            // the maximum at most 100.0. The saved values therefore stay at 1000 and 25.5.
            String out = Game.run("as Dev", "/dmgreduction get", "/dmgreduction disable", "/dmgreduction cap 1000",
                    "/dmgreduction max 25.5", "/dmgreduction get", "/dmgreduction cap 0", "/dmgreduction max 101");
            assertTrue(out.contains("§fEnabled: §etrue §f| Cap: §e2000000.0 EP §f| Max reduction at cap: §e90.0%"), out);
            assertTrue(out.contains("[cmd] §6[EP Damage Reduction] §fDisabled."), out);
            assertTrue(out.contains("§fCap set to §e1000.0 EP§f."), out);
            assertTrue(out.contains("§fMax reduction at cap set to §e25.5%§f."), out);
            assertTrue(out.contains("§fEnabled: §efalse §f| Cap: §e1000.0 EP §f| Max reduction at cap: §e25.5%"), out);
            assertTrue(out.contains("Double must not be less than 1.0"), out);
            assertTrue(out.contains("Double must not be more than 100.0"), out);
            assertFalse(data().isEnabled());
            assertEquals(1000.0, data().getEpCap());
            assertEquals(25.5, data().getMaxReductionPercent());

            // The enable, typed as Dev, is applied. The disable from a non-op is rejected as an
            // unknown command, so the setting stays enabled.
            out = Game.run("/dmgreduction enable", "login p1NotOp", "/dmgreduction disable");
            assertTrue(out.contains("§fEnabled."), out);
            assertTrue(out.contains("Unknown or incomplete command"), out);
            assertTrue(data().isEnabled());
        } finally {
            restoreDefaults();
        }
    }
}
