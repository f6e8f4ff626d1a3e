/*
 * Checks the Heart line of extra skills through scripted Game.run commands. It covers how Blazing
 * Heart and Arcane Heart are learned and how Blazing Heart burns aura while toggled. It also
 * covers how Blazing and Arcane Rings stack on key presses, drain each tick and are spent on the
 * next melee hit for 6 % more damage per ring. Ring counts are read from MinesuraBlazingRings and
 * MinesuraArcaneRings in the player's persistent data, and one case reads the Blazing count back
 * on the client through HeartRingsClient. Learning the rings needs the matching heart at maximum
 * mastery, which the cases set directly.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.client.HeartRingsClient;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** The Heart line: Blazing Heart / Rings (aura) and Arcane Heart / Rings (magicule). */
class HeartRingsTest {

    /**
     * True when SkillAPI finds the named skill among the player's skills.
     */
    private static boolean has(ServerPlayer p, String skill) {
        return SkillAPI.getSkillsFrom(p).getSkill(id(skill)).isPresent();
    }

    /**
     * Reads the ring state that HeartRingsClient keeps for the local client player, i.e. the copy
     * the client received.
     */
    private static HeartRingsClient.Rings clientRings() {
        return HeartRingsClient.get(Minecraft.getInstance().player);
    }

