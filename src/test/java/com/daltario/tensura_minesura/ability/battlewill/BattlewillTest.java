/*
 * Exercises the battlewill arts through the console, with one caster per test at its own x so
 * tests don't meet. It covers Slashstorm's extra hits, Air Jump's unlock and its one leap per
 * flight, Evasion Step's timed dodge and mastered toggle, After Image's unlock and vanishing, the
 * Ultra Instinct grant, and Greater Battlewill's magicule-to-aura transfer. Costs, cooldowns and
 * health are read back as exact numbers.
 */
package com.daltario.tensura_minesura.ability.battlewill;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.battlewill.utility.EvasionStepArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class BattlewillTest {

    /** Learns the skill (any namespace) and masters it. */
    private static ManasSkillInstance master(ServerPlayer p, String id) {
        SkillAPI.getSkillsFrom(p).learnSkill(SkillRegistry.SKILLS.get(id(id)));
        ManasSkillInstance instance = skill(p, id);
        instance.setMastery(instance.getMaxMastery());
        return instance;
    }

    private static void slot(ServerPlayer p, String id) {
        // Binds the art to ability slot 0, mode 0; Slashstorm only adds hits while bound, as the
        // unbound hit at 491 shows.
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill(p, id).getSkill(), 0);
    }

    @Test
    void slashstormReplaysAMeleeHitAsExtraThirds() {
        ServerPlayer p = caster("p7storm", 309000.5, 0, 0);
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(9);
        LivingEntity t = target(309001.5, 65, 0.5);
        // Attack damage 9 against 500 HP: unbound, the hit takes exactly 9, leaving 491.
        Game.run("learn slashstorm", "attack " + t.getId());
        assertEquals(491, t.getHealth(), 1e-3, "not slotted");

        slot(p, "slashstorm");
        // Clears the target's hurt invulnerability so the next attack isn't ignored.
        t.invulnerableTime = 0;
        Game.run("attack " + t.getId());
        // 491 − 9 = 482, then two extra hits of 9 / 3 = 3 each give 476; the art then rests 25
        // ticks.
        assertEquals(482 - 2 * 3, t.getHealth(), 1e-3, "two extra hits of a third");
        assertEquals(25, skill(p, "slashstorm").getCoolDown(0));

        // Clears the cooldown and maxes mastery so the third attack triggers again: 476 − 9 = 467,
        // then three thirds leave 458.
        skill(p, "slashstorm").setCoolDown(0, 0);
        skill(p, "slashstorm").setMastery(skill(p, "slashstorm").getMaxMastery());
        t.invulnerableTime = 0;
        Game.run("attack " + t.getId());
        assertEquals(467 - 3 * 3, t.getHealth(), 1e-3, "mastered: three");
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
    }

    @Test
    void airJumpIsLearnedThenLeapsOncePerFlight() {
        ServerPlayer p = caster("p7airjump", 309100.5, 0, 1_000);
        master(p, "tensura:instant_move");
        // Air Jump also needs Air Flight mastered, so forty ticks later it is still absent.
        String out = Game.run("tick 40");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(id("air_jump")).isPresent(), "Air Flight not mastered yet");
        master(p, "tensura:air_flight");
        out = Game.run("tick 40");
        assertTrue(out.contains("[to p7airjump] tensura_minesura.air_jump.learned"), out);

        // The client: a jump off the ground arms it, a second jump press in the air asks for the leap.
        Game.run("tick");
        assertTrue(p.onGround(), "standing on the floor");
        // The first jump leaves the ground and only arms the leap, so the counter stays 0.
        Game.run("jump");
        assertEquals(0, p.getPersistentData().getInt("MinesuraAirJumps"), "the ground jump is no leap");
        // The second press in the air leaps: one air jump is counted, 50 aura is spent (1000 →
        // 950) and upward speed exceeds 0.4.
        Game.run("jump");
        assertEquals(1, p.getPersistentData().getInt("MinesuraAirJumps"));
        assertEquals(950, aura(p), 1e-6);
        assertTrue(p.getDeltaMovement().y > 0.4, "leapt up");

        // A third press before landing does nothing: still one jump and no aura spent.
        Game.run("jump");
        assertEquals(1, p.getPersistentData().getInt("MinesuraAirJumps"), "one air jump until landing");
        assertEquals(950, aura(p), 1e-6);

        Game.run("tick 60");
        assertTrue(p.onGround());
        assertEquals(0, p.getPersistentData().getInt("MinesuraAirJumps"), "landing resets");
        p.setHealth(p.getMaxHealth());

        // With max magicule 0 and max aura 1000 the EP is small, so 10 fall damage becomes 10 ×
        // 0.4 = 4 and 20 HP drops to 16.
        EnergyHelper.setMaxMagicule(p, 0); // next to no EP damage reduction
        EnergyHelper.setMaxAura(p, 1_000);
        p.hurt(p.damageSources().fall(), 10);
        assertEquals(16, p.getHealth(), 0.01, "fall damage × 0.4");
    }

    @Test
    void evasionStepGrantsDodgeForASecondAndMasteredToggleAddsStrength() {
        ServerPlayer p = caster("p7evade", 309200.5, 0, 1_000);
        // A press costs 300 aura (1000 → 700), stamps an end time, adds the melee and projectile
        // dodge modifiers and starts a 30-tick cooldown.
        Game.run("learn evasion_step", "press evasion_step");
        assertEquals(700, aura(p), 1e-6);
        assertTrue(p.getPersistentData().getLong(EvasionStepArt.UNTIL) > 0);
        assertNotNull(p.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getModifier(EvasionStepArt.MELEE_ID));
        assertNotNull(p.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE).getModifier(EvasionStepArt.PROJ_ID));
        assertEquals(30, skill(p, "evasion_step").getCoolDown(0));
        // Twenty ticks later both the modifiers and the end time are gone.
        Game.run("tick 20");
        assertNull(p.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE).getModifier(EvasionStepArt.MELEE_ID), "expired");
        assertFalse(p.getPersistentData().contains(EvasionStepArt.UNTIL));

        // Toggling is refused until the art is mastered; once mastered, each toggle adds or
        // removes 0.5 dodge strength.
        assertTrue(Game.run("toggle evasion_step").contains("cannot toggle"), "only mastered");
        skill(p, "evasion_step").setMastery(skill(p, "evasion_step").getMaxMastery());
        double base = p.getAttributeValue(TensuraAttributes.DODGE_STRENGTH);
        Game.run("toggle evasion_step");
        assertEquals(base + 0.5, p.getAttributeValue(TensuraAttributes.DODGE_STRENGTH), 1e-9);
        Game.run("toggle evasion_step");
        assertEquals(base, p.getAttributeValue(TensuraAttributes.DODGE_STRENGTH), 1e-9);
    }

    @Test
    void afterImageIsEarnedThenMakesTheUserUntouchable() {
        ServerPlayer p = caster("p7after", 309300.5, 0, 1_000);
        // The three masteries alone don't grant After Image; killing a Shin Ryusei and eating an
        // enchanted silver apple are also needed.
        for (String id : new String[] {"evasion_step", "tensura:formhide", "tensura:air_flight"}) master(p, id);
        Game.run("tick 40");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(id("after_image")).isPresent(), "Shin Ryusei and the apple still missing");

        String out = Game.run("spawn tensura:shin_ryusei 309302.5 65 0.5");
        int ryusei = Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
        out = Game.run("hurt 10000 " + ryusei);
        assertTrue(out.contains("Shin Ryusei's afterimage lingers in your mind..."), out);
        Game.run("give tensura:enchanted_silver_apple", "use", "tick 32");
        assertTrue(p.getMainHandItem().isEmpty(), "the apple was eaten");
        out = Game.run("tick 40");
        assertTrue(out.contains("You have grasped "), out);

        EnergyHelper.setMaxMagicule(p, 0); // next to no EP damage reduction
        EnergyHelper.setMaxAura(p, 1_000);
        // A press spends 200 aura (1000 → 800) and gives Speed III (amplifier 2) and invisibility,
        // and a 5-point hit then does no damage.
        Game.run("press after_image");
        assertEquals(800, aura(p), 1e-6);
        assertEquals(2, p.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertNotNull(p.getEffect(MobEffects.INVISIBILITY));
        Game.run("hurt 5");
        assertEquals(20, p.getHealth(), 1e-3, "no damage while vanished");
        // Eighty ticks later the next 5-point hit lands (20 − 5 = 15), and the cooldown reads 45
        // ticks, give or take 5.
        Game.run("tick 80", "hurt 5");
        assertEquals(15, p.getHealth(), 0.01);
        assertEquals(45, skill(p, "after_image").getCoolDown(0), 5);
    }

    @Test
    void ultraInstinctIsGrantedOnceTheThreeArtsAreMastered() {
        ServerPlayer p = caster("p7ultra", 309400.5, 0, 0);
        // With Evasion Step and Haze mastered there is no Ultra Instinct yet; mastering After
        // Image as the third grants it on a later tick, with a message.
        master(p, "evasion_step");
        master(p, "tensura:haze");
        Game.run("tick 40");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(id("tensura:ultra_instinct")).isPresent());
        master(p, "after_image");
        String out = Game.run("tick 40");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(id("tensura:ultra_instinct")).isPresent());
        assertTrue(out.contains("You have grasped "), out);
    }

    @Test
    void greaterBattlewillTurnsMagiculeIntoAuraAndToggleAddsRegen() {
        ServerPlayer p = caster("p7greater", 309500.5, 10_000, 0);
        // Max magicule is 100000, so 2% is 2000 per 30 ticks. A 61-tick hold makes two transfers:
        // magicule 10000 → 6000 and aura 0 → 4000.
        Game.run("learn greater_battlewill", "press greater_battlewill 0 61");
        assertEquals(6_000, magicule(p), 1e-6, "2 % of max MP every 30 t");
        assertEquals(4_000, aura(p), 1e-6);

        // With aura at its 100000 cap, a 31-tick hold moves nothing.
        TensuraStorages.getExistenceFrom(p).setAura(100_000);
        Game.run("press greater_battlewill 0 31");
        assertEquals(6_000, magicule(p), 1e-6, "aura full: nothing moves");

        var regen = p.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
        double base = regen.getValue();
        // The toggle adds 0.5 to the aura regeneration multiplier, read after one tick; toggling
        // again restores it.
        Game.run("toggle greater_battlewill", "tick");
        assertEquals(base + 0.5, regen.getValue(), 1e-9);
        Game.run("toggle greater_battlewill");
        assertEquals(base, regen.getValue(), 1e-9);
    }
}
