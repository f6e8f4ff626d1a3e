/*
 * Drives each of the remaining ultimate skills through the game's command runner and checks its
 * figures end to end. Every test puts a target and a caster at their own spot, slots one ultimate,
 * funds it, aims, then issues press, toggle and tick commands through Game.run. It then compares
 * damage, effect amplifiers, cooldowns, positions and held items with the numbers given in the
 * assertion messages. Damage read through taken is a running total, so later expectations add each
 * new move's amount to the sum before it. Each test ends by calling leave on the players it
 * created.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The other ultimates (Ace to Windcaller), each driven through the start. */
class UltimateOtherworldTest {

    /**
     * Registry path of the main-hand item without its namespace, e.g. dead_mans_hand, so
     * assertions compare plain ids.
     */
    private static String held(ServerPlayer p) {
        return BuiltInRegistries.ITEM.getKey(p.getMainHandItem().getItem()).getPath();
    }

    /**
     * Falls back to CustomData.EMPTY, so reading a tag off an item with no custom data gives an
     * empty tag rather than a missing component.
     */
    private static CustomData data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
    }

    @Test
    void aceDrawBarrageTrapRevolverAndGhost() {
        // Target stands 5 blocks east of the caster on the same row; the other tests reuse this
        // 5-block spacing at their own x offset.
        ServerPlayer t = dummy("p5_ace_t", 6205.5, 5000.5);
        ServerPlayer p = player("p5_ace", 6200.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_ace");
        energy(p, 100_000);
        look(p, t, t.getEyeHeight());
        // The five ticks give the volley time to cross the 5 blocks before damage is read.
        Game.run("as p5_ace", "press ultimate_ace 0", "tick 5");
        assertEquals(90, taken(t), 0.01, "Blackfire Draw: six 90 bullets, one lands within the hit immunity");
        assertEquals(20, s.getCoolDown(0));

        // The 20-tick wait before each later press lets the target's hit immunity from the
        // previous hit run out, so the next amount is counted in full.
        Game.run("tick 20", "press ultimate_ace 1");
        // Running total: 90 from the draw plus 90 doubled, 270 in all.
        assertEquals(90 + 90 * 2, taken(t), 0.01, "Way of the Barrage: 90 darkness burst 6 ahead, x2 for Ace");
        // Amplifiers are zero-based, so 1 here is Black Burn II and 2 below is Black Burn III.
        assertEquals(1, amp(t, tensura(TensuraMobEffects.BLACK_BURN)));

        // The lower aim offset moves the aimed point for the ground-targeted move that follows.
        look(p, t, -0.5);
        Game.run("tick 20");
        // Snapshot of the running total, so the next assertion checks only the 680 that Ace in the
        // Hole adds.
        double before = taken(t);
        Game.run("press ultimate_ace 2");
        assertEquals(before + 340 * 2, taken(t), 0.01, "Ace in the Hole: 340 darkness at the aimed point, x2");
        assertEquals(2, amp(t, tensura(TensuraMobEffects.BLACK_BURN)), "Black Burn III");

        // Slot 3 puts the revolver in the main hand, with custom data carrying the AceOfSpades
        // flag and 6 ammo, and sets a cooldown of 6.
        Game.run("press ultimate_ace 3");
        assertEquals("dead_mans_hand", held(p), "Ace of Spades: the revolver in hand");
        assertTrue(data(p.getMainHandItem()).copyTag().getBoolean("AceOfSpades"));
        assertEquals(6, data(p.getMainHandItem()).copyTag().getInt("ammo"));
        assertEquals(6, s.getCoolDown(3));

        // A 100-tick Black Burn is applied directly; amp giving -1 afterwards is what the
        // assertion counts as the effect being rejected.
        p.addEffect(new MobEffectInstance(tensura(TensuraMobEffects.BLACK_BURN), 100));
        assertEquals(-1, amp(p, tensura(TensuraMobEffects.BLACK_BURN)), "black burn immune");
        float health = p.getHealth();
        p.hurt(p.damageSources().source(TensuraDamageTypes.FIRE_ELEMENTAL), 10);
        assertEquals(health, p.getHealth(), "fire does nothing");
        // The 1000-point hit would be lethal; health 1 and Resistance III show the one-time guard
        // fired, and ghostReady holds the current game time plus 1800 ticks.
        p.hurt(p.damageSources().generic(), 1000);
        assertEquals(1, p.getHealth(), "a killing blow is nullified once");
        assertEquals(2, amp(p, MobEffects.DAMAGE_RESISTANCE));
        assertEquals(p.level().getGameTime() + 1800, s.getOrCreateTag().getLong("ghostReady"), "ready again in 90 s");
        leave("p5_ace", "p5_ace_t");
    }

    @Test
    void anathemaSlayerRuinMeteorAndNonPhysicalWard() {
        ServerPlayer t = dummy("p5_anat_t", 6305.5, 5000.5);
        ServerPlayer p = player("p5_anat", 6300.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_anathema");
        energy(p, 5000);
        // Aiming 10 blocks off to the side leaves no target in sight, so the meteor press must
        // refuse without charging the 5000 or starting the cooldown.
        look(p, t.position().add(-10, 0, 10));
        Game.run("as p5_anat", "press ultimate_anathema 2");
        assertEquals(5000, ap(p), 0.01, "Black Meteor with no target in sight costs nothing");
        assertFalse(s.onCoolDown(2));

        // Speed is given first so that Demon Slayer has a beneficial effect to strip.
        t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        look(p, t, t.getEyeHeight());
        Game.run("press ultimate_anathema 0");
        assertEquals(260, taken(t), 0.01, "Demon Slayer: 260 darkness 4 blocks ahead");
        assertEquals(-1, amp(t, MobEffects.MOVEMENT_SPEED), "severed: beneficial effects stripped");
        assertEquals(0, amp(t, tensura(TensuraMobEffects.ANTI_SKILL)));
        // Demon Slayer costs 400 of the 5000 supplied.
        assertEquals(5000 - 400, ap(p), 0.01);

        Game.run("tick 20", "press ultimate_anathema 1");
        assertTrue(taken(t) >= 260 + 180, "Null Ruin: 180 darkness within 8");
        assertEquals(0, amp(t, tensura(TensuraMobEffects.SILENCE)));

        double before = taken(t);
        // The caster moves back to 10 blocks away, so the meteor has to teleport it; it ends 1.2
        // blocks short of the target, at x 6304.3.
        p.teleportTo(6295.5, 65, 5000.5);
        look(p, t, t.getEyeHeight());
        Game.run("tick 20", "press ultimate_anathema 2");
        // 420 * 1.5 adds 630 to the snapshot.
        assertEquals(before + 420 * 1.5, taken(t), 0.01, "Black Meteor: a 420 blow, x1.5 for a physical hit");
        assertEquals(6305.5 - 1.2, p.getX(), 0.01, "teleported beside the target");

        p.addEffect(new MobEffectInstance(tensura(TensuraMobEffects.ANTI_SKILL), 100));
        assertEquals(-1, amp(p, tensura(TensuraMobEffects.ANTI_SKILL)), "anti-skill immune");
        float health = p.getHealth();
        // This source names the target as attacker, which the ward needs; 8 * 0.25 = 2 before
        // epKept scales what is left.
        p.hurt(p.damageSources().source(TensuraDamageTypes.DARKNESS_ELEMENTAL, t), 8);
        assertEquals(health - 8 * 0.25 * epKept(p), p.getHealth(), 0.01, "non-physical hits from an attacker x0.25");

        // One tick after toggling on lets scale 1.4 and Strengthen II apply; the off toggle is
        // checked with no tick, so the scale returns to 1.0 at once.
        Game.run("toggle ultimate_anathema", "tick");
        assertEquals(1.4, p.getAttributeValue(Attributes.SCALE), 0.01, "toggled: bigger");
        assertEquals(1, amp(p, tensura(TensuraMobEffects.STRENGTHEN)), "and Strengthen II");
        Game.run("toggle ultimate_anathema");
        assertEquals(1.0, p.getAttributeValue(Attributes.SCALE), 0.01);
        leave("p5_anat", "p5_anat_t");
    }

    @Test
    void equivalenceArcanumBarrageGateAndAutomail() {
        ServerPlayer t = dummy("p5_equiv_t", 6405.5, 5000.5);
        ServerPlayer p = player("p5_equiv", 6400.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_equivalence");
        // 1000 energy is under the 1600 cost, so the first press must deal nothing while the
        // slotted armor bonus already shows.
        energy(p, 1000);
        look(p, t, t.getEyeHeight());
        Game.run("as p5_equiv", "press ultimate_equivalence 0");
        assertEquals(0, taken(t), "Grand Arcanum costs 1600 MP");
        assertEquals(6, p.getAttributeValue(Attributes.ARMOR), 0.01, "automail: +6 armor while slotted");

        energy(p, 100_000);
        Game.run("press ultimate_equivalence 0");
        assertEquals(300, taken(t), 0.01, "Grand Arcanum: 300 earth 5 blocks ahead");
        assertEquals(1.1 * 0.91, t.getDeltaMovement().y, 0.01, "launched (1.1, one tick of drag later)");
        // Velocity cleared and the target put back in place, so the bullets and the burst that
        // follow meet it at the same 5-block distance.
        t.setDeltaMovement(Vec3.ZERO);
        t.teleportTo(6405.5, 65, 5000.5);

        Game.run("tick 20", "press ultimate_equivalence 1", "tick 5");
        // Running total 370: only one 70 bullet lands.
        assertEquals(300 + 70, taken(t), 0.01, "Iron Barrage: nine 70 earth bullets, one lands within the hit immunity");

        Game.run("tick 20", "press ultimate_equivalence 2");
        // 370 plus 380 gives 750.
        assertEquals(370 + 380, taken(t), 0.01, "Gate of Truth: 380 space 6 blocks ahead");
        assertEquals(35, s.getCoolDown(2));
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        assertEquals(-1, amp(p, MobEffects.BLINDNESS), "blindness immune");
        // A tick must pass after unslotting before the armor reads 0.
        unslot(p);
        Game.run("tick");
        assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 0.01, "unslotted: automail gone");
        leave("p5_equiv", "p5_equiv_t");
    }

    @Test
    void greatSageCudgelBodyWrathClonesStaffAndCloud() {
        ServerPlayer t = dummy("p5_sage_t", 6505.5, 5000.5);
        ServerPlayer p = player("p5_sage", 6500.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_great_sage");
        // The 20,000 supplied here is the figure the Wrath check scales by 0.8 %, adding 160.
        energy(p, 20_000);
        // One tick applies the slotted passives: 34 is the default 20 max health plus 70 %.
        Game.run("as p5_sage", "tick");
        assertEquals(34, p.getMaxHealth(), 0.01, "vitality: +70 % max health");
        float health = p.getHealth();
        p.hurt(p.damageSources().generic(), 8);
        assertEquals(health - 8 * 0.75 * epKept(p), p.getHealth(), 0.01, "damage taken x0.75");

        look(p, t, t.getEyeHeight());
        // Four points at 560 each give 2240.
        Game.run("press ultimate_great_sage 0");
        assertEquals(4 * 560, taken(t), 0.01, "As-You-Will Cudgel: 560 holy at each of the four points within reach");
        t.setDeltaMovement(Vec3.ZERO);
        t.teleportTo(6505.5, 65, 5000.5);

        // Poison is added first so the full heal has a harmful effect to clear.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        Game.run("press ultimate_great_sage 1");
        assertEquals(p.getMaxHealth(), p.getHealth(), 0.01, "Body Outside the Body: full heal");
        assertEquals(-1, amp(p, MobEffects.POISON));
        assertEquals(2, amp(p, MobEffects.REGENERATION));
        // 2240 + 220 = 2460.
        assertEquals(2240 + 220, taken(t), 0.01, "and 220 holy within 12");

        // The press carries an extra argument of 22; the expected total is 2460 + 200 + 160 =
        // 2820.
        Game.run("tick 20", "press ultimate_great_sage 2 22");
        assertEquals(2460 + 200 + 20_000 * 0.008, taken(t), 0.01, "Great Sage's Wrath: 200 + 0.8 % of max aura");
        assertEquals(34, s.getCoolDown(2));

        // Clones are counted by the GreatSageClone tag within 8 blocks of the caster.
        Game.run("press ultimate_great_sage 4");
        ServerLevel level = p.serverLevel();
        AABB around = p.getBoundingBox().inflate(8);
        assertEquals(3, level.getEntitiesOfClass(CloneEntity.class, around, c -> c.getTags().contains("GreatSageClone")).size(),
                "Seventy-Two Shapes: three clones");
        // A second press on cooldown returns a refusal in the command output and adds no clones.
        assertTrue(Game.run("press ultimate_great_sage 4").contains("cannot press ultimate_great_sage"));
        assertEquals(3, level.getEntitiesOfClass(CloneEntity.class, around, c -> c.getTags().contains("GreatSageClone")).size(),
                "on cooldown: no more clones");
        // Sneaking during the press turns it from a summon into a dismissal; shift is cleared
        // afterwards so later presses act normally.
        p.setShiftKeyDown(true);
        Game.run("tick 900", "press ultimate_great_sage 4"); // past the 45 s cooldown, within the clones' minute
        p.setShiftKeyDown(false);
        assertEquals(0, level.getEntitiesOfClass(CloneEntity.class, around, c -> c.getTags().contains("GreatSageClone") && c.isAlive()).size(),
                "sneak-press dismisses them");

        Game.run("press ultimate_great_sage 5");
        assertEquals("ruyi_jingu_bang", held(p), "Ruyi Jingu Bang in hand");
        assertTrue(data(p.getMainHandItem()).copyTag().getBoolean("RuyiJinguBang"));

        // Zeroed velocity and the saved x make the gain of more than 3 blocks come from the cloud
        // alone; the trailing 5, like the 20 in the Ace kunai test, is the number of held ticks.
        p.setDeltaMovement(Vec3.ZERO);
        double x = p.getX();
        Game.run("press ultimate_great_sage 3 5");
        assertTrue(p.getX() > x + 3, "Somersault Cloud carries the caster forward");
        assertFalse(p.isNoGravity(), "gravity back once released");
        leave("p5_sage", "p5_sage_t");
    }

    @Test
    void crimsonExsanguinationSeveranceHarvestKatanaAndShroud() {
        ServerPlayer t = dummy("p5_crim_t", 6605.5, 5000.5);
        ServerPlayer p = player("p5_crim", 6600.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_crimson");
        energy(p, 100_000);
        // Aiming 10 blocks to the side leaves no target, so the first press must cost nothing.
        look(p, t.position().add(-10, 0, 10));
        Game.run("as p5_crim", "press ultimate_crimson 0");
        assertEquals(100_000, ap(p), 0.01, "Exsanguination with no target costs nothing");

        look(p, t, t.getEyeHeight());
        Game.run("press ultimate_crimson 0");
        // 1000 * 0.15 * 1.2 = 180 from a target at 1000 health; the caster then stands 1.2 blocks
        // short of it, at x 6604.3.
        assertEquals(1000 * 0.15 * 1.2, taken(t), 0.01, "15 % of the target's health, x1.2 as a physical blow");
        assertTrue(t.getPersistentData().getInt("RiversBleed") >= 2, "bleeding");
        assertEquals(6605.5 - 1.2, p.getX(), 0.01, "teleported beside the target");

        Game.run("tick 20");
        double before = taken(t);
        Game.run("press ultimate_crimson 1");
        assertTrue(taken(t) >= before + 130, "Crimson Severance: 130 water blade around the point ahead");
        assertEquals(12, s.getCoolDown(1));

        Game.run("tick 20");
        before = taken(t);
        Game.run("press ultimate_crimson 2");
        // 120 * 1.2 requires at least 144 more.
        assertTrue(taken(t) >= before + 120 * 1.2, "Reaper's Harvest: 120, x1.2 as physical");
        assertEquals(30, s.getCoolDown(2));
        assertEquals(0, amp(t, tensura(TensuraMobEffects.FEAR)));

        Game.run("press ultimate_crimson 3");
        assertEquals("uraku_katana", held(p), "Uraku Misugiri in hand");

        // The tick after each toggle lets invisibility and Speed II apply and then end.
        Game.run("toggle ultimate_crimson", "tick");
        assertTrue(p.isInvisible(), "toggled: shrouded");
        assertEquals(1, amp(p, MobEffects.MOVEMENT_SPEED));
        Game.run("toggle ultimate_crimson", "tick");
        assertFalse(p.isInvisible());
        leave("p5_crim", "p5_crim_t");
    }

    @Test
    void crimsonShroudLeavesPotionsAndEndsWithTheToggle() {
        ServerPlayer p = player("p5_crim2", 6650.5, 5000.5);
        slot(p, "ultimate_crimson");
        energy(p, 100_000);
        // Lines run as Dev issue vanilla /effect commands, then control returns to the caster for
        // the tick; a potion's Speed I (amplifier 0) must survive while the shroud is off.
        Game.run("as Dev", "/effect give p5_crim2 minecraft:speed 30", "as p5_crim2", "tick");
        assertEquals(0, amp(p, MobEffects.MOVEMENT_SPEED), "untoggled: a potion's Speed stays");
        // Order matters: clear, toggle on, tick, add an invisibility potion, toggle off, tick; the
        // caster must end up visible even with the potion still running.
        Game.run("as Dev", "/effect clear p5_crim2", "as p5_crim2", "toggle ultimate_crimson", "tick",
                "as Dev", "/effect give p5_crim2 minecraft:invisibility 30", "as p5_crim2", "toggle ultimate_crimson", "tick");
        assertFalse(p.isInvisible(), "the shroud ends with the toggle, also after an invisibility potion");
        leave("p5_crim2");
    }

    @Test
    void twoToggledVoidEdgesReflectOnlyOnce() {
        // Two dummies 3 blocks apart, each with its own Void Edge toggled on.
        ServerPlayer a = dummy("p5_void_a", 6850.5, 5000.5);
        ServerPlayer b = dummy("p5_void_b", 6853.5, 5000.5);
        slot(a, "ultimate_void_edge");
        slot(b, "ultimate_void_edge");
        // The hurt command runs as p5_void_b, making b the attacker of a; b gets 7.5 back, and
        // that reflected hit must not bounce to a again.
        Game.run("as p5_void_a", "toggle ultimate_void_edge", "as p5_void_b", "toggle ultimate_void_edge", "hurt 10 " + a.getId() + " tensura:holy_damage");
        assertEquals(10, taken(a), 0.01, "the hit itself; the reflected hit is not reflected back");
        assertEquals(10 * 0.75, taken(b), 0.01, "75 % reflected at the attacker");
        leave("p5_void_a", "p5_void_b");
    }

    @Test
    void solsticeRekindleOneShotAndDarkWard() {
        ServerPlayer t = dummy("p5_sol_t", 6705.5, 5000.5);
        ServerPlayer p = player("p5_sol", 6700.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_solstice");
        energy(p, 100_000);
        // Health set to 4 so the heal shows clearly: 60 % of the default 20 max is 12, so 16 is
        // expected within 0.5.
        p.setHealth(4);
        Game.run("as p5_sol", "press ultimate_solstice 0");
        // 220 * 2.5 = 550.
        assertEquals(220 * 2.5, taken(t), 0.01, "Rekindle the World: 220 holy to foes, x2.5 for Solstice");
        assertEquals(4 + 20 * 0.6, p.getHealth(), 0.5, "and 60 % of max health to the caster");
        assertEquals(0, amp(t, MobEffects.BLINDNESS));

        look(p, t, t.getEyeHeight());
        // Five held ticks is too short a charge, so the output holds the refusal and slot 2 stays
        // off cooldown; 40 ticks reaches full charge.
        String out = Game.run("press ultimate_solstice 2 5");
        assertTrue(out.contains("Not enough charge!"), out);
        assertFalse(s.onCoolDown(2));
        Game.run("tick 20", "press ultimate_solstice 2 40");
        // 550 + 2500 = 3050, followed by a cooldown of 90.
        assertEquals(550 + 1000 * 2.5, taken(t), 0.01, "One Shot: Sunrise at full charge: 1000 holy, x2.5");
        assertEquals(90, s.getCoolDown(2));

        float health = p.getHealth();
        // 10 * 0.6 = 6 before epKept.
        p.hurt(p.damageSources().source(TensuraDamageTypes.DARKNESS_ELEMENTAL), 10);
        assertEquals(health - 10 * 0.6 * epKept(p), p.getHealth(), 0.05, "darkness taken x0.6");
        assertEquals(0, amp(p, MobEffects.NIGHT_VISION), "night vision while slotted");

        // Twenty toggled ticks must keep Rekindle's Regeneration III and add Strength I; toggling
        // off removes Strength at once.
        Game.run("toggle ultimate_solstice", "tick 20");
        assertEquals(2, amp(p, MobEffects.REGENERATION), "toggled: Rekindle's Regeneration III on the caster is kept, not stripped");
        assertEquals(0, amp(p, MobEffects.DAMAGE_BOOST));
        Game.run("toggle ultimate_solstice");
        assertEquals(-1, amp(p, MobEffects.DAMAGE_BOOST));
        leave("p5_sol", "p5_sol_t");
    }

    @Test
    void voidEdgeCrescentStepNitenAndToggledReflection() {
        ServerPlayer t = dummy("p5_void_t", 6805.5, 5000.5);
        ServerPlayer p = player("p5_void", 6800.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_void_edge");
        energy(p, 100_000);
        look(p, t, t.getEyeHeight());
        // Niten goes first, so damage starts from 0 and the cost reads as 1200 of 100,000.
        Game.run("as p5_void", "press ultimate_void_edge 2");
        assertEquals(800, taken(t), 0.01, "Niten Heaven and Earth: an 800 space burst ahead");
        assertEquals(100_000 - 1200, ap(p), 0.01);

        Game.run("tick 20", "press ultimate_void_edge 0", "tick 5");
        // 320 * 2.8 = 896, so at least 1696 in all, with slot 0 on a cooldown of 4.
        assertTrue(taken(t) >= 800 + 320 * 2.8, "Crescent Moon: aura slashes of 320, x2.8");
        assertEquals(4, s.getCoolDown(0));

        double before = taken(t);
        // 450 * 2.8 = 1260 more; the caster lands 22 blocks east, at x 6822.5, within 0.5.
        Game.run("tick 20", "press ultimate_void_edge 1");
        assertTrue(taken(t) >= before + 450 * 2.8, "Void Step cuts through the target on the way");
        assertEquals(6800.5 + 22, p.getX(), 0.5, "and lands at the end of the 22-block ray");

        Game.run("toggle ultimate_void_edge", "tick");
        assertEquals(0.75, p.getAttributeValue(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.AUTO_MELEE_DODGE_CHANCE), 0.001,
                "toggled: 75 % melee dodge");
        before = taken(t);
        // Twenty ticks clear hit immunity; then the target, as command source, hits the caster for
        // 10 and takes back 7.5.
        Game.run("tick 20", "as p5_void_t", "hurt 10 " + p.getId());
        assertEquals(before + 10 * 0.75, taken(t), 0.01, "toggled: 75 % of a hit reflected as space damage");
        leave("p5_void", "p5_void_t");
    }

    @Test
    void windcallerStormGraceTempestAndToggledGale() {
        ServerPlayer t = dummy("p5_wind_t", 6905.5, 5000.5);
        ServerPlayer p = player("p5_wind", 6900.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_windcaller");
        energy(p, 100_000);
        look(p, t, t.getEyeHeight());
        Game.run("as p5_wind", "press ultimate_windcaller 0", "tick 5");
        // 70 * 1.5 = 105, from the one bullet that lands.
        assertEquals(70 * 1.5, taken(t), 0.01, "Spirit Storm: 70 bullets, x1.5 as non-physical (one lands)");

        look(p, t, -0.5);
        Game.run("tick 20", "press ultimate_windcaller 2");
        // 105 + 340 * 2 = 785.
        assertEquals(105 + 340 * 2, taken(t), 0.01, "Tempest: 340 wind at the aimed point, x2 as wind");
        assertEquals(0, amp(t, tensura(TensuraMobEffects.BURDEN)));
        assertTrue(t.getDeltaMovement().y > 1, "flung up");
        t.setDeltaMovement(Vec3.ZERO);
        t.teleportTo(6905.5, 65, 5000.5);

        float health = p.getHealth();
        p.hurt(p.damageSources().fall(), 10);
        assertEquals(health, p.getHealth(), "no fall damage");
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100));
        assertEquals(-1, amp(p, MobEffects.MOVEMENT_SLOWDOWN), "slowness immune");

        look(p, t, t.getEyeHeight());
        double x = p.getX();
        // Five held ticks at a block a tick; the test requires more than 3 blocks of them.
        Game.run("press ultimate_windcaller 1 5");
        assertTrue(p.getX() > x + 3, "Sylph's Grace flies the caster forward (1 block a tick)");
        assertFalse(p.isNoGravity(), "gravity back once released");
        p.setDeltaMovement(Vec3.ZERO);
        p.teleportTo(6900.5, 65, 5000.5);

        double before = taken(t);
        // The first 20 ticks pass untoggled; the 20 after toggling must bring exactly one pulse,
        // 20 doubled to 40.
        Game.run("tick 20", "toggle ultimate_windcaller", "tick 20");
        assertEquals(1, amp(p, MobEffects.MOVEMENT_SPEED), "toggled: Speed II");
        assertEquals(before + 20 * 2, taken(t), 0.01, "and a 20 wind pulse each second, x2");
        leave("p5_wind", "p5_wind_t");
    }
}
