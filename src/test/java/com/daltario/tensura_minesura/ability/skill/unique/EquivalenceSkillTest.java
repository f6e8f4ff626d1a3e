/*
 * Checks the equivalence skill. The first test covers the passives gained on learning, the slot 0
 * lance, a slot 1 hollow dome that breaks without leaving blocks and crumbles after 240 ticks, and
 * the slot 2 carbon blade. The second test shows that slot 3, One is All, is refused below full
 * mastery. At full mastery it takes 30% of max health for 30 seconds and raises non-physical
 * damage.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.client.AutomailClient;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EquivalenceSkillTest {

    @AfterEach
    void logout() {
        UniqueSkillRig.logoutAll();
    }

    /**
     * Any dome block is either tuff or dripstone, so the checks accept both.
     */
    private static boolean domeBlock(BlockState s) {
        return s.is(Blocks.TUFF) || s.is(Blocks.DRIPSTONE_BLOCK);
    }

    @Test
    void lanceDomeAndCarbonBlade() {
        ServerPlayer p = UniqueSkillRig.player("p3equiv", 10000);
        ServerLevel level = p.serverLevel();
        Game.run("learn equivalence", "tick");
        // Learning the skill costs 5% of the base 20 max health, leaving 19, and adds 5 armour, a
        // chant speed modifier and immunity to Blindness.
        assertEquals(19, p.getMaxHealth(), 0.01, "the toll: -5% max health");
        assertEquals(5, p.getAttribute(Attributes.ARMOR).getValue(), 0.01);
        assertNotNull(p.getAttribute(TensuraAttributes.CHANT_SPEED).getModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_chant")));
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        assertFalse(p.hasEffect(MobEffects.BLINDNESS));

        BlockPos feet = p.blockPosition();
        // Lays stone one block below foot level from 1 to 14 blocks along z, giving the lance
        // solid ground all the way to the foe at z offset 5.
        for (int dz = 1; dz <= 14; dz++) level.setBlockAndUpdate(feet.offset(0, -1, dz), Blocks.STONE.defaultBlockState());
        // The axolotl is given 500 health and zero energy, so the lance's damage can be read
        // directly.
        LivingEntity foe = UniqueSkillRig.spawn("minecraft:axolotl", 0, 0, 5);
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        foe.setHealth(500);
        UniqueSkillRig.energy(foe, 0);
        UniqueSkillRig.energy(p, 10000);
        // After twenty ticks the spike must have hit exactly once for 75 (500 to 425) and cost
        // 1500 magicule.
        Game.run("press equivalence 0", "tick 20");
        assertEquals(425, foe.getHealth(), 0.01, "the spike rising under the foe hits once for 75");
        assertEquals(8500, UniqueSkillRig.magicule(p));

        Game.run("press equivalence 1");
        // The dome centre is taken 20 blocks along the look from the eyes; blocks 4 away along x
        // and y must be walls and the centre must be air.
        BlockPos center = BlockPos.containing(p.getEyePosition().add(p.getLookAngle().scale(20)));
        assertTrue(domeBlock(level.getBlockState(center.offset(4, 0, 0))), "the dome rises where the look ends");
        assertTrue(domeBlock(level.getBlockState(center.offset(0, 4, 0))));
        assertTrue(level.getBlockState(center).isAir(), "hollow");
        // Breaking a wall block through the player's game mode must leave air where it stood.
        p.gameMode.destroyBlock(center.offset(-4, 0, 0));
        assertTrue(level.getBlockState(center.offset(-4, 0, 0)).isAir(), "a broken dome block reverts instead of dropping");
        // 240 ticks later the wall must be gone.
        Game.run("tick 240");
        assertTrue(level.getBlockState(center.offset(4, 0, 0)).isAir(), "the dome crumbles after 240 ticks");

        Game.run("press equivalence 2");
        // The blade state is read from the client-side player through AutomailClient.
        assertTrue(AutomailClient.bladeOn(Minecraft.getInstance().player), "the client is told the blade is out");
        // Once slotted, the blade adds 8 to a 10-damage physical hit, so 425 goes to 407.
        UniqueSkillRig.slot(p, "equivalence", 0);
        foe.invulnerableTime = 0;
        Game.run("hurt 10 " + foe.getId());
        assertEquals(425 - 18, foe.getHealth(), 0.01, "the carbon blade adds 8 to physical hits");
    }

    @Test
    void oneIsAllNeedsMasteryAndSacrificesHealth() {
        ServerPlayer p = UniqueSkillRig.player("p3equiv2", 10000);
        Game.run("learn equivalence", "tick");
        // Below full mastery slot 3 is refused with a message, and the 10000 magicule stay
        // untouched.
        String out = Game.run("press equivalence 3");
        assertTrue(out.contains("One is All demands complete mastery of Equivalence."), out);
        assertEquals(10000, UniqueSkillRig.magicule(p));

        ManasSkillInstance equivalence = UniqueSkillRig.skill(p, "equivalence");
        equivalence.setMastery(equivalence.getMaxMastery());
        Game.run("press equivalence 3");
        // 19 * 0.7 = 13.3 max health, and the cast costs 5000 magicule.
        assertEquals(19 * 0.7, p.getMaxHealth(), 0.01, "30% of max health sacrificed");
        assertEquals(5000, UniqueSkillRig.magicule(p));
        LivingEntity foe = UniqueSkillRig.sturdyTarget(2);
        // 10 indirect magic damage times 1.6 is 16, taking 500 to 484.
        foe.hurt(p.damageSources().indirectMagic(p, p), 10);
        assertEquals(484, foe.getHealth(), 0.01, "non-physical hits x1.6");

        // 600 ticks is 30 seconds; after that max health and current health must both be back at
        // 19.
        Game.run("tick 600");
        assertEquals(19, p.getMaxHealth(), 0.01, "after 30 s the sacrifice ends");
        assertEquals(19, p.getHealth(), 0.01, "and the cut health comes back");
    }
}
