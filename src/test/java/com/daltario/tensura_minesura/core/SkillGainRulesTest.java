/*
 * Covers the server rules on unlocking skills: the disableNaturalSkillGain gamerule, the
 * unique-skill cap gamerule with per-player overrides, and the /uniqueskillcap command that shows
 * and changes both. Commands that need op are run as Dev, then the harness switches back to the
 * test player; results are read from the harness's learn output ("learned" or "not learned") and
 * from chat lines. Each test puts the gamerules back in a finally block, the cap to 100, because
 * the rules are shared by every test on this server.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** gamerule-no-natural-skills, unique-skill-cap and /uniqueskillcap: the UNLOCK_SKILL rules. */
class SkillGainRulesTest {

    /**
     * The one server all these tests share, used to reach its gamerules and player list.
     */
    private static final MinecraftServer SERVER = Game.MAIN.server;

    @Test
    void disableNaturalSkillGainRefusesOnlyTheModsExtraAndCommonSkills() {
        Game.run("login p1Natural", "as Dev", "/gamerule disableNaturalSkillGain true", "as p1Natural");
        try {
            String out = Game.run("learn handicraft", "learn kinetic_battery", "learn tensura:poison", "learn wonder_born");
            assertTrue(out.contains("not learned handicraft"), "the mod's common skill: " + out);
            assertTrue(out.contains("not learned kinetic_battery"), "the mod's extra skill: " + out);
            // "learned X" is also a substring of "not learned X", so a granted skill is checked
            // both ways.
            assertTrue(out.contains("learned tensura:poison") && !out.contains("not learned tensura:poison"), "Tensura's own: " + out);
            assertTrue(out.contains("learned wonder_born") && !out.contains("not learned wonder_born"), "a unique: " + out);
        } finally {
            // The gamerule is reset through the server even when an assertion fails.
            SERVER.getGameRules().getRule(ModContent.DISABLE_NATURAL_SKILL_GAIN).set(false, SERVER);
        }
        // With the rule off again, the mod's common skill is learned as usual.
        assertTrue(Game.run("learn handicraft").contains("learned handicraft"));
    }

    @Test
    void uniqueSkillCapBlocksUnlocksPastThePersonalOrGlobalLimit() {
        Game.run("login p1Collector", "as Dev", "/uniqueskillcap player p1Collector set 1", "as p1Collector");
        ServerPlayer p = Game.MAIN.player;
        try {
            // A personal cap of 1: wonder_born takes the one slot, so mpreg is refused with the
            // Voice of the World message.
            String out = Game.run("learn wonder_born", "learn mpreg");
            assertTrue(out.contains("learned wonder_born") && out.contains("not learned mpreg"), out);
            assertTrue(out.contains("[to p1Collector] §c[Voice of the World] §fYou already have 1 Unique Skill — the maximum allowed. "
                    + "Use §e/tensura edit ability revoke§f to free a slot."), out);
            // Skills that aren't unique don't count toward the cap.
            assertTrue(Game.run("learn tensura:self_regeneration").contains("learned tensura:self_regeneration"), "not a unique");

            // With the override removed, the global cap of 2 applies: the player holds 1, mpreg
            // makes 2, and star_detective is refused.
            Game.run("as Dev", "/uniqueskillcap player p1Collector reset", "/uniqueskillcap set 2", "as p1Collector");
            out = Game.run("learn mpreg", "learn star_detective");
            assertTrue(out.contains("learned mpreg") && !out.contains("not learned mpreg"), out);
            assertTrue(out.contains("not learned star_detective"), out);
            assertTrue(out.contains("You already have 2 Unique Skills — the maximum allowed."), out);

            // A cap of -1 lifts the limit, so a third unique is learned.
            Game.run("as Dev", "/uniqueskillcap set -1", "as p1Collector");
            assertFalse(Game.run("learn star_detective").contains("not learned"), "-1: unlimited");
            assertEquals(3, UniqueSkillCapCommand.countUnique(p));
        } finally {
            SERVER.getGameRules().getRule(ModContent.UNIQUE_SKILL_CAP).set(100, SERVER);
        }
    }

    @Test
    void uniqueSkillCapCommandShowsAndChangesTheLimits() {
        try {
            // This player is not op: the two get commands answer, while the two set commands fail
            // to parse.
            String out = Game.run("login p1Capper", "learn wonder_born", "/uniqueskillcap get",
                    "/uniqueskillcap player p1Capper get", "/uniqueskillcap set 3", "/uniqueskillcap player p1Capper set 4");
            assertTrue(out.contains("[cmd] §6[Unique Skill Cap] §fGlobal limit: §e100"), "anyone may look: " + out);
            assertTrue(out.contains("§ep1Capper§f — cap: §f§e100 §7(global default) §7| owns §e1§7 unique skill(s)"), out);
            // Splitting with limit -1 keeps trailing empty pieces, so pieces − 1 counts every
            // occurrence even when the message ends the output.
            assertEquals(2, out.split("Unknown or incomplete command", -1).length - 1, "set is op only: " + out);

            // As Dev the set commands run; -2 is below the argument's lower bound of -1 and is
            // rejected.
            out = Game.run("as Dev", "/uniqueskillcap set 7", "/uniqueskillcap player p1Capper set 0",
                    "/uniqueskillcap player p1Capper get", "/uniqueskillcap set -2", "/uniqueskillcap player p1Capper reset",
                    "/uniqueskillcap player p1Capper get", "/uniqueskillcap set -1", "/uniqueskillcap get");
            assertTrue(out.contains("§fGlobal limit set to §e7."), out);
            assertTrue(out.contains("§ep1Capper§f's personal limit set to §e0."), out);
            assertTrue(out.contains("— cap: §fpersonal: §e0 §7(global: §e7)"), out);
            assertTrue(out.contains("Integer must not be less than -1"), out);
            assertTrue(out.contains("§ep1Capper§f's personal override removed. Will use global limit: §e7."), out);
            assertTrue(out.contains("— cap: §f§e7 §7(global default)"), out);
            assertTrue(out.contains("§fGlobal limit: §aUnlimited"), out);
            ServerPlayer p = SERVER.getPlayerList().getPlayerByName("p1Capper");
            // Resetting the override removes its key from the player's persistent data, not just
            // its value.
            assertFalse(p.getPersistentData().contains(UniqueSkillCapCommand.PD_CAP_OVERRIDE));
        } finally {
            SERVER.getGameRules().getRule(ModContent.UNIQUE_SKILL_CAP).set(100, SERVER);
        }
    }
}
