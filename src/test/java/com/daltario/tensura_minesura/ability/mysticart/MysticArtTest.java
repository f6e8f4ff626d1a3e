/*
 * Exercises eight mystic arts. Most tests check the refusal cases first: a wrong or missing held
 * item, no target, not on the ground, too little aura, or a cooldown. caster(name, x, magicule,
 * aura) sets both pools, and costs are read from each. Damage is measured from 500. Some
 * expectations use the caster's live attack damage, so they follow whatever weapon or base value
 * is set at that moment.
 */
package com.daltario.tensura_minesura.ability.mysticart;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;
import io.github.manasmods.tensura.entity.projectile.magic.SpaceCutProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.ThunderLanceProjectile;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MysticArtTest {

    /**
     * Entities of the given type within r blocks of the caster's bounding box.
     */
    private static <T extends Entity> List<T> around(ServerPlayer p, Class<T> type, double r) {
        return p.level().getEntitiesOfClass(type, p.getBoundingBox().inflate(r));
    }

    /**
     * Reads the attribute value including modifiers, so a held weapon's bonus counts.
     */
    private static float atk(ServerPlayer p) {
        return (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    @Test
    void lightningStrikeHitsTheTargetThenLaunchesAThunderLance() {
        ServerPlayer p = caster("p7strike", 308300.5, 10_000, 5_000);
        p.setXRot(0);
        // With base attack 10, the melee hit of 1.5 × attack is 15: 500 → 485.
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10);
        LivingEntity first = target(308300.5, 66.2, 3.5);
        LivingEntity second = target(308300.5, 66.2, 9.5);
        // The strike costs 3000 magicule (10000 → 7000) and 1500 aura (5000 → 3500).
        Game.run("learn lightning_strike", "press lightning_strike");
        assertEquals(7_000, magicule(p), 1e-6);
        assertEquals(3_500, aura(p), 1e-6);
        assertEquals(485, first.getHealth(), 1e-3, "melee 1.5 × attack");
        assertTrue(first.getDeltaMovement().y > 0, "knocked up and away");
        // Right after the press the lance is still within 3 blocks of the caster and carries 50
        // damage.
        ThunderLanceProjectile lance = around(p, ThunderLanceProjectile.class, 3).get(0);
        assertEquals(50, lance.getDamage(), 1e-6);
        // Within 8 ticks the lance reaches the target 6 blocks farther on and deals 50: 450.
        Game.run("tick 8");
        assertEquals(450, second.getHealth(), 1e-3, "the lance pierces on");
        assertEquals(1, skill(p, "lightning_strike").getCoolDown(0));

        // Too little aura: nothing at all.
        TensuraStorages.getExistenceFrom(p).setAura(100);
        second.setHealth(500);
        // The 20 ticks let the 1-unit cooldown pass, so the refusal comes from the 100 aura alone.
        // Neither pool changes and no lance hits.
        Game.run("tick 20", "press lightning_strike", "tick 8");
        assertEquals(7_000, magicule(p), 1e-6);
        assertEquals(500, second.getHealth(), 1e-3);
    }

    @Test
    void roaringFrostLionSplitsAPhysicalAndAFreezingHit() {
        ServerPlayer p = caster("p7lion", 308400.5, 10_000, 5_000);
        p.setXRot(0);
        LivingEntity t = target(308400.5, 66.2, 3.5);
        Game.run("learn roaring_frost_lion");

        // A sword in the main hand makes the press fail before any aura is spent.
        Game.run("give minecraft:iron_sword");
        String out = Game.run("press roaring_frost_lion");
        assertTrue(out.contains("tensura.ability.activation_failed.item"), out);
        assertEquals(5_000, aura(p), 1e-6);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Looking straight up leaves nothing targeted.
        p.setXRot(-90);
        out = Game.run("press roaring_frost_lion");
        assertTrue(out.contains("[to p7lion actionbar] tensura.targeting.not_targeted"), out);

        p.setXRot(0);
        // The art takes 2000 aura and 2250 magicule. Damage totals ATK + 200, where 200 is the
        // 2000 aura spent divided by 10.
        Game.run("press roaring_frost_lion");
        assertEquals(3_000, aura(p), 1e-6, "10 % of max aura, capped at 2000");
        assertEquals(7_750, magicule(p), 1e-6);
        assertEquals(500 - (atk(p) + 200), t.getHealth(), 1e-3, "ATK + aura/10 over both hits");
        assertEquals(1, t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.CHILL)).getAmplifier());
        assertNotNull(t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.FROST)));
        assertNotNull(t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN)));
        assertEquals(3, skill(p, "roaring_frost_lion").getCoolDown(0));
    }

    @Test
    void fireSlashNeedsABladeAndFiresFromBothHands() {
        ServerPlayer p = caster("p7fireslash", 308500.5, 10_000, 5_000);
        p.setXRot(0);
        LivingEntity t = target(308500.5, 66.2, 5.5);
        Game.run("learn fire_slash");
        // With an empty hand the slash is refused at no cost.
        String out = Game.run("press fire_slash");
        assertTrue(out.contains("tensura.ability.activation_failed.item"), out);
        assertEquals(5_000, aura(p), 1e-6);

        // The tick lets the new sword's attack modifier apply before atk is read.
        Game.run("give minecraft:iron_sword", "tick");
        float expected = atk(p) * 2;
        // The slash takes 1300 aura and 2600 magicule and spawns one space-cut projectile.
        Game.run("press fire_slash");
        assertEquals(3_700, aura(p), 1e-6);
        assertEquals(7_400, magicule(p), 1e-6);
        assertEquals(1, around(p, SpaceCutProjectile.class, 3).size());
        // Within 6 ticks the slash reaches the target 5 blocks ahead, sets it on fire and applies
        // Black Burn.
        Game.run("tick 6");
        assertEquals(500 - expected, t.getHealth(), 1e-3, "2 × weapon damage");
        assertTrue(t.isOnFire());
        assertNotNull(t.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN)));

        Game.run("tick 60");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND_SWORD));
        // With a sword in each hand, one press spawns two slashes but charges 1300 aura only once:
        // 3700 → 2400.
        Game.run("press fire_slash");
        assertEquals(2, around(p, SpaceCutProjectile.class, 3).size(), "the off hand slashes too");
        assertEquals(2_400, aura(p), 1e-6, "one cost for both");
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void earthquakeKickHitsGroundedFoesAndRaisesASpikeRing() {
        ServerPlayer p = caster("p7quake", 308600.5, 10_000, 5_000);
        LivingEntity grounded = target(308604.5, 65, 0.5);
        // One block up, so it is not on the ground.
        LivingEntity flying = target(308596.5, 66, 0.5);
        Game.run("learn earthquake_kick", "tick");
        // One tick lets the positions settle so that onGround reflects them.
        assertTrue(grounded.onGround() && p.onGround() && !flying.onGround());
        // The jump leaves the caster airborne, and the kick is refused at no cost.
        p.jumpFromGround();
        Game.run("press earthquake_kick");
        assertEquals(5_000, aura(p), 1e-6, "not on the ground: nothing");

        // After 20 ticks the caster has landed. The kick takes 1200 aura and 2250 magicule, deals
        // 35 to the grounded foe and raises 8 spikes within 4 blocks.
        Game.run("tick 20", "press earthquake_kick");
        assertEquals(3_800, aura(p), 1e-6);
        assertEquals(7_750, magicule(p), 1e-6);
        assertEquals(465, grounded.getHealth(), 1e-3);
        assertEquals(500, flying.getHealth(), 1e-3, "airborne foes are spared");
        assertEquals(8, around(p, MagicSpikeEntity.class, 4).size());
        assertTrue(TensuraStorages.getEffectFrom(p).getCameraShakeDuration() > 0);
    }

    @Test
    void solarBulletChargesAndFiresWithAGrenade() {
        ServerPlayer p = caster("p7solar", 308700.5, 10_000, 5_000);
        p.setXRot(0);
        LivingEntity t = target(308700.5, 66.2, 8.5);
        // A 10-tick hold followed by 30 ticks fires nothing and costs nothing.
        Game.run("learn solar_bullet", "press solar_bullet 0 10", "tick 30");
        assertEquals(10_000, magicule(p), 1e-6, "a short tap costs nothing");

        // The release keeps the skill's mode apart from the key it is bound to.
        SkillAPI.getSkillsFrom(p).handleSkillPress(id("solar_bullet"), 2, 0);
        // Holding 31 ticks reaches charge level 1.
        Game.run("tick 31");
        SkillAPI.getSkillsFrom(p).handleSkillRelease(id("solar_bullet"), 2, 0);
        // The release takes 2000 magicule and 1000 aura.
        assertEquals(8_000, magicule(p), 1e-6);
        assertEquals(4_000, aura(p), 1e-6);
        assertEquals(3, skill(p, "solar_bullet").getCoolDown(0), "cooldown on mode 0");
        // 30 ticks let the bullet reach the target 8 blocks ahead: 25 damage, plus Blindness and
        // Slowness at amplifier 1.
        Game.run("tick 30");
        assertEquals(475, t.getHealth(), 1e-3, "charge level 1: 25");
        assertEquals(1, t.getEffect(MobEffects.BLINDNESS).getAmplifier());
        assertEquals(1, t.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "the grenade slows");
    }

    @Test
    void whirlwindSlashesAddsFollowUpHitsWhenSlotted() {
        // Both pools are empty, so the follow-up hits cost nothing.
        ServerPlayer p = caster("p7whirl", 308800.5, 0, 0);
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10);
        LivingEntity t = target(308801.5, 65, 0.5);
        Game.run("learn whirlwind_slashes", "attack " + t.getId());
        assertEquals(490, t.getHealth(), 1e-3, "not slotted: a plain hit");

        Game.run("slot whirlwind_slashes");
        t.invulnerableTime = 0;
        // Slotted, the hit deals 10 plus a 22 % follow-up of 2.2: 490 → 477.8. This starts a 30
        // cooldown.
        Game.run("attack " + t.getId());
        assertEquals(480 - 2.2f, t.getHealth(), 1e-3, "one follow-up of 22 %");
        assertEquals(30, skill(p, "whirlwind_slashes").getCoolDown(0));
        t.invulnerableTime = 0;
        // During the cooldown only the plain 10 lands: 467.8.
        Game.run("attack " + t.getId());
        assertEquals(470 - 2.2f, t.getHealth(), 1e-3, "on cooldown: no follow-up");

        skill(p, "whirlwind_slashes").setCoolDown(0, 0);
        skill(p, "whirlwind_slashes").setMastery(skill(p, "whirlwind_slashes").getMaxMastery());
        t.invulnerableTime = 0;
        Game.run("attack " + t.getId());
        // At full mastery there are two follow-ups: 10 + 2 × 2.2 = 14.4, leaving 453.4.
        assertEquals(460 - 3 * 2.2f, t.getHealth(), 1e-3, "mastered: two follow-ups");
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
    }

    @Test
    void phantomStepBlinksAndLeavesADecoy() {
        ServerPlayer p = caster("p7phantom", 308900.5, 0, 1_000);
        p.setXRot(0);
        // A stone block 6 blocks ahead at head height stops the blink short of it.
        p.level().setBlock(new BlockPos(308900, 66, 6), Blocks.STONE.defaultBlockState(), 3);
        // The blink moves the caster to z 5.5 for 150 aura. It grants Invisibility and leaves a
        // 1-health illusion clone at the start point, then sets a cooldown of 8.
        Game.run("learn phantom_step", "press phantom_step");
        assertEquals(308900.5, p.getX(), 1e-6);
        assertEquals(5.5, p.getZ(), 1e-6, "in front of the wall");
        assertEquals(850, aura(p), 1e-6);
        assertNotNull(p.getEffect(MobEffects.INVISIBILITY));
        CloneEntity clone = p.level().getEntitiesOfClass(CloneEntity.class, new AABB(308899, 64, -1, 308902, 67, 2)).get(0);
        assertEquals(1, clone.getHealth(), 1e-6);
        assertTrue(clone.isIllusion());
        assertEquals(8, skill(p, "phantom_step").getCoolDown(0));

        // During the cooldown the press spends nothing and the caster stays where it is.
        Game.run("press phantom_step");
        assertEquals(850, aura(p), 1e-6, "on cooldown");
        assertFalse(p.getZ() < 5);
    }
}
