/*
 * Exercises the Seraphim skill through the Game test harness. Each test logs in a player under its
 * own name at its own far-off x, drives the skill with text commands such as learn, press, attack
 * and tick, and checks the command output and game state. The helpers share the setup: seraphim()
 * gives a slotted holder with a chosen SE, target() gives a sturdy floating mob in front of it,
 * and master() raises a learned skill to full mastery. Game.MAIN.player is read as the player the
 * latest login created, so every test logs in before using it and logs out at the end.
 */
package com.daltario.tensura_minesura.ability.skill.unique.nephilim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SeraphimTest {
    private static final ResourceLocation NEPHILIM = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nephilim");
    private static final ResourceLocation SERAPHIM = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "seraphim");
    /**
     * Seven prerequisite skills. The evolution test masters the first six and leaves the last one,
     * hero_haki, to gate the evolution.
     */
    private static final List<String> PREREQS = List.of("tensura:flame_domination", "tensura:magic_light_transform",
            "tensura:explosion", "tensura:magic_flame_transform", "tensura:light_transform", "tensura:demon_lord_haki", "tensura:hero_haki");

    private static void master(ServerPlayer p, String id) {
        // The lookup goes by the parsed id, and orElseThrow fails with NoSuchElementException if
        // the player lacks the skill, so the skill must be learned first.
        ManasSkillInstance i = SkillAPI.getSkillsFrom(p).getSkill(ResourceLocation.parse(id)).orElseThrow();
        i.setMastery(i.getMaxMastery());
    }

    /** A Seraphim at x (looking along +z), slotted, with the given SE. */
    private static ManasSkillInstance seraphim(String name, double x, double se) {
        Game.run("login " + name, "learn seraphim");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(p).getSkill(SERAPHIM).orElseThrow();
        // Puts Seraphim in ability slot 0 with the last argument, the selected mode, at 0; the
        // slot-dependent checks in the tests below rely on this.
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill.getSkill(), 0);
        NephilimSkill.setSE(p, se);
        return skill;
    }

    private static LivingEntity target(double x, double z) {
        // Spawns an axolotl at (x, 66.4, z) and finds it by the entity number printed after
        // "spawned #". The regex keeps only those digits, so parseInt throws if the output lacks
        // that text.
        String out = Game.run("spawn minecraft:axolotl " + x + " 66.4 " + z);
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        // Max health and spiritual health go to 1000, and knockback resistance goes to 1 so hits
        // don't push the target. Each damage check can then be read as 1000 minus the amount
        // dealt.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setNoGravity(true);                      // held in the air
        e.setHealth(1000);
        TensuraStorages.getExistenceFrom(e).setSpiritualHealth(1000);
        return e;
    }

    @Test
    void aMasteredNephilimWithEveryFireAndLightSkillEvolvesForMagicules() {
        Game.run("login p4sera_evolve", "learn nephilim");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(455000.5, 65, 0.5, 0, 0);
        master(p, NEPHILIM.toString());
        for (String id : PREREQS) Game.run("learn " + id);
        // subList(0, 6) masters every prerequisite except hero_haki, so the first 20 ticks must
        // leave the holder unevolved.
        for (String id : PREREQS.subList(0, 6)) master(p, id);
        // With 160000 of 200000 magicules the holder can pay the evolution cost; the check below
        // expects 160000 - 150000 = 10000 left.
        EnergyHelper.setMaxMagicule(p, 200000);
        TensuraStorages.getExistenceFrom(p).setMagicule(160000);
        Game.run("tick 20");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(SERAPHIM).isPresent(), "Hero Haki not mastered yet");

        // Mastering the last prerequisite lets the next 20 ticks turn Nephilim into Seraphim. This
        // removes Nephilim and sets max SE to 15000.
        master(p, "tensura:hero_haki");
        String out = Game.run("tick 20");
        assertTrue(out.contains("tensura_minesura.seraphim.evolved"), out);
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(SERAPHIM).isPresent());
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(NEPHILIM).isPresent());
        assertEquals(10000, TensuraStorages.getExistenceFrom(p).getMagicule(), 0.01, "150000 magicule");
        assertEquals(15000, NephilimSkill.getMaxSE(p), 1e-9);

        // A prey left at 1 health dies to one hit, which must print 8.00 SE absorbed, four times
        // the 2.00 Halfbreed rate named in the message.
        LivingEntity prey = target(455000.5, 3.5);
        prey.setHealth(1);
        out = Game.run("attack " + prey.getId());
        assertTrue(out.contains("[Abomination] §eSoul absorbed +§f8.00 SE"), "4x the Halfbreed rate: " + out);
        Game.run("logout");
    }

    @Test
    void coatingSplitsHitsIntoSpiritualHarmAndSoulBlastSpendsAShareOfEssence() {
        ManasSkillInstance skill = seraphim("p4sera_blast", 455100.5, 1000);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity foe = target(455100.5, 2.5);
        // Read before the coating is on, so its split can be checked against a plain hit: with
        // base 1.0, for example, health and spiritual health would each end at 999.5.
        float base = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Mode 0 toggles the coating on here and off again at the second press below.
        String out = Game.run("press seraphim 0");
        assertTrue(out.contains("Blazing white flames wreathe your strikes."), out);
        Game.run("attack " + foe.getId());
        assertEquals(1000 - base / 2, foe.getHealth(), 0.05, "half the hit to health");
        assertEquals(1000 - base / 2, TensuraStorages.getExistenceFrom(foe).getSpiritualHealth(), 0.05, "half to the spirit");
        // One second of coating drains 100 SE, taking 1000 to 900.
        Game.run("tick 20");
        assertEquals(900, NephilimSkill.getSE(p), 1e-6, "100 SE a second");
        // The coating is switched off before the blast so the blast's damage is not mixed with the
        // split hit.
        Game.run("press seraphim 0");

        foe.setHealth(1000);
        TensuraStorages.getExistenceFrom(foe).setSpiritualHealth(1000);
        // The Soul Blast (mode 2) costs 5 % of the 900 SE, which is 45, leaving 855. It deals 600
        // to health (1000 to 400) and 200 to spiritual health (1000 to 800).
        Game.run("tick 20", "press seraphim 2");
        assertEquals(400, foe.getHealth(), 1.0, "600 holy");
        assertEquals(800, TensuraStorages.getExistenceFrom(foe).getSpiritualHealth(), 0.5, "200 spiritual harm");
        assertEquals(855, NephilimSkill.getSE(p), 1e-6, "5 % of the SE");

        // Yaw 90 turns the holder away from the foe at +z, so the blast finds no target and SE
        // stays at 855.
        p.setYRot(90);
        out = Game.run("press seraphim 2");
        assertTrue(out.contains("No target in your sights."), out);
        assertEquals(855, NephilimSkill.getSE(p), 1e-6, "refunded");
        foe.discard();
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        Game.run("logout");
    }

    @Test
    void knowledgeOfDestructionAndLightSpirit() {
        ManasSkillInstance skill = seraphim("p4sera_kod", 455200.5, 0);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity near = target(455203.5, 0.5);
        // The sequence is press, wait 100 ticks, press again. The output reports a level 2 blast
        // of 200, which takes the target 3 blocks away from 1000 to 800. It also costs the holder
        // 2 × 5 % of 20 max health, so 2 points, leaving 18.
        String out = Game.run("press seraphim 3", "tick 100", "press seraphim 3", "tick");
        assertTrue(out.contains("§4[Knowledge of Destruction] §6Lv 2 §eDmg: §f200"), out);
        assertEquals(800, near.getHealth(), 0.5, "the blast is centred on the holder");
        assertEquals(18, p.getHealth(), 0.05, "5 % of max health a level");
        // Mode 3 is now on a 700-second cooldown, so the immediate next press is refused.
        assertEquals(700, skill.getCoolDown(3));
        out = Game.run("press seraphim 3");
        assertTrue(out.contains("cannot press seraphim"), out);

        Game.run("tick 14000"); // past the 700 s cooldown
        double maxMagicule = EnergyHelper.getMaxMagicule(p);
        // Holding shift turns the press into Light Spirit. It doubles max magicule, fills the pool
        // to the new max and sets mode 4's cooldown to 900. Shift is released right after so later
        // presses are plain.
        p.setShiftKeyDown(true);
        out = Game.run("press seraphim 3");
        p.setShiftKeyDown(false);
        assertTrue(out.contains("Light Spirit"), out);
        assertEquals(2 * maxMagicule, EnergyHelper.getMaxMagicule(p), 1e-6);
        assertEquals(2 * maxMagicule, TensuraStorages.getExistenceFrom(p).getMagicule(), 1e-6, "filled");
        assertEquals(900, skill.getCoolDown(4));
        near.discard();
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        Game.run("logout");
    }

    @Test
    void sorceryOfNamesAndTheSlottedWards() {
        ManasSkillInstance skill = seraphim("p4sera_names", 455300.5, 0);
        ServerPlayer p = Game.MAIN.player;
        // A plain press of mode 4 opens the Refinement menu, which IRefining.OPEN_MENUS records
        // under the player with this skill instance.
        Game.run("press seraphim 4");
        assertSame(skill, IRefining.OPEN_MENUS.get(p), "Refinement");

        // A shift-press changes the selection to Self. A plain press then carries the holder into
        // the White Soul Sea at y 100, and after 20 more ticks it is still at y 100 rather than
        // falling.
        p.setShiftKeyDown(true);
        String out = Game.run("press seraphim 4");
        p.setShiftKeyDown(false);
        assertTrue(out.contains("§dSelf"), out);
        out = Game.run("press seraphim 4");
        assertTrue(out.contains("The White Soul Sea"), out);
        assertEquals(ModDimensions.WHITE_SOUL_SEA, p.level().dimension());
        assertEquals(100, p.getY(), 0.1, "arrives at y 100");
        Game.run("tick 20");
        assertEquals(100, p.getY(), 0.1, "and stands on the sea's floor");
        // Pressing inside the sea returns the holder to the Overworld at the x it left from.
        out = Game.run("press seraphim 4");
        assertTrue(out.contains("You step back out of the White Soul Sea."), out);
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(455300.5, p.getX(), 1e-6);

        // Another shift-press moves the selection on. After an iron sword is given, the press is
        // refused for want of 70000 MP.
        p.setShiftKeyDown(true);
        Game.run("press seraphim 4");
        p.setShiftKeyDown(false);
        out = Game.run("give minecraft:iron_sword", "press seraphim 4");
        assertTrue(out.contains("Needs 70000 MP."), out);

        // While slotted, a newly added Poison effect is refused and SEVERANCE damage leaves health
        // at 20.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertNull(p.getEffect(MobEffects.POISON), "harmful effects are refused while slotted");
        p.setHealth(20);
        p.hurt(p.damageSources().source(TensuraDamageTypes.SEVERANCE), 5);
        assertEquals(20, p.getHealth(), 1e-6, "severance cancelled");
        // The mastery-gain bonus follows SE on each tick: 7 at 0 SE and 16 at 3000 SE. A tick is
        // therefore run after each SE change before reading it.
        Game.run("tick");
        assertEquals(7, p.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN), 1e-6, "7 at 0 SE");
        NephilimSkill.setSE(p, 3000);
        Game.run("tick");
        assertEquals(16, p.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN), 1e-6, "16 at 3000 SE");

        // Unslotting and one tick bring the bonus back to 0.
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        Game.run("tick");
        assertEquals(0, p.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN), 1e-6, "cleared when unslotted");
        Game.run("logout");
    }
}
