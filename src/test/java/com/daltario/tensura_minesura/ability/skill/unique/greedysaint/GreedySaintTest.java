/*
 * Tests the greedy saint skill, whose per-player emerald bank in GreedyBank pays for both a combat
 * boost and a ward against lethal damage. Mode 0 deposits emeralds, mode 1 switches a boost that
 * drains the bank, and the skill toggle arms the ward. Each test checks the bank after every step
 * and logs out at the end.
 */
package com.daltario.tensura_minesura.ability.skill.unique.greedysaint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class GreedySaintTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "greedy_saint");

    /**
     * Logs in a named player with the skill, places them at the test's own x, and returns the
     * skill instance.
     */
    private static ManasSkillInstance saint(String name, double x) {
        Game.run("login " + name, "learn greedy_saint");
        Game.MAIN.player.moveTo(x, 65, 0.5, 0, 0);
        return SkillAPI.getSkillsFrom(Game.MAIN.player).getSkill(ID).orElseThrow();
    }

    @Test
    void offeringBanksEmeraldsAndGoldenGreedSpendsThem() {
        ManasSkillInstance skill = saint("p4greedy_bank", 448000.5);
        ServerPlayer p = Game.MAIN.player;
        // With no emeralds and an empty bank, both modes only reply with a translation key.
        String out = Game.run("press greedy_saint 0");
        assertTrue(out.contains("greedy_saint.no_emeralds"), out);
        out = Game.run("press greedy_saint 1");
        assertTrue(out.contains("greedy_saint.boost_empty"), out);

        // Each emerald block counts as 9, so 2 * 9 + 3 loose emeralds deposit 21. Every emerald
        // item in the inventory is taken, and the deposit earns one mastery point.
        p.getInventory().setItem(4, new ItemStack(Items.EMERALD_BLOCK, 2));
        out = Game.run("give minecraft:emerald 3", "press greedy_saint 0");
        assertTrue(out.contains("greedy_saint.deposited(21, 21)"), out);
        assertTrue(p.getMainHandItem().isEmpty());
        assertTrue(p.getInventory().getItem(4).isEmpty());
        assertEquals(21, GreedyBank.getBank(p));
        assertEquals(1, skill.getMastery());

        out = Game.run("press greedy_saint 1");
        assertTrue(out.contains("greedy_saint.boost_on"), out);
        assertNotNull(p.getEffect(MobEffects.DAMAGE_BOOST));
        assertNotNull(p.getEffect(MobEffects.DAMAGE_RESISTANCE));
        // The boost spends while it runs: after another 40 ticks the bank is 2 lower. Mastery
        // grows by one for each emerald spent since the deposit.
        Game.run("tick 20");
        int bank = GreedyBank.getBank(p);
        assertTrue(bank < 21);
        Game.run("tick 40");
        assertEquals(bank - 2, GreedyBank.getBank(p), "one emerald a second");
        assertEquals(1 + 21 - (bank - 2), skill.getMastery(), 1e-9, "a point per emerald spent");
        // Once switched off, the boost stops drawing on the bank.
        out = Game.run("press greedy_saint 1");
        assertTrue(out.contains("greedy_saint.boost_off"), out);
        Game.run("tick 40");
        assertEquals(bank - 2, GreedyBank.getBank(p));

        // With 1 emerald left, the boost drains the bank to 0 within 2 ticks and then turns itself
        // off.
        GreedyBank.setBank(p, 1);
        out = Game.run("press greedy_saint 1", "tick 2");
        assertEquals(0, GreedyBank.getBank(p));
        assertTrue(out.contains("greedy_saint.boost_empty"), "an empty bank ends the boost: " + out);
        assertFalse(GreedyBank.isBoostActive(p));
        Game.run("logout");
    }

    /**
     * The ward costs 500 emeralds: from 1100 it leaves 600. It sets health to 6 (30 % of 20),
     * clears poison, and then rests for 12000 ticks.
     */
    @Test
    void theToggledWardBuysBackALethalHitThenRests() {
        ManasSkillInstance skill = saint("p4greedy_ward", 448100.5);
        ServerPlayer p = Game.MAIN.player;
        GreedyBank.setBank(p, 1100);
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 200));
        String out = Game.run("toggle greedy_saint", "hurt 100");
        assertTrue(out.contains("greedy_saint.revive_on"), out);
        assertTrue(out.contains("The price of life: §c-500 emeralds§e. §7Remaining: §a600"), out);
        assertTrue(p.isAlive());
        assertFalse(p.getPose() == Pose.DYING);
        assertEquals(6, p.getHealth(), 0.01, "30 % of max health");
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertEquals(600, GreedyBank.getBank(p));
        assertEquals(p.level().getGameTime() + 12000, GreedyBank.getReviveReadyAt(p), 2);

        // While the ward rests it does not save the player. It switches the skill off and charges
        // nothing.
        out = Game.run("tick 80", "hurt 100");
        assertTrue(out.contains("The ward is still resting"), out);
        assertFalse(skill.isToggled());
        assertEquals(Pose.DYING, p.getPose(), "switched off, the ward lets its holder die");
        assertEquals(600, GreedyBank.getBank(p));

        // The bank and ready time are read from the respawned player to show they survive death.
        // The "as" command selects that player again before logout.
        ServerPlayer respawned = Game.MAIN.server.getPlayerList().respawn(p, false);
        assertEquals(600, GreedyBank.getBank(respawned), "the bank outlives death");
        assertEquals(GreedyBank.getReviveReadyAt(p), GreedyBank.getReviveReadyAt(respawned));
        Game.run("as p4greedy_ward", "logout");
    }
}
