/*
 * Tests the Ace in the Hole unique skill through command strings, with UniqueSkillRig creating a
 * funded player, sturdy targets and aura readings. One test cycles the press modes: revolver
 * summon, dagger swap, tracers, Scorch and a held kunai fan. Another checks a summon into a full
 * inventory, and a third covers the passives: damage multipliers, the rain penalty, kill refills,
 * air jumps and keeping the skill on respawn. Every player is logged out after each test.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.item.unique.DeadMansHandItem;
import com.daltario.tensura_minesura.item.unique.WildCardItem;
import com.daltario.tensura_minesura.registry.item.ModItems;

import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AceInTheHoleSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * Precondition: the stack must carry custom data, because get here has no default.
     */
    private static int ammo(ItemStack gun) {
        return gun.get(DataComponents.CUSTOM_DATA).copyTag().getInt("ammo");
    }

    @Test
    void modesSummonWeaponsShootAndThrow() {
        // Starts with 10,000 aura; the revolver summon costs 500, leaving 9500, and sets a
        // cooldown of 6 on slot 0.
        ServerPlayer p = UniqueSkillRig.player("p3ace", 10000);
        Game.run("learn ace_in_the_hole", "press ace_in_the_hole 0");
        ItemStack gun = p.getMainHandItem();
        assertTrue(DeadMansHandItem.isGun(gun));
        assertEquals(p.getStringUUID(), DeadMansHandItem.ownerOf(gun));
        assertEquals(6, ammo(gun));
        assertEquals(9500, UniqueSkillRig.aura(p));
        assertEquals(6, UniqueSkillRig.skill(p, "ace_in_the_hole").getCoolDown(0));

        Game.run("press ace_in_the_hole 0");
        assertEquals(9500, UniqueSkillRig.aura(p), "on cooldown: nothing paid");

        Game.run("press ace_in_the_hole 1");
        assertTrue(WildCardItem.isDagger(p.getMainHandItem()), "the kodachi replaces the revolver");
        // Every inventory slot is scanned to show the revolver was removed, not just moved out of
        // the hand.
        for (ItemStack s : p.getInventory().items) assertFalse(DeadMansHandItem.isGun(s));

        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        Game.run("press ace_in_the_hole 2");
        // Three tracers of 18 from 500 health leave 446.
        assertEquals(500 - 3 * 18, foe.getHealth(), 0.01, "three 18-damage tracers");
        assertTrue(foe.isOnFire());

        LivingEntity far = UniqueSkillRig.sturdyTarget(48);
        Game.run("press ace_in_the_hole 4");
        // 500 - 22 = 478, with Slowness II (amplifier 1).
        assertEquals(500 - 22, far.getHealth(), 0.01, "Scorch bursts where the look ray ends");
        assertEquals(1, far.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        // Both targets go before the kunai fan, so no kunai hit can change the 1250 aura check.
        foe.discard();
        far.discard();
        double before = UniqueSkillRig.aura(p);
        // 20 held ticks at one fan every 4 ticks gives 5 fans of 3: 15 kunai tagged AceKunai and 5
        // * 250 = 1250 aura.
        Game.run("press ace_in_the_hole 3 20");
        long kunai = p.serverLevel().getAllEntities().stream().filter(e -> e instanceof KunaiProjectile k && k.getTags().contains("AceKunai")).count();
        assertEquals(5 * 3, kunai, "a fan of 3 every 4 ticks for 20 held ticks");
        assertEquals(before - 5 * 250, UniqueSkillRig.aura(p), 0.01);
        assertTrue(UniqueSkillRig.skill(p, "ace_in_the_hole").getCoolDown(3) >= 17, "18 s cooldown");
    }

    @Test
    void aSummonIntoAFullInventoryKeepsTheHeldItem() {
        ServerPlayer p = UniqueSkillRig.player("p3ace3", 10000);
        Game.run("learn ace_in_the_hole");
        // Every main slot is filled with full stone stacks, so the dagger summon finds no free
        // slot.
        for (int i = 0; i < p.getInventory().items.size(); i++) p.getInventory().items.set(i, new ItemStack(Items.STONE, 64));
        Game.run("give tensura_minesura:thor_mjolnir", "press ace_in_the_hole 1");
        assertEquals(ModItems.THOR_MJOLNIR.get(), p.getMainHandItem().getItem(), "the held weapon stays in hand");
    }

    @Test
    void passivesKillsRefillGunsAndAirJumps() {
        ServerPlayer p = UniqueSkillRig.player("p3ace2", 10000);
        Game.run("learn ace_in_the_hole");
        // invulnerableTime is reset before each hit so the second hit is not swallowed by the hurt
        // cooldown.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().inFire(), 10);
        assertEquals(20 - UniqueSkillRig.afterEpReduction(p, 2), p.getHealth(), 0.01, "fire taken x0.2");
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().source(DamageTypes.DROWN), 2);
        // 10 fire * 0.2 = 2 and 2 drowning * 1.5 = 3, each passed through afterEpReduction, with
        // both losses taken from 20.
        assertEquals(20 - UniqueSkillRig.afterEpReduction(p, 2) - UniqueSkillRig.afterEpReduction(p, 3), p.getHealth(), 0.01, "drowning taken x1.5");

        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // Rain is on only for this hit and is switched off in finally, so a failing command cannot
        // leave the world raining for later tests.
        p.serverLevel().setWeather(true, false);
        try {
            Game.run("hurt 10 " + foe.getId());
        } finally {
            p.serverLevel().setWeather(false, false);
        }
        // 10 * 0.7 = 7 from 500.
        assertEquals(493, foe.getHealth(), 0.01, "damage dealt in rain x0.7");

        // Summon and one shot take the ammo from 6 to 5.
        Game.run("press ace_in_the_hole 0", "use");
        ItemStack gun = p.getMainHandItem();
        assertEquals(5, ammo(gun));
        assertTrue(Game.run("use").contains("use: PASS"), "inside its 5-tick cooldown the revolver does not fire");
        assertEquals(5, ammo(gun));
        double aura = UniqueSkillRig.aura(p);
        // A 1000 hit kills the 500-health target, which must refill the gun to 6 and add 200 aura.
        Game.run("hurt 1000 " + foe.getId());
        assertTrue(foe.isDeadOrDying());
        assertEquals(6, ammo(gun), "a kill refills the gun");
        assertEquals(aura + 200, UniqueSkillRig.aura(p), 0.01);

        // Jump off the ground, then press jump in the air: the client asks the server for a leap each time.
        aura = UniqueSkillRig.aura(p);
        Game.run("tick");
        // Four jumps: the first leaves the ground, the next two are leaps at 60 aura each and the
        // last is refused.
        Game.run("jump", "jump", "jump", "jump");
        assertEquals(2, p.getPersistentData().getInt("MinesuraAceJumps"), "two leaps, the third refused");
        assertEquals(aura - 2 * 60, UniqueSkillRig.aura(p), 0.01);
        // Sixty ticks give the player time to fall and land, and landing clears the counter.
        Game.run("tick 60");
        assertTrue(p.onGround());
        assertEquals(0, p.getPersistentData().getInt("MinesuraAceJumps"), "landing resets the jumps");

        // invulnerableTime is cleared so the lethal hit lands; the respawn output is checked for
        // the skill's message addressed to p3ace2.
        p.invulnerableTime = 0;
        assertTrue(Game.run("hurt 100000", "respawn").contains("[to p3ace2] Sundance: "), "the respawned gunslinger keeps the skill");
    }
}
