/*
 * Checks the heavens fool skill, which keeps a Heaven's Debt counter in the player's persistent
 * data. The first test covers the owned staff from slot 0 and the slot 1 cloud, which costs aura
 * each tick and is refused at a debt of 4. It also covers the charged slot 2 rebuke and the aura
 * cost of each. The second test covers the slot 3 clones, which need full mastery, raise damage
 * taken and are dismissed by a sneaking press after the cooldown, plus the toggled Heavenly Eye.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.human.CloneEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HeavensFoolSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * The debt is stored under HeavensDebt in the player's persistent data.
     */
    private static int debt(ServerPlayer p) {
        return p.getPersistentData().getInt("HeavensDebt");
    }

    @Test
    void staffCloudAndRebuke() {
        ServerPlayer p = UniqueSkillRig.player("p3wukong", 10000);
        Game.run("learn heavens_fool");
        // The staff is put in the main hand under the caster's UUID; the press costs 500 aura,
        // raises debt to 1 of 4 and adds 50% max health (20 to 30).
        String out = Game.run("press heavens_fool 0");
        assertTrue(RuyiJinguBangItem.isStaff(p.getMainHandItem()));
        assertEquals(p.getStringUUID(), RuyiJinguBangItem.ownerOf(p.getMainHandItem()));
        assertEquals(9500, UniqueSkillRig.aura(p));
        assertEquals(1, debt(p));
        assertTrue(out.contains("Heaven's Debt 1/4"), out);
        assertEquals(30, p.getMaxHealth(), 0.01, "Vigour: +50% max health");

        // A copy of the staff held by another player must vanish after one tick; the test then
        // names p3wukong with the as command before pressing again.
        ServerPlayer thief = UniqueSkillRig.player("p3wukong_thief", 100);
        thief.setItemInHand(InteractionHand.MAIN_HAND, p.getMainHandItem().copy());
        Game.run("tick");
        assertTrue(thief.getMainHandItem().isEmpty(), "someone else's staff vanishes");
        Game.run("as p3wukong");

        double z = p.getZ();
        double aura = UniqueSkillRig.aura(p);
        // A 10-tick hold must move the owner more than 5 blocks along z for 20 aura a tick (200 in
        // all) and give gravity back on release.
        Game.run("press heavens_fool 1 10");
        assertTrue(p.getZ() > z + 5, "the cloud carries the owner where they look");
        assertEquals(aura - 10 * 20, UniqueSkillRig.aura(p), 0.01, "20 AP a tick");
        assertFalse(p.isNoGravity(), "gravity returns on release");

        // At a debt of 4 the cloud is refused with the grounded message, and no aura beyond the
        // earlier 200 is taken.
        p.getPersistentData().putInt("HeavensDebt", 4);
        out = Game.run("press heavens_fool 1 5");
        assertTrue(out.contains("tensura_minesura.skill.heavens_fool.grounded"), out);
        assertEquals(aura - 200, UniqueSkillRig.aura(p), 0.01);

        LivingEntity foe = UniqueSkillRig.sturdyTarget(6);
        // A 10-tick hold is not a full charge, so the target keeps all 500 health.
        Game.run("press heavens_fool 2 10");
        assertEquals(500, foe.getHealth(), 0.01, "released before it is charged");
        // A 25-tick hold fires the rebuke for 60 plus 0.4% of 10000 aura, so 100 damage; it puts
        // Weakness at amplifier 4 on the caster and costs 3000 aura.
        out = Game.run("press heavens_fool 2 25");
        assertTrue(out.contains("Heaven's Rebuke"), "the charge bar");
        assertEquals(500 - (60 + 10000 * 0.004), foe.getHealth(), 0.01);
        assertEquals(4, p.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(aura - 200 - 3000, UniqueSkillRig.aura(p), 0.01);
    }

    @Test
    void clonesNeedMasteryAndRaiseDamageTaken() {
        ServerPlayer p = UniqueSkillRig.player("p3wukong2", 10000);
        Game.run("learn heavens_fool");
        // Below full mastery slot 3 is refused with the not_learned message.
        String out = Game.run("press heavens_fool 3");
        assertTrue(out.contains("tensura_minesura.skill.heavens_fool.not_learned"), out);

        ManasSkillInstance fool = UniqueSkillRig.skill(p, "heavens_fool");
        fool.setMastery(fool.getMaxMastery());
        // Ten ticks after the press, three clones tagged HeavensFoolClone must stand within 8
        // blocks, each with 15 max health (half of 30), and the press costs 1200 aura.
        Game.run("press heavens_fool 3", "tick 10");
        var clones = p.serverLevel().getEntitiesOfClass(CloneEntity.class, p.getBoundingBox().inflate(8),
                c -> c.getTags().contains("HeavensFoolClone"));
        assertEquals(3, clones.size());
        assertEquals(15, clones.get(0).getMaxHealth(), 0.01, "half the owner's max health");
        assertEquals(3, p.getPersistentData().getInt("HeavensCloneCount"));
        assertEquals(8800, UniqueSkillRig.aura(p));

        p.setHealth(30);
        p.hurt(p.damageSources().generic(), 10);
        // The expected damage before afterEpReduction is 10 * 1.15 for a debt of 1, times 1.3 for
        // three clones, about 14.95.
        double taken = 10 * 1.15F * 1.3F;
        assertEquals(30 - UniqueSkillRig.afterEpReduction(p, taken), p.getHealth(), 0.01, "debt 1: +15%; three clones: +30%");

        // A sneaking press is refused during the 30-second cooldown; after 600 ticks the same
        // press must dismiss every clone.
        p.setShiftKeyDown(true);
        assertTrue(Game.run("press heavens_fool 3").contains("cannot press heavens_fool"), "not during the 30 s cooldown");
        out = Game.run("tick 600", "press heavens_fool 3");
        p.setShiftKeyDown(false);
        assertTrue(out.contains("clones_dismissed"), out);
        assertTrue(clones.stream().allMatch(CloneEntity::isRemoved));

        // The toggled Heavenly Eye costs 2 aura a tick, 20 over ten ticks, and raises dodge negate
        // chance to 100.
        out = Game.run("toggle heavens_fool");
        assertTrue(out.contains("tensura_minesura.skill.heavens_fool.eye_on"), out);
        double aura = UniqueSkillRig.aura(p);
        Game.run("tick 10");
        assertEquals(aura - 10 * 2, UniqueSkillRig.aura(p), 0.01, "the Heavenly Eye costs 2 AP a tick");
        assertEquals(100, p.getAttributeValue(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.DODGE_NEGATE_CHANCE), 0.01);
    }
}
