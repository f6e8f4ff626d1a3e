/*
 * Tests the linceul blanc ice skill: two freezing attacks, the Absolute Zero toggle, and a passive
 * that freezes nearby water and lava while the skill sits in ability slot 0. Targets are
 * 1000-health axolotls spawned around the player. Frozen blocks are tracked in RegulationData,
 * which maps each block position to a counter and drops the entry when the block reverts. Each
 * test removes what it placed and logs out.
 */
package com.daltario.tensura_minesura.ability.skill.unique.linceulblanc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class LinceulBlancTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "linceul_blanc");

    /**
     * Logs in with the skill at the given x, facing +z, and returns its instance.
     */
    private static ManasSkillInstance holder(String name, double x) {
        Game.run("login " + name, "learn linceul_blanc");
        Game.MAIN.player.moveTo(x, 65, 0.5, 0, 0);
        return SkillAPI.getSkillsFrom(Game.MAIN.player).getSkill(ID).orElseThrow();
    }

    /**
     * Parses the entity id from the spawn output. No knockback resistance is set, since these
     * checks read effects and frozen ticks rather than position.
     */
    private static LivingEntity target(double x, double z) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 65 " + z);
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        e.setHealth(1000);
        return e;
    }

    @Test
    void coldHeartFreezesWithinTenAndLinceulFreezesMobsWithinThirty() {
        ManasSkillInstance skill = holder("p4linceul_freeze", 449000.5);
        // Seen from the player at z 0.5, near is 6 blocks ahead and mid 20. The tagged target is
        // sqrt(10² + 10²) ≈ 14 blocks away.
        LivingEntity near = target(449000.5, 6.5), mid = target(449000.5, 20.5), nullified = target(449010.5, 10.5);
        nullified.addTag("ice_nullification");

        // Mode 0 held for 30 ticks gives near, within 10 blocks, 140 frozen ticks and Frost. Mid,
        // at 20 blocks, is untouched. The cooldown is 200.
        Game.run("press linceul_blanc 0 30");
        assertEquals(140, near.getTicksFrozen(), 2);
        assertNotNull(near.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FROST)));
        assertEquals(0, mid.getTicksFrozen());
        assertEquals(200, skill.getCoolDown(0));

        // Mode 1 reaches 30 blocks and gives mid Slowness amplifier 4 for 200 ticks and 340 frozen
        // ticks. The ice_nullification tag cuts the slowness to 60 ticks. The cooldown is 600.
        Game.run("press linceul_blanc 1");
        assertEquals(4, mid.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(200, mid.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration(), 1);
        assertEquals(60, nullified.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration(), 1, "ice nullification: 3 s");
        assertEquals(340, mid.getTicksFrozen(), 2);
        assertEquals(600, skill.getCoolDown(1));
        for (LivingEntity e : List.of(near, mid, nullified)) e.discard();
        Game.run("logout");
    }

    /**
     * A 99000 magicule maximum brings the holder to 100000 EP. Absolute Zero then adds 15 armor (5
     * + 10) and a toughness modifier of 7 (2 + 5).
     */
    @Test
    void absoluteZeroArmorsTheHolderAndChillsBothWays() {
        holder("p4linceul_zero", 449100.5);
        ServerPlayer p = Game.MAIN.player;
        EnergyHelper.setMaxMagicule(p, 99000);   // EP 100000 with the 1000 aura
        LivingEntity foe = target(449100.5, 2.5);
        double armor = p.getAttributeValue(Attributes.ARMOR);

        Game.run("toggle linceul_blanc");
        assertEquals(armor + 5 + 10, p.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(2 + 5, p.getAttribute(Attributes.ARMOR_TOUGHNESS).getModifier(LinceulBlancSkill.ABSOLUTE_ZERO_ARMOR).amount(), 1e-6);

        // When the foe hits the holder, it is slowed with amplifier 1 and chilled. When the holder
        // hits it, it is slowed with amplifier 2 and given Frost. Effects are cleared between the
        // two checks so each sees only its own.
        p.hurt(foe.damageSources().mobAttack(foe), 1);
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "an attacker is slowed");
        assertNotNull(foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.CHILL)));
        foe.removeAllEffects();
        Game.run("attack " + foe.getId());
        assertEquals(2, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "what the holder hits is slowed");
        assertNotNull(foe.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FROST)));

        // Toggled off, armor returns to its earlier value, and after 20 ticks a hit applies no
        // slowness.
        Game.run("toggle linceul_blanc");
        assertEquals(armor, p.getAttributeValue(Attributes.ARMOR), 1e-6);
        foe.removeAllEffects();
        Game.run("tick 20", "attack " + foe.getId());
        assertNull(foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        foe.discard();
        Game.run("logout");
    }

    /**
     * Only while slotted does the skill freeze liquid within 10 blocks. Water 3 blocks away turns
     * to ice and lava about 3.6 blocks away to obsidian, while water 20 blocks off stays.
     */
    @Test
    void slottedItFreezesWaterAndLavaUntilTheHolderLeaves() {
        ManasSkillInstance skill = holder("p4linceul_slot", 449200.5);
        ServerPlayer p = Game.MAIN.player;
        ServerLevel level = p.serverLevel();
        BlockPos water = new BlockPos(449203, 64, 0), lava = new BlockPos(449197, 64, 2), far = new BlockPos(449220, 64, 0);
        level.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        level.setBlockAndUpdate(far, Blocks.WATER.defaultBlockState());
        Game.run("tick 20");
        assertTrue(level.getBlockState(water).is(Blocks.WATER), "not slotted");

        TensuraStorages.getAbilityFrom(p).setSlot(0, skill.getSkill(), 0);
        Game.run("tick 20");
        assertTrue(level.getBlockState(water).is(Blocks.ICE));
        assertTrue(level.getBlockState(lava).is(Blocks.OBSIDIAN));
        assertTrue(level.getBlockState(far).is(Blocks.WATER), "beyond 10 blocks");
        // A new freeze is registered with counter 0.
        assertEquals(0, RegulationData.get(level).blockRegistry.get(GlobalPos.of(level.dimension(), water)));

        // After unslotting, 140 ticks cover the decay to 10 at 2 a second (5 seconds) plus the
        // once-a-second revert pass. By then both blocks are restored and the entry is gone.
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        Game.run("tick 140"); // decays by 2 a second up to 10, then reverts (once a second in each level)
        assertTrue(level.getBlockState(water).is(Blocks.WATER), "reverted");
        assertTrue(level.getBlockState(lava).is(Blocks.LAVA));
        assertNull(RegulationData.get(level).blockRegistry.get(GlobalPos.of(level.dimension(), water)));
        // Every placed block is reset to air so the area holds no leftovers.
        for (BlockPos pos : List.of(water, lava, far)) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        Game.run("logout");
    }

    /**
     * A light block that holds water only through its waterlogged state is left as it is.
     */
    @Test
    void aWaterloggedBlockIsNoWaterToFreeze() {
        ManasSkillInstance skill = holder("p4linceul_logged", 449300.5);
        ServerPlayer p = Game.MAIN.player;
        ServerLevel level = p.serverLevel();
        BlockPos logged = new BlockPos(449303, 65, 0);
        level.setBlockAndUpdate(logged, Blocks.LIGHT.defaultBlockState().setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED, true));
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill.getSkill(), 0);
        Game.run("tick 20");
        assertTrue(level.getBlockState(logged).is(Blocks.LIGHT), "the waterlogged block stays");
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        level.setBlockAndUpdate(logged, Blocks.AIR.defaultBlockState());
        Game.run("logout");
    }
}
