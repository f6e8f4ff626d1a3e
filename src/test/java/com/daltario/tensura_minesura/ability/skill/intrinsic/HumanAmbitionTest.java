/*
 * Tests Human Ambition. With no human race the skill adds nothing and switches itself off. Toggled
 * on as a human, it adds +3 to ability mastery gain and to learning gain, and toggling it again
 * removes both. With fifteen mastered skills it announces its evolution once, and from then on
 * pressing a mastered skill opens a 100-tick window of +20 % damage. Becoming a Ghoul takes the
 * skill away.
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

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class HumanAmbitionTest {

    @Test
    void humanAmbitionSpeedsGrowthAndRewardsMastery() {
        ServerPlayer p = RaceRig.join("p6human", 22800.5);
        LivingEntity mob = RaceRig.mob(22802.5, 65, 0.5);
        Game.run("learn human_ambition", "toggle human_ambition", "tick");
        // With no race the toggle is refused: there is no modifier and the skill ends up off.
        assertNull(p.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN).getModifier(id("human_ambition_bonus")), "no race: no bonus");
        assertFalse(RaceRig.skill(p, "human_ambition").isToggled(), "and it turns itself off");

        Game.run("race tensura:human", "toggle human_ambition");
        assertEquals(3, p.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN).getModifier(id("human_ambition_bonus")).amount(), 1e-9);
        assertEquals(3, p.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN).getModifier(id("human_ambition_bonus")).amount(), 1e-9);
        Game.run("toggle human_ambition");
        assertNull(p.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN).getModifier(id("human_ambition_bonus")));

        // Fifteen mastered skills: the evolution is announced once; using a mastered skill opens a 100-tick window.
        List<ResourceLocation> tensura = SkillAPI.getSkillRegistry().keySet().stream()
                .filter(k -> k.getNamespace().equals("tensura")).sorted().limit(15).toList();
        // Sorting the tensura ids before taking fifteen picks the same skills on every run. All
        // fifteen are learned, and mastery is set below.
        for (ResourceLocation k : tensura) SkillAPI.getSkillsFrom(p).learnSkill(SkillAPI.getSkillRegistry().get(k));
        // Blood Frenzy is learned but left unmastered, to show later that only mastered skills
        // open the window.
        Game.run("learn blood_frenzy");
        // Only the first fourteen are mastered, one short of the fifteen needed.
        for (ResourceLocation k : tensura.subList(0, 14)) {
            ManasSkillInstance s = SkillAPI.getSkillsFrom(p).getSkill(k).orElseThrow();
            s.setMastery(s.getMaxMastery());
        }
        Game.run("tick", "press blood_frenzy");
        // A key still at 0 means no window was recorded.
        assertEquals(0, p.getPersistentData().getInt("HumanAmbitionBoostUntilTick"), "14 mastered skills are not enough");
        ManasSkillInstance last = SkillAPI.getSkillsFrom(p).getSkill(tensura.get(14)).orElseThrow();
        last.setMastery(last.getMaxMastery());
        // Two ticks run, and finding exactly one message shows the evolution is not announced
        // again on the second tick.
        String out = Game.run("tick", "tick");
        assertEquals(1, p.received.stream().filter(m -> m.contains("§6Human Ambition§r §fEvolved")).count(), out);
        Game.run("press blood_frenzy");
        assertEquals(0, p.getPersistentData().getInt("HumanAmbitionBoostUntilTick"), "an unmastered skill opens no window");
        // tensura.get(0) was mastered, so pressing it opens the window.
        Game.run("press " + tensura.get(0));
        RaceRig.withoutEpReduction(() -> {
            Game.run("hurt 10 " + mob.getId());
            // 10 raised by 20 % is 12, which takes the mob from 500 to 488.
            assertEquals(488, mob.getHealth(), 1e-3, "+20 % damage in the window");
            // After 100 ticks the window has closed, so the next hit is plain: 488 − 10 = 478.
            Game.run("tick 100");
            mob.invulnerableTime = 0;
            Game.run("hurt 10 " + mob.getId());
            assertEquals(478, mob.getHealth(), 1e-3, "window closed");
        });

        // Switching to a Ghoul and ticking removes the skill.
        Game.run("race tensura:ghoul", "tick 100");
        assertFalse(has(p, "human_ambition"), "the Ghoul line loses it");
        Game.run("logout");
    }
}
