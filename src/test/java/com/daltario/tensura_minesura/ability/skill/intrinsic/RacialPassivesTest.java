/*
 * Checks three racial passives by running game commands for a fresh player and reading back
 * skills, attribute modifiers, effects and stored energy. Dwarf Forgemaster and Artisan Echo
 * follow the dwarf race, and an Artisan Echo learned directly survives a race change. Elemental
 * Resonance adds a magicule regeneration modifier and raises only elemental damage. Elf Mana Flow
 * records the last race it saw in persistent data and converts leftover aura into magicule once
 * per race change.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static com.daltario.tensura_minesura.race.RaceRig.has;
import static com.daltario.tensura_minesura.race.RaceRig.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** Passives of Tensura's races: the dwarf's forge, the elemental's resonance, the elf's mana flow. */
class RacialPassivesTest {

    @Test
    void dwarfForgemasterFollowsTheDwarfRace() {
        ServerPlayer p = RaceRig.join("p6dwarf", 22100.5);
        Game.run("race tensura:dwarf", "tick 40");
        // Forty ticks after the race command gives the race-driven grant time to run before both
        // skills are checked.
        assertTrue(has(p, "dwarf_forgemaster") && has(p, "artisan_echo"), "dwarves get both");
        Game.run("tick");
        // Armor, toughness and Haste are read one tick later, once the forge passive has applied
        // its modifiers and effect; amplifier 1 is level II.
        assertEquals(25, p.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(12, p.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(1, p.getEffect(MobEffects.DIG_SPEED).getAmplifier(), "Haste II");

        // Switching to the human race must remove both skills, the armor modifier and the Haste
        // effect.
        Game.run("race tensura:human", "tick 40");
        assertFalse(has(p, "dwarf_forgemaster") || has(p, "artisan_echo"), "others lose them");
        assertNull(p.getAttribute(Attributes.ARMOR).getModifier(id("dwarf_forgemaster_bonus")));
        assertFalse(p.hasEffect(MobEffects.DIG_SPEED));
        // Artisan Echo learned directly is not tied to the race, so the next race check leaves it
        // in place.
        Game.run("learn artisan_echo", "tick 40");
        assertTrue(has(p, "artisan_echo"), "an Artisan Echo not granted by the race stays");
        Game.run("logout");
    }

    @Test
    void elementalResonanceDoublesRegenAndSharpensElementalHits() {
        ServerPlayer p = RaceRig.join("p6resonance", 22200.5);
        LivingEntity mob = RaceRig.mob(22202.5, 65, 0.5);
        Game.run("learn elemental_resonance", "tick");
        // Elemental Resonance adds 1 to the magicule regeneration multiplier through its own
        // modifier id.
        assertEquals(1, p.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER)
                .getModifier(id("elemental_resonance_mp_regen")).amount(), 1e-9);
        RaceRig.withoutEpReduction(() -> {
            mob.hurt(p.damageSources().source(TensuraDamageTypes.FIRE_ELEMENTAL, p), 10);
            // 10 fire-elemental damage ×1.3 = 13, so the asserts imply the mob starts at 500
            // health and ends at 487.
            assertEquals(487, mob.getHealth(), 1e-3, "elemental damage ×1.3");
            // Resetting the invulnerability window lets the second 10-damage hit land; inside the
            // window a hit no larger than the last one is ignored.
            mob.invulnerableTime = 0;
            mob.hurt(p.damageSources().source(TensuraDamageTypes.HOLY_DAMAGE, p), 10);
            // Holy damage is not elemental: 487 − 10 = 477.
            assertEquals(477, mob.getHealth(), 1e-3, "other damage unchanged");
        });
        // Revoking the skill through the admin command must also remove its regeneration modifier.
        Game.run("as Dev", "/tensura edit p6resonance ability revoke tensura_minesura:elemental_resonance", "as p6resonance");
        assertFalse(has(p, "elemental_resonance"));
        assertNull(p.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER).getModifier(id("elemental_resonance_mp_regen")));
        Game.run("logout");
    }

    @Test
    void elfManaFlowTurnsLeftoverAuraIntoMagiculeOnARaceChange() {
        ServerPlayer p = RaceRig.join("p6elf", 22300.5);
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        Game.run("race chimera_larva", "learn elf_mana_flow");
        double aura = ex.getAura();
        Game.run("tick");
        // One tick after learning, the skill has added its magicule regeneration modifier and
        // stored the current race id.
        assertEquals(1, p.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER).getModifier(id("elf_magic_boost")).amount(), 1e-9);
        assertEquals("tensura_minesura:chimera_larva", p.getPersistentData().getString("ElfManaFlowLastRace"));
        assertEquals(aura, ex.getAura(), 1e-6, "no conversion on the first race seen");

        // After the race change the pool is set by hand, so the conversion result is known: 300
        // aura + 200 magicule gives 0 aura and 500 magicule.
        Game.run("race nightmare_sleeper");
        ex.setAura(300);
        ex.setMagicule(200);
        Game.run("tick");
        assertEquals(0, ex.getAura(), 1e-6);
        assertEquals(500, ex.getMagicule(), 1e-6);
        // Changing back converts again, but the magicule stops at the player's max magicule
        // instead of going past it.
        Game.run("race chimera_larva", "tick");
        assertEquals(EnergyHelper.getMaxMagicule(p), ex.getMagicule(), 1e-6, "capped at max magicule");
        assertEquals(0, ex.getAura(), 1e-6);
        Game.run("tick");
        // A tick with no new race must not convert again.
        assertEquals(0, ex.getAura(), 1e-6, "once per change");
        Game.run("logout");
    }
}
