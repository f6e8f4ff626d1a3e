/*
 * Tests the Cryofulgur skill by driving commands through Game, with each player alone at its own x
 * and facing +z. Targets are axolotls with 1000 health that don't get knocked back, so damage is
 * read as 1000 minus health. The tests cover the piercing lance in mode 0, with the toggle that
 * doubles it, the three bolts in mode 1, the punch in mode 2 that is learned and then armed, the
 * held storm in mode 3 and its faster pulses once mastered, and the passive aura and its chance to
 * retaliate. Modes 2 and 3 must first be used ten times to be learned, and those uses have no
 * effect.
 */
package com.daltario.tensura_minesura.ability.skill.unique.cryofulgur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class CryofulgurTest {
    /**
     * Key used to look up the learned skill instance.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "cryofulgur");

    /** A player of this test, learned Cryofulgur, standing alone at x. */
    private static ManasSkillInstance caster(String name, double x) {
        Game.run("login " + name, "learn cryofulgur");
        Game.MAIN.player.moveTo(x, 65, 0.5, 0, 0); // looks along +z
        return SkillAPI.getSkillsFrom(Game.MAIN.player).getSkill(ID).orElseThrow();
    }

    /** Spawns an axolotl with 1000 HP that is not knocked back. */
    private static LivingEntity target(double x, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 66 " + z);
        // The (?s) regex lets . match across lines, so all output except the digits after "spawned
        // #" is dropped and the spawned entity's id is left.
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        // 1000 health keeps any test hit from killing, and full knockback resistance keeps targets
        // where the line and radius checks expect them.
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setNoGravity(true);                      // held in the air
        // Health is set after the max is raised, so the target starts full at 1000.
        e.setHealth(1000);
        return e;
    }

    @Test
    void glacialLancePiercesTheLineGoesOnCooldownAndTheToggleDoublesIt() {
        ManasSkillInstance skill = caster("p4cryo_lance", 444000.5);
        // near and far lie on the +z line at 5 and 9 blocks; aside is 4 blocks off in x, outside
        // the lance.
        LivingEntity near = target(444000.5, 5.5), far = target(444000.5, 9.5), aside = target(444004.5, 3.5);

        // The lance pierces, so both targets on the line take the same 30.
        Game.run("press cryofulgur 0");
        assertEquals(970, near.getHealth(), 0.5);
        assertEquals(970, far.getHealth(), 0.5);
        assertEquals(1000, aside.getHealth(), 0.01, "off the line");
        assertEquals(10, skill.getCoolDown(0), "seconds");
        assertEquals(1, skill.getMastery());

        // 20 ticks are one second of the 10-second cooldown, so the press is refused.
        String out = Game.run("tick 20", "press cryofulgur 0");
        assertTrue(out.contains("cannot press cryofulgur"), out);
        assertEquals(970, near.getHealth(), 0.5);

        assertTrue(Game.run("toggle cryofulgur").contains("Electro-Cryokinesis engaged"));
        // setCoolDown takes the value first and the mode second, so this clears mode 0's cooldown.
        skill.setCoolDown(0, 0);
        Game.run("press cryofulgur 0");
        // The toggled lance deals 60, twice the 30, and takes near from 970 to 910.
        assertEquals(910, near.getHealth(), 0.5, "ice damage x2 while toggled");
        assertTrue(Game.run("toggle cryofulgur").contains("Electro-Cryokinesis fades"));

        Game.MAIN.player.moveTo(444000.5, 65, 3.5, 0, 0); // close enough for every bolt to land
        // near drops from 910 to 850, 60 for the three bolts together, while far, behind it, is
        // untouched.
        Game.run("tick 20", "press cryofulgur 1");
        assertEquals(850, near.getHealth(), 0.5, "all three bolts land, each stopping at the first target");
        assertEquals(910, far.getHealth(), 0.5);
        assertEquals(10, skill.getCoolDown(1));
        for (LivingEntity e : new LivingEntity[] {near, far, aside}) e.discard();
        Game.run("logout");
    }

    @Test
    void cryovoltPunchIsLearnedThenArmsOneEmptyHandedStrike() {
        ManasSkillInstance skill = caster("p4cryo_punch", 444100.5);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity target = target(444100.5, 2.5);
        String out = "";
        // The first ten presses only learn the mode, and none of them arms the punch.
        for (int i = 0; i < 10; i++) out += Game.run("press cryofulgur 2");
        assertTrue(out.contains("mode_learned"), out);
        assertFalse(out.contains("next strike"), "uses while learning do not arm");
        assertTrue(Game.run("press cryofulgur 2").contains("Your next strike carries frost and thunder"));
        assertEquals(45, skill.getCoolDown(2));
        assertTrue(CryofulgurSkill.isPunchArmed(p));

        // The iron sword fills the empty main hand, and a second passes before the attack.
        Game.run("give minecraft:iron_sword", "tick 20");
        float before = target.getHealth();
        Game.run("attack " + target.getId());
        float sword = before - target.getHealth();
        // Before mastery, an armed punch needs an empty hand, so the sword hit leaves it armed.
        assertTrue(CryofulgurSkill.isPunchArmed(p), "not mastered: an armed hand must be empty");

        // A count of 0 makes the held stack empty, so the next attack is bare-handed.
        p.getMainHandItem().setCount(0);
        Game.run("tick 20");
        before = target.getHealth();
        Game.run("attack " + target.getId());
        float base = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // A bare-handed armed hit deals the player's attack damage plus 110 and uses up the
        // charge.
        assertEquals(base + 110, before - target.getHealth(), 0.5);
        assertFalse(CryofulgurSkill.isPunchArmed(p), "consumed");
        assertTrue(sword > 0);

        skill.setMastery(skill.getMaxMastery());
        // This clears mode 2's cooldown so the punch can be armed again.
        skill.setCoolDown(0, 2);
        Game.run("press cryofulgur 2", "give minecraft:iron_sword", "tick 20");
        before = target.getHealth();
        Game.run("attack " + target.getId());
        // Once mastered, a weapon may carry the punch, at half of 2 x 65, so the hit deals the
        // sword's damage plus 65.
        assertEquals(sword + 65, before - target.getHealth(), 0.5, "mastered: half of 2 x 65 with a weapon");
        target.discard();
        Game.run("logout");
    }

    @Test
    void frozenStormPulsesAroundTheHolderWhileHeldThenCoolsDown() {
        ManasSkillInstance skill = caster("p4cryo_storm", 444200.5);
        LivingEntity near = target(444203.5, 0.5), far = target(444200.5, 12.5);
        String out = "";
        for (int i = 0; i < 10; i++) {
            // Each learning use holds for 2 ticks, and it ends at once and goes on cooldown, so
            // the cooldown is cleared on every pass.
            out += Game.run("press cryofulgur 3 2");
            assertTrue(skill.onCoolDown(3), "a learning hold ends at once and is released");
            skill.setCoolDown(0, 3);
        }
        assertTrue(out.contains("mode_learned"), out);
        assertEquals(1000, near.getHealth(), 0.01, "no storm while learning");

        // Held for 30 ticks, the storm pulses 3 times for 30 in all to near, 3 blocks away, misses
        // far at 12, and starts a 20 cooldown.
        Game.run("press cryofulgur 3 30");
        // pulses at held ticks 0, 10, 20; the lightning half of a pulse falls in the ice half's invulnerability
        assertEquals(970, near.getHealth(), 0.5);
        assertEquals(1000, far.getHealth(), 0.01);
        assertEquals(20, skill.getCoolDown(3));

        Game.run("press cryofulgur 3 30");
        assertEquals(970, near.getHealth(), 0.5, "on cooldown");

        skill.setMastery(skill.getMaxMastery());
        skill.setCoolDown(0, 3);
        Game.run("press cryofulgur 3 30");
        // Once mastered, a 30-tick hold gives 6 pulses, each landing, which adds 60 and takes near
        // from 970 to 910.
        assertEquals(910, near.getHealth(), 0.5, "mastered: a pulse every 5 ticks, each landing");
        near.discard();
        far.discard();
        Game.run("logout");
    }

    @Test
    void auraBurdensWeakerFoesNearbyAndHitsMayBeRetaliated() {
        caster("p4cryo_aura", 444300.5);
        ServerPlayer p = Game.MAIN.player;
        LivingEntity near = target(444302.5, 0.5), far = target(444300.5, 12.5);
        Game.run("tick 20");
        // With the default EP, near is not below 20% of the holder's, so the aura leaves it alone.
        assertNull(near.getEffect(MobEffects.MOVEMENT_SLOWDOWN), "not below 20 % of the holder's EP");

        // Raising the holder's max magicule to 100000 puts near below 20%, so the aura applies
        // Slowness at amplifier 1 and Burden.
        EnergyHelper.setMaxMagicule(p, 100000);
        Game.run("tick 20");
        assertNotNull(near.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(1, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertNotNull(near.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN)));
        assertNull(far.getEffect(MobEffects.MOVEMENT_SLOWDOWN), "out of the 5-block aura");

        // 10 % per direct hit: after 300 hits the attacker is frozen or paralysed
        for (int i = 0; i < 300 && far.getTicksFrozen() == 0
                && far.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)) == null; i++) {
            // The hurt timer is reset so every 0.001 hit counts, and health is refilled so 300
            // hits can't kill. At 10% each, all 300 fail with odds of about 0.9^300 ≈ 2e-14.
            p.invulnerableTime = 0;
            p.hurt(far.damageSources().mobAttack(far), 0.001F);
            p.setHealth(p.getMaxHealth());
        }
        assertTrue(far.getTicksFrozen() > 0 || far.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)) != null);
        near.discard();
        far.discard();
        Game.run("logout");
    }
}