    @Test
    void blazingHeartLearnedAfterAnOtherworlderKillAndBurnsAura() {
        ServerPlayer p = player("p5_bheart", 7100.5, 5000.5);
        energy(p, 5_000);
        Game.run("tick 40");
        // Energy alone is not enough: no Otherworlder has been killed yet, so the 40 ticks grant
        // nothing.
        assertFalse(has(p, "blazing_heart"), "EP 10000 alone is not enough: no Otherworlder slain");

        String spawned = Game.run("spawn tensura:shin_ryusei 7102.5 65 5000.5");
        // Extracts the entity id from the spawn output. (?s) lets .* span newlines, so text such
        // as "spawned #42" anywhere in the output yields 42.
        int id = Integer.parseInt(spawned.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
        // 1000 damage kills the spawned Otherworlder, and the 40 ticks give the skill check time
        // to run.
        String out = Game.run("hurt 1000 " + id, "tick 40");
        assertTrue(has(p, "blazing_heart"));
        assertTrue(out.contains("[to p5_bheart] tensura_minesura.blazing_heart.learned"), out);

        energy(p, 150);
        Game.run("toggle blazing_heart", "tick 20");
        // Over 20 ticks the heart burns 100, leaving 150 − 100 = 50.
        assertEquals(150 - 100, ap(p), 0.01, "the heart burns 100 aura a second");
        assertTrue(instance(p, "blazing_heart").isToggled());
        Game.run("tick 20");
        // The next 20 ticks would need another 100 with only 50 left, so the toggle switches
        // itself off.
        assertFalse(instance(p, "blazing_heart").isToggled(), "out of aura: the heart goes out");
        leave("p5_bheart");
    }

    @Test
    void blazingRingsStackSpendOnAHitAndDrain() {
        ServerPlayer t = dummy("p5_brings_t", 7201.5, 5000.5);
        ServerPlayer p = player("p5_brings", 7200.5, 5000.5);
        Game.run("learn blazing_heart");
        ManasSkillInstance heart = instance(p, "blazing_heart");
        // Rings require a mastered heart, so mastery is forced to its maximum rather than earned.
        heart.setMastery(heart.getMaxMastery());
        energy(p, 25_000);
        String out = Game.run("tick 40");
        assertTrue(has(p, "blazing_rings"), "EP 50000 and a mastered Blazing Heart");
        assertTrue(out.contains("tensura_minesura.blazing_rings.learned"), out);

        energy(p, 10_000);
        Game.run("press blazing_rings");
        assertEquals(1, p.getPersistentData().getInt("MinesuraBlazingRings"));
        // The tolerance of 2 absorbs the drain of the ring stored during the press.
        assertEquals(10_000 - 120, ap(p), 2, "a ring costs 120 aura (plus the rings' drain)");
        // Four more presses reach 5 rings. A sixth press reports max_rings while the count stays
        // at 5.
        for (int i = 0; i < 4; i++) Game.run("press blazing_rings");
        out = Game.run("press blazing_rings");
        assertTrue(out.contains("tensura_minesura.blazing_rings.max_rings"), out);
        assertEquals(5, p.getPersistentData().getInt("MinesuraBlazingRings"));
        // Twenty ticks let the count reach the client before clientRings() reads it.
        Game.run("tick 20");
        assertEquals(5, clientRings().blazing(), "the ring count reached the client");

        double aura = ap(p);
        Game.run("tick 10");
        // Ten ticks with five stored rings cost 10 × 2 = 20 aura.
        assertEquals(aura - 10 * 2, ap(p), 0.01, "stored rings drain 2 aura a tick");

        Game.run("attack " + t.getId());
        // The expected hit is the attack-damage attribute times 1 + 0.06 × 5 = 1.30. The hit also
        // spends all five rings and starts a cooldown of 8.
        float fist = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        assertEquals(fist * (1 + 0.06 * 5), taken(t), 0.01, "five rings: x1.30 on the hit");
        assertEquals(0, p.getPersistentData().getInt("MinesuraBlazingRings"), "spent");
        assertEquals(8, instance(p, "blazing_rings").getCoolDown(0));

        // A press during the cooldown is rejected by the command itself.
        assertTrue(Game.run("press blazing_rings").contains("cannot press blazing_rings"), "not during the cooldown");
        Game.run("tick 160", "press blazing_rings", "press blazing_rings");
        // Sneaking during a press clears the stored rings instead of adding one.
        p.setShiftKeyDown(true);
        Game.run("press blazing_rings");
        p.setShiftKeyDown(false);
        assertEquals(0, p.getPersistentData().getInt("MinesuraBlazingRings"), "a sneaking press clears the rings");

        // With 100 aura, short of the 120 a ring costs, the press is refused with no_aura.
        energy(p, 100);
        out = Game.run("press blazing_rings");
        assertTrue(out.contains("tensura_minesura.blazing_rings.no_aura"), out);
        leave("p5_brings", "p5_brings_t");
    }

    @Test
    void arcaneHeartNeedsSleepModeAndAnUnrestrictedRace() {
        ServerPlayer p = player("p5_aheart", 7300.5, 5000.5);
        energy(p, 10_000);
        Game.run("tick 40");
        // Without sleep mode, the EP alone teaches nothing.
        assertFalse(has(p, "arcane_heart"), "EP 20000 without sleep mode");

        // p now has sleep mode but a restricted race, which still blocks the skill. A second
        // player with the same setup on the default race does learn it.
        Game.run("race mysticism:restricted_human");
        TensuraStorages.getExistenceFrom(p).setSleepModeTime(100);
        energy(p, 10_000);
        Game.run("tick 40");
        assertFalse(has(p, "arcane_heart"), "a restricted race never learns the Arcane line");

        ServerPlayer q = player("p5_aheart2", 7310.5, 5000.5);
        energy(q, 10_000);
        TensuraStorages.getExistenceFrom(q).setSleepModeTime(100);
        String out = Game.run("tick 40");
        assertTrue(has(q, "arcane_heart"));
        assertTrue(out.contains("[to p5_aheart2] tensura_minesura.arcane_heart.learned"), out);
        leave("p5_aheart", "p5_aheart2");
    }

    @Test
    void arcaneRingsTurnTheNextHitIntoMagic() {
        ServerPlayer t = dummy("p5_arings_t", 7401.5, 5000.5);
        ServerPlayer p = player("p5_arings", 7400.5, 5000.5);
        Game.run("learn arcane_heart");
        ManasSkillInstance heart = instance(p, "arcane_heart");
        heart.setMastery(heart.getMaxMastery());
        energy(p, 100_000);
        String out = Game.run("tick 40");
        assertTrue(has(p, "arcane_rings"), "EP 200000 and a mastered Arcane Heart");
        assertTrue(out.contains("tensura_minesura.arcane_rings.learned"), out);

        // Three rings at 120 each cost 360, with a tolerance of 10 for the drain.
        Game.run("press arcane_rings", "press arcane_rings", "press arcane_rings");
        assertEquals(3, p.getPersistentData().getInt("MinesuraArcaneRings"));
        assertEquals(100_000 - 3 * 120, mp(p), 10, "120 magicule a ring (plus the drain)");

        java.util.List<Object> magic = new java.util.ArrayList<>();
        // Records the magic type of each Tensura damage source that hits the dummy. It is
        // registered at LOWEST priority so it runs after other listeners of the post-damage event.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST, false,
                net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post.class, e -> {
                    if (e.getEntity() == t && (Object) e.getSource() instanceof io.github.manasmods.tensura.damage.TensuraDamageSource s)
                        magic.add(s.tensura$getMagicType());
                });
        Game.run("attack " + t.getId());
        float fist = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        // Three rings give 1 + 0.06 × 3 = 1.18. A single MISC entry shows exactly one damage
        // event, typed as magic.
        assertEquals(fist * (1 + 0.06 * 3), taken(t), 0.01, "three rings: x1.18");
        assertEquals(java.util.List.of(io.github.manasmods.tensura.ability.magic.Magic.MagicType.MISC), magic, "the hit became magic");
        assertEquals(0, p.getPersistentData().getInt("MinesuraArcaneRings"));

        energy(p, 50);
        // 160 ticks pass first, so the refusal reports no_magicule with 50 left against the 120 a
        // ring costs.
        out = Game.run("tick 160", "press arcane_rings");
        assertTrue(out.contains("tensura_minesura.arcane_rings.no_magicule"), out);
        leave("p5_arings", "p5_arings_t");
    }
}
