/*
 * Tests trickster_gambit: the illusion decoy, the venom that drains magicules while held, the
 * lullaby chant, the Vanishing Act toggle that tells other players p left and rejoined, and a
 * passive that shakes off Nausea on a hit. A second logged-in player receives the fake leave and
 * join messages and the tab-list packets. Cooldown and magicule figures carry across steps, so
 * reordering the presses changes the expected numbers.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TricksterGambitSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    @Test
    void mirrorImageVenomAndLullaby() {
        ServerPlayer p = UniqueSkillRig.player("p3loki", 10000);
        Game.run("learn trickster_gambit");
        // Luck is given before the cast so the decoy can be checked for copying p's effects.
        p.addEffect(new MobEffectInstance(MobEffects.LUCK, 1000));
        Game.run("press trickster_gambit 0");
        // Decoys are searched for within 2 blocks of p's bounding box, and exactly one is
        // expected.
        List<CloneEntity> clones = p.serverLevel().getEntitiesOfClass(CloneEntity.class, p.getBoundingBox().inflate(2));
        assertEquals(1, clones.size());
        assertTrue(clones.get(0).isIllusion());
        assertTrue(clones.get(0).hasEffect(MobEffects.LUCK), "the decoy wears the same effects");
        assertEquals(8000, UniqueSkillRig.magicule(p));
        // 200 ticks is 10 seconds at 20 ticks a second, which is the decoy's lifetime.
        Game.run("tick 200");
        assertTrue(clones.get(0).isRemoved(), "the decoy fades after 10 s");

        // With no target, slot 1 reports not_targeted but still goes on a 12 cooldown, which
        // setCoolDown(0, 1) clears before the real cast.
        String out = Game.run("press trickster_gambit 1 8");
        assertTrue(out.contains("tensura.targeting.not_targeted"), out);
        assertEquals(12, UniqueSkillRig.skill(p, "trickster_gambit").getCoolDown(1));
        UniqueSkillRig.skill(p, "trickster_gambit").setCoolDown(0, 1);

        LivingEntity foe = UniqueSkillRig.sturdyTarget(4);
        double mp = UniqueSkillRig.magicule(p);
        // The test expects four charges of 30 (120 magicules) over a 13-tick hold; the foe ends at
        // or below 485 with Corrosion at amplifier 1.
        Game.run("press trickster_gambit 1 13");
        assertEquals(mp - 4 * 30, UniqueSkillRig.magicule(p), 0.01, "30 MP every 4 ticks held");
        assertTrue(foe.getHealth() <= 485.01, "fatal poison: " + foe.getHealth());
        assertEquals(1, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION)).getAmplifier());
        assertEquals(12, UniqueSkillRig.skill(p, "trickster_gambit").getCoolDown(1));

        float before = foe.getHealth();
        foe.invulnerableTime = 0;
        // A 20-tick hold passes the 15-tick chant; the lullaby costs 2500, so the total spent
        // since mp is 120 + 2500.
        Game.run("press trickster_gambit 2 20");
        assertEquals(before - 40, foe.getHealth(), 0.01, "the lullaby's 40 darkness after a 15-tick chant");
        assertEquals(1, foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.SLEEP)).getAmplifier());
        assertEquals(mp - 120 - 2500, UniqueSkillRig.magicule(p), 0.01);
    }

    @Test
    void vanishingActFakesLeavingTheGame() {
        ServerPlayer watcher = UniqueSkillRig.player("p3loki_w", 100);
        // p logs in after the watcher, so the watcher is online to be sent the fake left message.
        ServerPlayer p = UniqueSkillRig.player("p3loki2", 100);
        Game.run("learn trickster_gambit");
        // Output lines tagged [to p3loki_w] show the translation key the watcher was sent.
        String out = Game.run("toggle trickster_gambit");
        assertTrue(out.contains("[to p3loki_w] multiplayer.player.left"), out);
        // The newest packet to the watcher must remove p's UUID from its tab list.
        assertTrue(watcher.connection.getSentPackets().get(watcher.connection.getSentPackets().size() - 1)
                instanceof ClientboundPlayerInfoRemovePacket r && r.profileIds().contains(p.getUUID()));
        assertTrue(p.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(1, p.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)).getAmplifier());

        // Toggling again sends the joined message and an info update that shows p again.
        out = Game.run("toggle trickster_gambit");
        assertTrue(out.contains("[to p3loki_w] multiplayer.player.joined"), out);
        assertTrue(watcher.connection.getSentPackets().get(watcher.connection.getSentPackets().size() - 1)
                instanceof ClientboundPlayerInfoUpdatePacket);
        assertFalse(p.hasEffect(MobEffects.INVISIBILITY));

        // With the skill slotted, any hit, here 1 generic damage, removes Nausea.
        UniqueSkillRig.slot(p, "trickster_gambit", 0);
        p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));
        p.hurt(p.damageSources().generic(), 1);
        assertFalse(p.hasEffect(MobEffects.CONFUSION), "a hit shakes off Nausea");
    }
}
