/*
 * Tests Mimir's Counsel: a rune bullet, a draught that trades health for refilled magicule and
 * aura, a charged verdict that deals spiritual damage, and the attribute bonuses added when the
 * skill is learned, slotted and toggled. The first test's values follow on from each other:
 * magicule drops from 20000 to 18500, is refilled to the cap, then spent down to 8000. The last
 * presses reuse that state to check the no-target and too-weak refusals, which spend nothing.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MimirsCounselSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * Builds an id in this mod's namespace, used to look up the attribute modifiers that the skill
     * adds.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    @Test
    void bulletDraughtAndVerdict() {
        ServerPlayer p = UniqueSkillRig.player("p3mimir", 20000);
        Game.run("learn mimirs_counsel");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        TensuraStorages.getExistenceFrom(foe).setSpiritualHealth(1000);

        // The five ticks after the press give the bullet time to reach the foe 6 blocks away; 90
        // damage leaves 410, and the shot costs 1500.
        Game.run("press mimirs_counsel 0", "tick 5");
        assertEquals(410, foe.getHealth(), 0.01, "the 90-damage rune bullet");
        assertEquals(18500, UniqueSkillRig.magicule(p));

        // Aura is zeroed first so the draught's refill is measured from nothing and reads exactly
        // 8000.
        TensuraStorages.getExistenceFrom(p).setAura(0);
        // The draught costs a quarter of the 20 health, leaving 15; adding 40% of the 20000
        // maximum, which is 8000, to 18500 would overshoot, so magicule stops at the 20000 cap.
        Game.run("press mimirs_counsel 1");
        assertEquals(15, p.getHealth(), 0.01, "a quarter of the health paid");
        assertEquals(20000, UniqueSkillRig.magicule(p), 0.01, "MP refilled by 40% of the max (capped)");
        assertEquals(8000, UniqueSkillRig.aura(p), 0.01);
        assertEquals(1, p.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        // Slotting turns on insight, so a 10-damage hit deals 12 and takes the foe from 410 to
        // 398.
        UniqueSkillRig.slot(p, "mimirs_counsel", 0);
        foe.invulnerableTime = 0;
        Game.run("hurt 10 " + foe.getId());
        assertEquals(398, foe.getHealth(), 0.01, "insight: x1.2 dealt");

        // Held 51 ticks to finish charging: the output shows the charge bar, the foe's spiritual
        // health falls from 1000 to 700, and 12000 magicule is spent, from 20000 to 8000.
        String out = Game.run("press mimirs_counsel 2 51");
        assertTrue(out.contains("Mimir's Verdict"), "the charge bar");
        assertEquals(700, TensuraStorages.getExistenceFrom(foe).getSpiritualHealth(), 0.01, "at least 300 spiritual damage");
        assertEquals(1, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY)).getAmplifier());
        assertEquals(8000, UniqueSkillRig.magicule(p), 0.01);

        // With the foe gone and the cooldown cleared, the verdict finds no target and leaves
        // magicule at 8000.
        foe.discard();
        UniqueSkillRig.skill(p, "mimirs_counsel").setCoolDown(0, 2);
        out = Game.run("press mimirs_counsel 2 51");
        assertTrue(out.contains("tensura_minesura.mimir.no_target"), out);
        assertEquals(8000, UniqueSkillRig.magicule(p), 0.01);

        // At 1 health the draught refuses with too_weak.
        p.setHealth(1);
        UniqueSkillRig.skill(p, "mimirs_counsel").setCoolDown(0, 1);
        out = Game.run("press mimirs_counsel 1");
        assertTrue(out.contains("tensura_minesura.mimir.too_weak"), out);
    }

    @Test
    void learnerGainsAndCheaperMagic() {
        ServerPlayer p = UniqueSkillRig.player("p3mimir2", 1000);
        Game.run("learn mimirs_counsel");
        // Learning the skill alone adds 9 to the rate of mastery gain.
        assertEquals(9, p.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN).getModifier(id("mimir_mastery")).amount(), 1e-9);
        UniqueSkillRig.slot(p, "mimirs_counsel", 0);
        // Slotted and toggled, one tick applies a -0.5 magic cost modifier and +2 chant speed.
        Game.run("toggle mimirs_counsel", "tick");
        assertEquals(-0.5, p.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER).getModifier(id("mimir_magic_cost")).amount(), 1e-9);
        assertEquals(2, p.getAttribute(TensuraAttributes.CHANT_SPEED).getModifier(id("mimir_chant")).amount(), 1e-9);
        // Emptying the slot and ticking removes the slot bonuses; only forgetting the skill
        // removes the learned mastery-gain bonus.
        UniqueSkillRig.slot(p, null, 0);
        Game.run("tick");
        assertNull(p.getAttribute(TensuraAttributes.CHANT_SPEED).getModifier(id("mimir_chant")), "unslotted: slot bonuses gone");
        SkillAPI.getSkillsFrom(p).forgetSkill(UniqueSkillRig.skill(p, "mimirs_counsel"));
        assertNull(p.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN).getModifier(id("mimir_mastery")));
    }
}
