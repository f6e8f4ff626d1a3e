/*
 * Tests the A.L.I.C.E skill by driving commands through Game. Each test logs in a fresh player at
 * its own x, with 10000 max magicule. Mode 0 turns a held stack of books into unbound tomes,
 * paying magicules per book. Mode 1 takes a rollback snapshot, flagged by RP_Set in persistent
 * data, that a later press or a lethal hit restores and a sneaking press purges. The toggle
 * switches appraisal and its boosts, mode 2 opens the refining menu, and the passives cover
 * mastery gain and magicule regeneration.
 */
package com.daltario.tensura_minesura.ability.skill.unique.alice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.extra.ThoughtAccelerationSkill;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class AliceTest {
    /**
     * Key used to look up the learned skill instance.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "alice");

    /** A player at x with A.L.I.C.E, 10000 max magicule and the given magicule. */
    private static ManasSkillInstance alice(String name, double x, double magicule) {
        Game.run("login " + name, "learn alice");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        EnergyHelper.setMaxMagicule(p, 10000);
        TensuraStorages.getExistenceFrom(p).setMagicule(magicule);
        // orElseThrow makes a failed learn stop the test here rather than at a later null.
        return SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
    }

    @Test
    void encodeTurnsHeldBooksIntoUnboundTomesFor500MpEach() {
        ManasSkillInstance skill = alice("p4alice_encode", 446000.5, 1800);
        ServerPlayer p = Game.MAIN.player;
        // With an empty hand the press only reports an input error.
        String out = Game.run("press alice 0");
        assertTrue(out.contains("Input error: Hold a Book"), out);

        // Three books at 500 each cost 1500, so 1800 drops to 300, and one successful use gives
        // mastery 1.
        out = Game.run("give minecraft:book 3", "press alice 0");
        assertTrue(out.contains("Encoded §e3 §fbooks"), out);
        assertTrue(p.getMainHandItem().is(TensuraMaterialItems.UNBOUND_TOME.get()));
        assertEquals(3, p.getMainHandItem().getCount());
        assertEquals(300, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01);
        assertEquals(1, skill.getMastery());

        // Three more books need 1500 but only 300 remain, so the whole stack is refused: the books
        // stay books and mastery stays at 1.
        out = Game.run("give minecraft:book 3", "press alice 0");
        assertTrue(out.contains("Insufficient Magicules. Required: 1500 MP."), out);
        assertTrue(p.getMainHandItem().is(Items.BOOK));
        assertEquals(1, skill.getMastery());
        Game.run("logout");
    }

    @Test
    void rollbackProtocolSnapshotsThenRestoresOnTheNextPress() {
        ManasSkillInstance skill = alice("p4alice_manual", 446100.5, 5000);
        ServerPlayer p = Game.MAIN.player;
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        // A snapshot costs 500 (5000 to 4500) and sets the RP_Set flag.
        String out = Game.run("press alice 1");
        assertTrue(out.contains("State snapshot created"), out);
        assertTrue(p.getPersistentData().getBoolean("RP_Set"));
        assertEquals(4500, ex.getMagicule(), 0.01);

        // Position, magicule and health are all changed after the snapshot, so each restored value
        // can be told apart from the current one.
        p.moveTo(446140.5, 70, 9.5, 0, 0);
        ex.setMagicule(100);
        out = Game.run("hurt 5", "press alice 1");
        assertTrue(out.contains("Rollback complete"), out);
        assertEquals(20, p.getHealth(), 0.01);
        // Magicule goes back to the snapshot's 4500, not up from the current 100.
        assertEquals(4500, ex.getMagicule(), 0.01);
        assertEquals(446100.5, p.getX(), 0.01);
        assertEquals(65, p.getY(), 0.01);
        assertFalse(p.getPersistentData().contains("RP_Set"));
        assertEquals(300, skill.getCoolDown(1));

        out = Game.run("press alice 1");
        assertTrue(out.contains("cannot press alice"), "not during the 300 s cooldown: " + out);
        // 6000 ticks are the 300 s cooldown at 20 ticks a second, after which a new snapshot can
        // be taken.
        out = Game.run("tick 6000", "press alice 1");
        assertTrue(out.contains("State snapshot created"), out);
        // A sneaking press purges the snapshot instead of restoring it; shift is released right
        // after so later presses act normally.
        p.setShiftKeyDown(true);
        out = Game.run("press alice 1");
        p.setShiftKeyDown(false);
        assertTrue(out.contains("Snapshot purged"), out);
        assertFalse(p.getPersistentData().contains("RP_Set"));
        Game.run("logout");
    }

    @Test
    void aLethalHitIsRolledBackAndTheHolderReturnsNextTick() {
        ManasSkillInstance skill = alice("p4alice_auto", 446200.5, 5000);
        ServerPlayer p = Game.MAIN.player;
        Game.run("press alice 1");
        p.moveTo(446230.5, 65, 0.5, 0, 0);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        // Hurt 5 leaves 15 health, so the 30 hit would be lethal; instead the player stays alive
        // with the snapshot's 20 health.
        String out = Game.run("hurt 5", "hurt 30");
        assertTrue(p.isAlive());
        assertEquals(20, p.getHealth(), 0.01, "the snapshot HP");
        // The return to the snapshot position and its message come on the next tick, and the
        // poison gained after the snapshot is cleared.
        out = Game.run("tick");
        assertTrue(out.contains("Critical failure detected"), out);
        assertEquals(446200.5, p.getX(), 0.01);
        assertNull(p.getEffect(MobEffects.POISON));
        assertEquals(300, skill.getCoolDown(1));
        assertFalse(p.getPersistentData().contains("RP_Set"));
        Game.run("logout");
    }

    @Test
    void aHitThatAbsorptionSurvivesIsNotRolledBack() {
        alice("p4alice_absorb", 446400.5, 5000);
        ServerPlayer p = Game.MAIN.player;
        Game.run("press alice 1");
        // Absorption takes 10 of the 25 damage, leaving 5 of 20 health; the hit is not lethal, so
        // the snapshot stays.
        p.setAbsorptionAmount(10);
        Game.run("hurt 25");
        assertEquals(5, p.getHealth(), 0.2, "absorption took 10 of it (EP softens the hit a little)");
        assertTrue(p.getPersistentData().getBoolean("RP_Set"), "the snapshot is kept");
        Game.run("logout");
    }

    @Test
    void appraisalToggleArcaneForgeAndPassives() {
        // Starting at 0 magicule lets the regeneration at the end be read directly.
        ManasSkillInstance skill = alice("p4alice_toggle", 446300.5, 0);
        ServerPlayer p = Game.MAIN.player;
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.fromNamespaceAndPath("tensura", "body_double")).isPresent());

        // Toggling on sets analysis level 1 with radius 30, chant speed 2 and thought
        // acceleration; toggling off returns each to its base.
        String out = Game.run("toggle alice");
        assertTrue(out.contains("Analytical Appraisal §aONLINE"), out);
        assertEquals(1, AttributeHelper.getAnalysisLevel(p));
        assertEquals(30, AttributeHelper.getAnalysisRadius(p));
        assertEquals(2, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-6);
        assertTrue(ThoughtAccelerationSkill.isAccelerated(p));
        Game.run("toggle alice");
        assertEquals(0, AttributeHelper.getAnalysisLevel(p));
        assertEquals(1, p.getAttributeValue(TensuraAttributes.CHANT_SPEED), 1e-6);
        assertFalse(ThoughtAccelerationSkill.isAccelerated(p));

        Game.run("press alice 2");
        // Mode 2 registers this same skill instance in IRefining.OPEN_MENUS under the player.
        assertSame(skill, IRefining.OPEN_MENUS.get(p));

        // One second at 10000 max magicule regenerates 0.33% of it, which is 33.
        Game.run("tick 20");
        assertEquals(9, p.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN), 1e-6);
        assertEquals(33, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01, "0.33 % of max magicule a second");
        Game.run("logout");
    }
}
