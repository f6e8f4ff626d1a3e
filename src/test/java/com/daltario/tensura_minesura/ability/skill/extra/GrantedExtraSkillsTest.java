/*
 * Runs a scripted game session through Game.run commands and checks three granted extra skills.
 * Endless Appetite counts dubious food until the fifteenth meal teaches it. The Walpurgis gate
 * sends the player to the island dimension and back, with a cooldown and a saved return point.
 * Magicule Injection moves MP into a target each tick, at a cost to the caster, and poisons a
 * target it overfills. A last case checks that Magicule Injection is acquired at 20000 EP only by
 * a candidate who drank a Full Potion.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.walpurgis.WalpurgisIsland;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** endless-appetite, walpurgis and magicule-injection (its use and its acquisition). */
class GrantedExtraSkillsTest {

    /**
     * Reads the dubious-food count from the PlayerPersisted compound. An absent tag or key reads
     * as 0, which the first assertion relies on for a fresh player.
     */
    private static int eaten(ServerPlayer p) {
        return p.getPersistentData().getCompound("PlayerPersisted").getInt("MinesuraDubiousFoodEaten");
    }

    @Test
    void endlessAppetiteAfterFifteenDubiousFoods() {
        ServerPlayer p = player("p5_appetite", 7600.5, 5000.5);
        // Eating a different food first shows that such food leaves the counter untouched.
        Game.run("give tensura:enchanted_silver_apple", "use", "tick 32");
        assertEquals(0, eaten(p), "other food does not count");

        String out = "";
        for (int i = 1; i <= 15; i++) {
            out = Game.run("give tensura:dubious_food", "use", "tick 32");
            // Checking after the 14th meal pins the threshold: the count is 14 and the skill is
            // still absent, so the 15th meal is the one that grants it.
            if (i == 14) {
                assertEquals(14, eaten(p));
                assertFalse(SkillAPI.getSkillsFrom(p).getSkill(id("endless_appetite")).isPresent());
            }
        }
        assertEquals(15, eaten(p));
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(id("endless_appetite")).isPresent(), "learned at the 15th");
        // out holds only the last loop pass's output, so the learned message must arrive with the
        // 15th meal.
        assertTrue(out.contains("[to p5_appetite] tensura_minesura.endless_appetite.learned"), out);
        Game.run("give tensura:dubious_food", "use", "tick 32");
        assertEquals(15, eaten(p), "no more counting once learned");
        leave("p5_appetite");
    }

    @Test
    void walpurgisGateGoesToTheIslandAndBack() {
        ServerPlayer p = player("p5_walpurgis", 7700.5, 5000.5);
        ManasSkillInstance s = slot(p, "walpurgis");
        Game.run("press walpurgis");
        assertEquals(ModDimensions.WALPURGIS, p.level().dimension(), "through the gate");
        // Arrival is checked at SURFACE_Y + 2 and x 0.5. The block at (0, SURFACE_Y, 0) must then
        // be non-air, which shows the island was built on first use.
        assertEquals(WalpurgisIsland.SURFACE_Y + 2, p.getY(), 0.1, "arrives a block above the island (and drops onto it)");
        assertEquals(0.5, p.getX(), 0.01);
        assertFalse(p.level().getBlockState(new net.minecraft.core.BlockPos(0, WalpurgisIsland.SURFACE_Y, 0)).isAir(), "the island was built");
        // A trip sets cooldown slot 0 to 60, so pressing again at once leaves the player in the
        // Walpurgis dimension.
        assertEquals(60, s.getCoolDown(0));
        Game.run("press walpurgis");
        assertEquals(ModDimensions.WALPURGIS, p.level().dimension(), "on cooldown");

        // Clearing slot 0 by hand skips the wait, so the next press returns to the overworld x
        // that was saved on departure.
        s.setCoolDown(0, 0);
        Game.run("press walpurgis");
        assertEquals(Level.OVERWORLD, p.level().dimension(), "back to the saved return point");
        assertEquals(7700.5, p.getX(), 0.01);

        // The second player is placed on the island with teleportTo, never through the gate, so no
        // return point exists; the press reports this and leaves them there.
        ServerPlayer q = player("p5_walpurgis2", 7710.5, 5000.5);
        ServerLevel island = Game.MAIN.server.getLevel(ModDimensions.WALPURGIS);
        q.teleportTo(island, 3.5, WalpurgisIsland.SURFACE_Y + 1, 0.5, 0, 0);
        slot(q, "walpurgis");
        String out = Game.run("press walpurgis");
        assertTrue(out.contains("No return point saved."), out);
        assertEquals(ModDimensions.WALPURGIS, q.level().dimension());
        leave("p5_walpurgis", "p5_walpurgis2");
    }

    @Test
    void magiculeInjectionOverfillsTheTarget() {
        ServerPlayer t = dummy("p5_inject_t", 7805.5, 5000.5);
        // With the target's maximum at 100, the 1350 MP injected later is far over it, which is
        // what raises the poison level.
        EnergyHelper.setMaxMagicule(t, 100);
        ServerPlayer p = player("p5_inject", 7800.5, 5000.5);
        ManasSkillInstance s = slot(p, "magicule_injection");
        energy(p, 400);
        look(p, t, t.getEyeHeight());
        // The caster holds 400 against an opening cost of 500, so the press is refused: nothing
        // reaches the target and no cooldown starts.
        Game.run("as p5_inject", "press magicule_injection 0 5");
        assertEquals(0, mp(t), "400 MP is short of the 500 a channel opens with");
        assertFalse(s.onCoolDown(0));

        energy(p, 10_000);
        // Traced over thirty ticks, the target gains 30 × 45 = 1350. The caster pays 500 + 30 ×
        // 100 = 3500 and keeps 6500 of 10000.
        String out = Game.run("press magicule_injection 0 30");
        assertEquals(30 * 45, mp(t), 0.01, "45 MP a tick into the target");
        assertEquals(10_000 - 500 - 30 * 100, mp(p), 0.01, "500 to open, 100 a tick");
        // Amplifier 3 is the fourth effect level. The expected poison damage is 10 + 6 × 3 = 28.
        assertEquals(3, amp(t, tensura(TensuraMobEffects.MAGICULE_POISON)), "overfilled far past 30 %: Magicule Poison IV");
        assertEquals(10 + 6 * 3, taken(t), 0.01, "and 10 + 6 x 3 poison damage");
        // After the channel, slot 0's cooldown is 20. The actionbar lines show the target's MP
        // with an OVERFILLED tag.
        assertEquals(20, s.getCoolDown(0));
        assertTrue(out.contains("[to p5_inject actionbar] §b✦ p5_inject_t §7MP"), out);
        assertTrue(out.contains("[OVERFILLED +"), out);

        // With the skill slotted, 10 magicule poison damage is halved to 5 and then scaled by
        // epKept(p), as the expected health is written.
        float health = p.getHealth();
        p.hurt(p.damageSources().source(TensuraDamageTypes.MAGICULE_POISON), 10);
        assertEquals(health - 10 * 0.5 * epKept(p), p.getHealth(), 0.01, "slotted: magicule poison damage halved");
        leave("p5_inject", "p5_inject_t");
    }

    /** Logs in a player who has learned and mastered Poison, Molecular Manipulation and Mana Manipulation. */
    private static ServerPlayer injectionCandidate(String name) {
        // Each of the three prerequisite skills is learned by the player, then set to mastery 100
        // with an edit command.
        ServerPlayer p = player(name, 7900.5, 5000.5);
        for (String skill : new String[] {"poison", "molecular_manipulation", "mana_manipulation"})
            Game.run("as " + name, "learn tensura:" + skill, "as Dev", "/tensura edit " + name + " ability mastery tensura:" + skill + " 100");
        return p;
    }

    @Test
    void magiculeInjectionIsAcquiredAt20000EPOnlyAfterAFullPotionIsDrunk() {
        ServerPlayer drank = injectionCandidate("p5_potion");
        ServerPlayer dry = injectionCandidate("p5_nopotion");
        // Only p5_potion drinks. The empty main hand afterwards shows the potion was consumed, not
        // just held.
        Game.run("as p5_potion", "give tensura:full_potion", "use", "tick 32");
        assertTrue(drank.getMainHandItem().isEmpty(), "drunk and used up");
        // Both players reach 20000 EP in the same command batch, so the potion is the only
        // difference between them.
        Game.run("as Dev", "/tensura edit p5_potion ep 20000", "/tensura edit p5_nopotion ep 20000");
        assertTrue(SkillAPI.getSkillsFrom(drank).getSkill(id("magicule_injection")).isPresent());
        assertTrue(SkillAPI.getSkillsFrom(dry).getSkill(id("magicule_injection")).isEmpty(), "no Full Potion drunk");
        leave("p5_potion", "p5_nopotion");
    }
}
