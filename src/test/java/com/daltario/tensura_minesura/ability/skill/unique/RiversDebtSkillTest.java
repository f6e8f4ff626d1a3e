/*
 * Drives the rivers_debt skill through Game commands and checks each ability slot by what it
 * leaves behind: aura spent or regained, persistent-data keys on the player and the prey, potion
 * effects, tab-list packets seen by a second player, and cooldowns. Each test logs in its own p3
 * players through UniqueSkillRig and places 500-health, zero-EP targets ahead of them, so damage
 * numbers come out with no EP reduction. The AfterEach hook logs every p3 player out so that no
 * state carries into the next test. Steps run in order because each press depends on the mark,
 * cooldown and aura left by the one before.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.item.unique.UrakuKatanaItem;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RiversDebtSkillTest {

    /**
     * Runs after every test, so a player left invisible, slotted or hidden from the tab list
     * cannot change the next test's results.
     */
    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void markStealthAndKatana() {
        // The watcher logs in first, so it is already connected when p is hidden and revealed; p
        // logs in last and is the player Game.MAIN holds when the commands run.
        ServerPlayer watcher = UniqueSkillRig.player("p3rivers_w", 100);
        ServerPlayer p = UniqueSkillRig.player("p3rivers", 20000);
        Game.run("learn rivers_debt");
        ManasSkillInstance rivers = UniqueSkillRig.skill(p, "rivers_debt");

        // With no target in view, slot 0 reports not_targeted and spends no aura; slot 0's
        // cooldown is then set back to 0 so it cannot block the next press.
        String out = Game.run("press rivers_debt 0");
        assertTrue(out.contains("tensura.targeting.not_targeted"), out);
        assertEquals(20000, UniqueSkillRig.aura(p));
        rivers.setCoolDown(0, 0);

        LivingEntity prey = UniqueSkillRig.sturdyTarget(6);
        out = Game.run("press rivers_debt 0");
        assertTrue(out.contains("Prey marked."), out);
        assertEquals(prey.getStringUUID(), p.getPersistentData().getString("RiversMark"));
        // Marking costs 1000 aura, taking 20000 to 19000; slipping into the current through slot 1
        // costs 3000 more, leaving 16000.
        assertEquals(19000, UniqueSkillRig.aura(p));

        out = Game.run("press rivers_debt 1");
        assertTrue(out.contains("You slip into the current."), out);
        assertTrue(p.hasEffect(MobEffects.INVISIBILITY));
        assertTrue(p.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)));
        assertTrue(p.isSilent());
        // The watcher must have received a player-info remove packet that lists p's UUID.
        assertTrue(watcher.connection.getSentPackets().stream().anyMatch(k -> k instanceof ClientboundPlayerInfoRemovePacket r
                && r.profileIds().contains(p.getUUID())), "taken off the others' tab list");
        assertEquals(16000, UniqueSkillRig.aura(p));

        // A 10-damage hit from stealth is multiplied by 1.75 to give 17.5, so the prey drops from
        // 500 to 482.5.
        Game.run("hurt 10 " + prey.getId());
        assertEquals(482.5, prey.getHealth(), 0.01, "from stealth: x1.75");
        assertTrue(prey.getPersistentData().getInt("RiversBleed") >= 3, "and bleeding");
        assertFalse(p.hasEffect(MobEffects.INVISIBILITY), "the strike breaks stealth");
        // Only the newest packet is checked: an info-update packet puts p back on the watcher's
        // list once the strike ends stealth.
        assertTrue(watcher.connection.getSentPackets().get(watcher.connection.getSentPackets().size() - 1)
                instanceof ClientboundPlayerInfoUpdatePacket, "back on the tab list");

        float before = prey.getHealth();
        Game.run("tick 20");
        assertTrue(prey.getHealth() < before, "the bleed ticks");

        // The expected value is built on the aura read here: a kill returns 10% of the 20000
        // maximum (2000), plus 1500 for the marked prey, capped at 20000. For example, 16000 would
        // become 19500.
        double aura = UniqueSkillRig.aura(p);
        Game.run("hurt 1000 " + prey.getId());
        out = Game.run("tick");
        assertEquals(Math.min(20000, aura + 2000 + 1500), UniqueSkillRig.aura(p), 0.01, "a kill: 10% of max aura; the mark: 1500 more");
        assertTrue(p.getPersistentData().getString("RiversMark").isEmpty());

        Game.run("press rivers_debt 3");
        assertTrue(UrakuKatanaItem.isKatana(p.getMainHandItem()));
        assertEquals(p.getStringUUID(), UrakuKatanaItem.ownerOf(p.getMainHandItem()));
    }

    @Test
    void yserNeedsMasteryAndStrikesThroughSpace() {
        ServerPlayer p = UniqueSkillRig.player("p3rivers2", 10000);
        Game.run("learn rivers_debt");
        LivingEntity foe = UniqueSkillRig.sturdyTarget(10);
        // The trailing number is the number of ticks the key is held; at zero mastery slot 2 is
        // refused with the yser_locked key.
        String out = Game.run("press rivers_debt 2 25");
        assertTrue(out.contains("tensura_minesura.skill.rivers_debt.yser_locked"), out);

        UniqueSkillRig.skill(p, "rivers_debt").setMastery(1000);
        out = Game.run("press rivers_debt 2 25");
        assertTrue(out.contains("Yser"), "the charge bar");
        // One bleed tick is 1.3% of 350 health times 4, which is 18.2. The hit takes 30% of 500
        // (150) and leaves 350, and a first bleed tick may already have landed.
        float bleedTick = 350 * 0.013F * 4;
        assertTrue(Math.abs(foe.getHealth() - 350) < 0.01 || Math.abs(foe.getHealth() - (350 - bleedTick)) < 0.01,
                "30% of the target's health (and maybe a first bleed tick): " + foe.getHealth());
        // Only X and Z are compared because p falls after the teleport.
        assertEquals(1.2, Math.hypot(foe.getX() - p.getX(), foe.getZ() - p.getZ()), 0.02, "teleported right before it (then falls)");
        assertEquals(4, foe.getPersistentData().getInt("RiversBleed"));
        // Yser costs 6000 aura (10000 to 4000) and sets slot 2's cooldown to 90.
        assertEquals(4000, UniqueSkillRig.aura(p));
        assertEquals(90, UniqueSkillRig.skill(p, "rivers_debt").getCoolDown(2));

        // Hollow Step as a toggle makes p silent and drains 1 aura a tick, so 10 ticks take 4000
        // to 3990.
        Game.run("toggle rivers_debt", "tick 10");
        assertTrue(p.isSilent(), "Hollow Step");
        assertEquals(4000 - 10, UniqueSkillRig.aura(p), 0.01, "1 AP a tick");
    }
}
