/*
 * Drives each Norse ultimate skill through its inputs in a small arena. A player and a dummy
 * target stand five blocks apart on x, the skill is slotted, energy is granted and the view is
 * aimed with look. Game.run then issues numbered presses with an optional hold in ticks, toggles,
 * ticks and attacks. The assertions read the target's running damage total through taken, the
 * caster's MP or aura, cooldowns per ability index, effect amplifiers (where -1 means no effect)
 * and attributes. Since taken accumulates, each expected total adds the new hit to the sum so far,
 * and each test uses its own x range.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Norse ultimates, each driven through the start: key presses, holds and toggles of a slotted skill. */
class UltimateAesirTest {

    @Test
    void thorJudgmentStepStormAndAutoBolt() {
        // The dummy stands 5 blocks east of the caster on the same z, and the aimed abilities
        // below rely on that gap.
        ServerPlayer t = dummy("p5_thor_t", 5005.5, 5000.5);
        ServerPlayer p = player("p5_thor", 5000.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_thor");
        energy(p, 1000);
        look(p, t, -0.5);
        // With only 1000 MP the cast does nothing: no damage is dealt and, as the next check
        // shows, no cooldown starts.
        Game.run("as p5_thor", "press ultimate_thor 0", "tick 2");
        assertEquals(0, taken(t), "1000 MP is short of the 1500 Mjolnir's Judgment costs");
        assertFalse(s.onCoolDown(0));

        energy(p, 100_000);
        Game.run("press ultimate_thor 0", "tick 2");
        // 840 lightning doubled is 1680. This is the first damage the target takes.
        assertEquals(840 * 2, taken(t), 0.01, "840 lightning, doubled while Thor is slotted");
        // 100,000 minus the 1500 cost leaves 98,500.
        assertEquals(98_500, mp(p), 0.01);
        assertEquals(15, s.getCoolDown(0));
        Game.run("press ultimate_thor 0", "tick 2");
        assertEquals(1680, taken(t), 0.01, "on cooldown");

        // 81 ticks cover exactly one 80-tick bolt. 80 lightning doubled is 160, so the total
        // reaches 1680 + 160 = 1840.
        Game.run("toggle ultimate_thor", "tick 81");
        assertEquals(1680 + 80 * 2, taken(t), 0.01, "the toggled domain calls one bolt on the nearest foe every 80 ticks");
        // Toggling again turns the domain off, so no more bolts land during the checks that
        // follow.
        Game.run("toggle ultimate_thor");

        look(p, t, t.getEyeHeight());
        Game.run("press ultimate_thor 2");
        // 320 doubled is 640, so the total is 1840 + 640 = 2480.
        assertEquals(1840 + 320 * 2, taken(t), 0.01, "thunder step hits the target once, however many path points are within 1.5 blocks");
        assertEquals(0, amp(t, tensura(TensuraMobEffects.PARALYSIS)));
        // From x 5000.5 the 20-block ray would end at 5020.5, and the caster lands one block short
        // of that.
        assertEquals(5019.5, p.getX(), 0.01, "teleported one block short of the 20-block ray's end");

        float health = p.getHealth();
        p.hurt(p.damageSources().source(TensuraDamageTypes.LIGHTNING_ELEMENTAL), 10);
        assertEquals(health, p.getHealth(), "lightning immune while slotted");
        p.addEffect(new MobEffectInstance(tensura(TensuraMobEffects.PARALYSIS), 100));
        assertEquals(-1, amp(p, tensura(TensuraMobEffects.PARALYSIS)), "paralysis immune while slotted");

        look(p, t, -0.5);
        // The target's effects are cleared first, so the paralysis checked below can only come
        // from this cast.
        t.removeAllEffects();
        // Holding ability 1 for 26 ticks fires the wrath. 960 doubled adds 1920, giving 4400 in
        // total, and the cooldown then reads 24.
        Game.run("press ultimate_thor 1 26", "tick");
        assertEquals(2480 + 960 * 2, taken(t), 0.01, "Stormcaller's Wrath: 960 black lightning, doubled");
        assertTrue(t.getEffect(tensura(TensuraMobEffects.PARALYSIS)).getDuration() > 40, "paralysed for 60 ticks");
        assertEquals(24, s.getCoolDown(1));
        leave("p5_thor", "p5_thor_t");
    }

    @Test
    void fenrirMawExecutesHowlFrightensChargeAndHungerStacks() {
        ServerPlayer t = dummy("p5_fenrir_t", 5105.5, 5000.5);
        ServerPlayer p = player("p5_fenrir", 5100.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_fenrir");
        energy(p, 100_000);
        Game.run("as p5_fenrir", "tick");
        // Amplifiers are zero-based, so 2 means level III.
        assertEquals(2, amp(p, MobEffects.MOVEMENT_SPEED), "Speed III while slotted");
        assertEquals(2, amp(p, MobEffects.DIG_SPEED), "Haste III while slotted");

        // Aiming 30 blocks above the target finds nothing, so the press must cost no MP.
        look(p, t.position().add(0, 30, 0));
        Game.run("press ultimate_fenrir 0");
        assertEquals(100_000, mp(p), 0.01, "no target in sight: no cost");
        look(p, t, 1);
        Game.run("press ultimate_fenrir 0");
        assertEquals(840, taken(t), 0.01, "Ragnarok's Maw: 840 darkness");
        assertEquals(4, amp(t, tensura(TensuraMobEffects.FATAL_POISON)));
        assertEquals(18, s.getCoolDown(0));

        // Below 20 % health after the bite the target is executed.
        t.setAbsorptionAmount(0);
        // With absorption removed and health set to 1000, the 840 bite leaves 160, which is under
        // the 200 line at 20 %.
        t.setHealth(1000);
        p.setDeltaMovement(Vec3.ZERO);
        p.teleportTo(5100.5, 65, 5000.5);
        look(p, t, 1);
        // The caster is stopped, moved back to its start and its cooldown cleared, so the second
        // bite fires at once from the same spot.
        s.setCoolDown(0, 0);
        Game.run("press ultimate_fenrir 0");
        assertTrue(t.isDeadOrDying(), "1000 - 840 = 160 is below 20 % of 1000: executed");
        leave("p5_fenrir_t");

        // The executed dummy is replaced by a fresh one at the same place for the remaining
        // abilities.
        ServerPlayer u = dummy("p5_fenrir_u", 5105.5, 5000.5);
        p.setDeltaMovement(Vec3.ZERO);
        p.teleportTo(5100.5, 65, 5000.5);
        look(p, u, 1);
        Game.run("as p5_fenrir", "press ultimate_fenrir 1");
        assertEquals(3, amp(u, tensura(TensuraMobEffects.FEAR)), "World-Ender's Howl: Fear IV");
        assertEquals(0, amp(u, tensura(TensuraMobEffects.SILENCE)));
        assertEquals(1, amp(u, MobEffects.WEAKNESS));
        assertEquals(1, amp(p, tensura(TensuraMobEffects.STRENGTHEN)));
        p.addEffect(new MobEffectInstance(tensura(TensuraMobEffects.FEAR), 100));
        assertEquals(-1, amp(p, tensura(TensuraMobEffects.FEAR)), "fear immune while slotted");

        // The charge is held for 16 ticks, one more than the 15 it needs before striking.
        Game.run("press ultimate_fenrir 2 16");
        assertEquals(560, taken(u), 0.01, "Relentless Charge after 15 ticks: 560 darkness 4 blocks ahead");
        assertEquals(2, amp(u, tensura(TensuraMobEffects.FRAGILITY)));

        p.setDeltaMovement(Vec3.ZERO);
        // The caster is moved to x 5103.5, two blocks from u, so that the melee attack reaches it.
        p.teleportTo(5103.5, 65, 5000.5);
        Game.run("toggle ultimate_fenrir", "attack " + u.getId());
        assertEquals(1, s.getOrCreateTag().getInt("hunger"), "a physical hit while toggled adds a hunger stack");

        // One tick after unslotting, the speed effect must be gone.
        unslot(p);
        Game.run("tick");
        assertEquals(-1, amp(p, MobEffects.MOVEMENT_SPEED), "unslotted: the passives are taken away");
        leave("p5_fenrir", "p5_fenrir_u");
    }

    @Test
    void baldurCataclysmGleamAndToggledReflection() {
        ServerPlayer t = dummy("p5_baldur_t", 5205.5, 5000.5);
        ServerPlayer p = player("p5_baldur", 5200.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_baldur");
        energy(p, 100_000);
        Game.run("as p5_baldur", "tick");
        // 20 base health times 1.3 gives 26.
        assertEquals(26, p.getMaxHealth(), 0.01, "vitality: +30 % max health");

        Game.run("press ultimate_baldur 0");
        // 640 × 2.25 = 1440, the target's first damage.
        assertEquals(640 * 2.25, taken(t), 0.01, "Solar Cataclysm: 640 holy, x2.25 for Baldur");
        assertEquals(0, amp(t, MobEffects.BLINDNESS));
        Game.run("press ultimate_baldur 0");
        assertEquals(1440, taken(t), 0.01, "on cooldown");

        p.setHealth(10);
        look(p, t, 1);
        // The caster starts at 10 health. 9 % of 26 is 2.34, so it ends at 12.34, and the bullet
        // adds 480 to reach 1920.
        Game.run("press ultimate_baldur 1", "tick 5");
        assertEquals(10 + 26 * 0.09, p.getHealth(), 0.01, "Eternal Gleam heals 9 % of max health");
        assertEquals(1440 + 480, taken(t), 0.01, "the gleam bullet: 480 (an aura bullet, not holy damage: no x2.25)");

        Game.run("toggle ultimate_baldur", "tick 20");
        float health = p.getHealth();
        double before = taken(t);
        // The dummy's own attack value is read so that the negated hit and its reflection can be
        // predicted.
        float fist = (float) t.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("as p5_baldur_t", "attack " + p.getId());
        assertEquals(health, p.getHealth(), "a weaker attacker's hit is negated");
        // For example, a fist of 1 reflects 1 × 0.6 × 2.25 = 1.35 holy damage, checked to within
        // 0.05.
        assertEquals(before + fist * 0.6 * 2.25, taken(t), 0.05, "and 60 % of it reflected as holy damage");
        leave("p5_baldur", "p5_baldur_t");
    }

    @Test
    void tyrJudgmentDecreeLethalSaveAndToggledResistance() {
        ServerPlayer t = dummy("p5_tyr_t", 5305.5, 5000.5);
        ServerPlayer p = player("p5_tyr", 5300.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_tyr");
        energy(p, 100_000);
        look(p, t.position().add(0, 30, 0));
        // Both presses aim at empty sky, and the first is still held for 31 ticks.
        Game.run("as p5_tyr", "press ultimate_tyr 0 31", "press ultimate_tyr 1");
        assertEquals(100_000, mp(p), 0.01, "no target in sight: neither costs anything");
        look(p, t, 1);
        Game.run("press ultimate_tyr 0 31");
        // The cast also takes 2400 MP, leaving 97,600, as the next lines check.
        assertEquals(450, taken(t), 0.01, "Final Judgment: 45 % of the target's 1000 health");
        assertEquals(30, s.getCoolDown(0));
        assertEquals(100_000 - 2400, mp(p), 0.01);

        Game.run("press ultimate_tyr 1");
        assertEquals(2, amp(t, MobEffects.WEAKNESS), "Decree of Ruin");
        assertEquals(2, amp(t, tensura(TensuraMobEffects.FRAGILITY)));
        // A 400-tick silence has lost one tick by the time it is read.
        assertEquals(399, t.getEffect(tensura(TensuraMobEffects.SILENCE)).getDuration(), "400 ticks, one gone");

        Game.run("toggle ultimate_tyr", "tick");
        assertEquals(1, amp(p, MobEffects.DAMAGE_RESISTANCE), "toggled: Resistance II");
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100));
        assertEquals(-1, amp(p, MobEffects.MOVEMENT_SLOWDOWN), "toggled: slowness blocked");
        // Toggling off must take the resistance away at once, without a tick.
        Game.run("toggle ultimate_tyr");
        assertEquals(-1, amp(p, MobEffects.DAMAGE_RESISTANCE));

        // Game time is advanced to at least 1200 ticks, because lastSave starts at 0 and a save
        // needs 1200 ticks (the 60 s) since the last one.
        if (p.level().getGameTime() < 1200) Game.run("tick " + (1200 - p.level().getGameTime()));
        p.hurt(p.damageSources().generic(), 1000);
        assertEquals(1, p.getHealth(), "a lethal hit leaves 1 health (from game time 1200 on: lastSave starts at 0)");
        // The save records the current game time, and the second hit is measured against it.
        assertEquals(p.level().getGameTime(), s.getOrCreateTag().getLong("lastSave"));
        // Vanilla ignores further hits while invulnerableTime is running, so it is cleared to let
        // the second hit land.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().generic(), 1000);
        assertTrue(p.isDeadOrDying(), "no second save within 60 s");
        leave("p5_tyr", "p5_tyr_t");
    }
    @Test
    void jormungandrTsunamiBreathCoilAndToggledPulses() {
        ServerPlayer t = dummy("p5_jorm_t", 5405.5, 5000.5);
        ServerPlayer p = player("p5_jorm", 5400.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_jormungandr");
        energy(p, 100_000);
        look(p, t, t.getEyeHeight());
        Game.run("as p5_jorm", "press ultimate_jormungandr 0");
        assertEquals(560, taken(t), 0.01, "Tsunami's Wrath: 560 water around the point 5 blocks ahead");
        assertEquals(2, amp(t, MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(0, amp(t, tensura(TensuraMobEffects.BURDEN)));
        // The target started at y 65, so any greater y shows the upward launch.
        assertTrue(t.getY() > 65, "launched upwards");
        assertEquals(21, s.getCoolDown(0));
        // The target is stopped and put back at its start so the later abilities aim at the same
        // spot.
        t.setDeltaMovement(Vec3.ZERO);
        t.teleportTo(5405.5, 65, 5000.5);

        Game.run("press ultimate_jormungandr 1 5");
        // One 360 hit during the 5-tick hold brings the total to 560 + 360 = 920.
        assertEquals(560 + 360, taken(t), 0.01, "World Render: one poisonous-breath hit of 360 in 5 ticks");
        assertEquals(10, s.getCoolDown(1), "cooldown once the breath is released");

        Game.run("press ultimate_jormungandr 2");
        // 920 + 120 = 1040, and the pull leaves the target west of its start.
        assertEquals(920 + 120, taken(t), 0.01, "Ouroboros Coil: 120 water within 12 blocks");
        assertTrue(t.getX() < 5405.5, "pulled towards the caster");
        t.setDeltaMovement(Vec3.ZERO);
        t.teleportTo(5405.5, 65, 5000.5);

        p.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertEquals(-1, amp(p, MobEffects.POISON), "poison immune while slotted");

        // The target's effects are cleared so that the toggle is checked on a target with no
        // effects.
        t.removeAllEffects();
        Game.run("toggle ultimate_jormungandr", "tick 20");
        assertEquals(2.6, p.getAttributeValue(Attributes.SCALE), 0.01, "toggled: +1.6 scale");
        // 20 ticks give one pulse, so the total is 1040 + 20 = 1060, while the scale is 1 + 1.6 =
        // 2.6.
        assertEquals(1040 + 20, taken(t), 0.01, "toggled: a 20 water pulse each second");
        Game.run("toggle ultimate_jormungandr", "tick");
        // One tick after toggling off, the scale is back to the base 1.
        assertEquals(1.0, p.getAttributeValue(Attributes.SCALE), 0.01);
        leave("p5_jorm", "p5_jorm_t");
    }

    @Test
    void heimdallWarningBifrostAndSpectrumStrike() {
        ServerPlayer t = dummy("p5_heim_t", 5505.5, 5000.5);
        ServerPlayer p = player("p5_heim", 5500.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_heimdall");
        energy(p, 100_000);
        Game.run("as p5_heim", "press ultimate_heimdall 0");
        // The warning takes no aim, and only the caster gains the buffs.
        assertEquals(0, amp(p, tensura(TensuraMobEffects.STRENGTHEN)), "Ragnarok's Warning buffs the caster");
        assertEquals(0, amp(p, tensura(TensuraMobEffects.PROTECTION)));
        assertEquals(1, amp(p, MobEffects.DIG_SPEED));
        assertEquals(-1, amp(t, tensura(TensuraMobEffects.STRENGTHEN)), "but not a foe");
        assertEquals(45, s.getCoolDown(0));
        // Slotting also gives a 25 % automatic melee dodge chance.
        assertEquals(0.25, p.getAttributeValue(io.github.manasmods.tensura.registry.attribute.TensuraAttributes.AUTO_MELEE_DODGE_CHANCE), 0.001);
        p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
        assertEquals(-1, amp(p, MobEffects.BLINDNESS), "blindness immune while slotted");

        look(p, t, t.getEyeHeight());
        // A 10-tick hold is released before the 20-tick charge completes, so nothing fires and no
        // cooldown starts.
        Game.run("press ultimate_heimdall 1 10");
        assertEquals(0, taken(t), "Bifrost's Judgment needs 20 ticks of charge");
        assertFalse(s.onCoolDown(1), "released before it fired: no cooldown");
        // A 30-tick hold passes the charge, so the ray fires and a 10-tick cooldown starts. Only
        // the fact that damage landed is checked, not the amount.
        Game.run("press ultimate_heimdall 1 30");
        assertTrue(taken(t) > 0, "the spatial ray fired after 20 ticks");
        assertEquals(10, s.getCoolDown(1));

        double before = taken(t);
        // The bullet gets 5 ticks to reach the target and adds exactly 600.
        Game.run("press ultimate_heimdall 2", "tick 5");
        assertEquals(before + 600, taken(t), 0.01, "Spectrum Strike: a 600 bullet");
        assertEquals(0, amp(t, MobEffects.BLINDNESS));
        leave("p5_heim", "p5_heim_t");
    }

    @Test
    void lokiWebEmbraceSlumberAndTheToggledVeil() {
        ServerPlayer t = dummy("p5_loki_t", 5605.5, 5000.5);
        ServerPlayer p = player("p5_loki", 5600.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_loki");
        energy(p, 100_000);
        // No aim is needed, and the dummy within 8 blocks takes 180.
        Game.run("as p5_loki", "press ultimate_loki 0");
        assertEquals(180, taken(t), 0.01, "Web of Lies: 180 darkness within 8");
        assertTrue(t.getActiveEffects().size() >= 1, "random debuffs");
        assertTrue(p.isInvisible(), "and the caster veiled");

        look(p, t, t.getEyeHeight());
        // A 9-tick hold yields 3 hits of 100, so the total is 180 + 300 = 480.
        Game.run("press ultimate_loki 1 9");
        assertEquals(180 + 3 * 100, taken(t), 0.01, "Serpent's Embrace: 100 fatal poison every 4 held ticks");
        assertEquals(1, amp(t, tensura(TensuraMobEffects.CORROSION)));
        assertEquals(12, s.getCoolDown(1));

        Game.run("press ultimate_loki 2");
        // 480 + 260 = 740.
        assertEquals(480 + 260, taken(t), 0.01, "Eternal Slumber: 260 darkness");
        assertEquals(1, amp(t, tensura(TensuraMobEffects.SLEEP)));

        // Toggling the veil sends the other player a leave message and a tab-list removal that
        // names the caster's UUID.
        String out = Game.run("toggle ultimate_loki");
        assertTrue(out.contains("[to p5_loki_t] multiplayer.player.left"), out);
        assertTrue(t.connection.getSentPackets().stream().anyMatch(k -> k instanceof net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket r
                && r.profileIds().contains(p.getUUID())), "removed from the others' tab list");
        double before = taken(t);
        float fist = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // After 20 ticks the caster punches, and a veiled hit counts double its attack value.
        Game.run("tick 20", "attack " + t.getId());
        assertEquals(before + fist * 2, taken(t), 0.01, "toggled and invisible: damage x2");
        // Toggling off sends the joined message back, and after a tick the caster is visible
        // again.
        out = Game.run("toggle ultimate_loki", "tick");
        assertTrue(out.contains("multiplayer.player.joined"), out);
        assertFalse(p.isInvisible());
        leave("p5_loki", "p5_loki_t");
    }

    @Test
    void odinDecreeSacrificeSpearAndDamageBonus() {
        ServerPlayer t = dummy("p5_odin_t", 5705.5, 5000.5);
        ServerPlayer p = player("p5_odin", 5700.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_odin");
        Game.run("learn faerie_lights");
        // faerie_lights is learnt and put in ability slot 1, so the sacrifice has another slotted
        // skill whose mastery it can raise.
        ManasSkillInstance other = instance(p, "faerie_lights");
        io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(p).setSlot(1, other.getSkill(), 0);
        energy(p, 100_000);
        Game.run("as p5_odin", "press ultimate_odin 0");
        assertEquals(3, amp(p, tensura(TensuraMobEffects.STRENGTHEN)), "Gungnir's Decree: level IV buffs");
        assertEquals(3, amp(p, MobEffects.DAMAGE_RESISTANCE));
        assertEquals(2, amp(p, tensura(TensuraMobEffects.PROTECTION)));
        // The regeneration lasts 900 ticks, checked to within 1.
        assertEquals(900, p.getEffect(MobEffects.REGENERATION).getDuration(), 1);

        p.setHealth(5);
        Game.run("press ultimate_odin 1");
        // 5 of 20 is 25 %, under the 45 % floor, so nothing happens and no cooldown starts.
        assertEquals(0, other.getMastery(), "below 45 % health the sacrifice does nothing");
        assertFalse(s.onCoolDown(1));
        p.setHealth(20);
        Game.run("press ultimate_odin 1");
        // From 20 health, 40 % is 8, leaving 12.
        assertEquals(12, p.getHealth(), 0.01, "Allfather's Sacrifice takes 40 % of the health");
        assertEquals(150, other.getMastery(), 0.01, "+150 mastery to the other slotted skill");
        assertEquals(150, s.getCoolDown(1));

        look(p, t, t.getEyeHeight());
        // A 21-tick hold throws the spear, and 5 more ticks let it land. 1100 × 1.25 = 1375.
        Game.run("press ultimate_odin 2 21", "tick 5");
        assertEquals(1100 * 1.25, taken(t), 0.01, "Spear of Destiny: 1100, x1.25 for Odin");
        float fist = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("tick 20", "attack " + t.getId());
        // A plain punch is also scaled by 1.25 on top of the 1375 already taken.
        assertEquals(1375 + fist * 1.25, taken(t), 0.01, "every hit x1.25");
        leave("p5_odin", "p5_odin_t");
    }

    @Test
    void fafnirDemandHoardGreedAndToggledGuard() {
        ServerPlayer t = dummy("p5_fafnir_t", 5805.5, 5000.5);
        ServerPlayer p = player("p5_fafnir", 5800.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_fafnir");
        energy(p, 100_000);
        // The target is given 30,000 energy, so the drains below have MP to take.
        energy(t, 30_000);
        look(p, t.position().add(0, 30, 0));
        Game.run("as p5_fafnir", "press ultimate_fafnir 1");
        assertEquals(100_000, mp(p), 0.01, "no target in sight: no cost");
        look(p, t, t.getEyeHeight());
        Game.run("press ultimate_fafnir 1");
        // 30,000 − 20 × 1000 leaves 10,000.
        assertEquals(10_000, mp(t), 0.01, "Hoard's Demand drains 20 x 1000 MP");
        assertEquals(3, amp(t, tensura(TensuraMobEffects.ENERGY_BLOCKADE)));
        assertEquals(2, amp(t, MobEffects.WEAKNESS));
        assertEquals(60, s.getCoolDown(1));
        energy(t, 0);

        // The bullets get 10 ticks to land. Only the fact that they hit is checked, not the
        // amount.
        Game.run("press ultimate_fafnir 2", "tick 10");
        assertTrue(taken(t) > 0, "Cataclysmic Hoard's bullets hit");
        assertEquals(18, s.getCoolDown(2));

        ServerPlayer v = target("p5_fafnir_v", 5801.5, 5000.5, 20);
        // The victim stands one block from the caster, and at 0.5 health a single punch kills it.
        v.setHealth(0.5F);
        Game.run("as p5_fafnir", "attack " + v.getId(), "tick");
        assertTrue(v.isDeadOrDying());
        assertEquals(5, s.getOrCreateTag().getInt("greedHP"), "a killing blow: +5 greed health");
        // The kill adds 5 greed health, so the result is (20 + 5) × 1.3 = 32.5.
        assertEquals((20 + 5) * 1.3, p.getMaxHealth(), 0.01, "(20 + 5) x 1.3 vitality");

        Game.run("toggle ultimate_fafnir", "tick 20");
        double before = taken(t);
        p.setHealth(20);
        Game.run("as p5_fafnir_t", "hurt 10 " + p.getId());
        // Worked through: cut = min(0.45, 20 × 0.01) = 0.2 and after = 10 × (1 − 0.1 × 0.9) = 9.1.
        // The caster loses 9.1 × 0.8 = 7.28 and ends at 12.72, while the dummy takes 9.1 × 0.2 ×
        // 0.15 = 0.273.
        double cut = Math.min(0.45, 200_000 / 10_000.0 * 0.01);
        double after = 10 * (1 - 200_000 / 2_000_000.0 * 0.9);
        assertEquals(20 - after * (1 - cut), p.getHealth(), 0.05, "toggled: 20 % less (EP 200000 / 10000 %)");
        assertEquals(before + after * cut * 0.15, taken(t), 0.05, "15 % of the cut reflected as fire");
        leave("p5_fafnir", "p5_fafnir_t", "p5_fafnir_v");
    }

    @Test
    void freyaRebirthCallHailstormAndToggledAura() {
        ServerPlayer t = dummy("p5_freya_t", 5905.5, 5000.5);
        ServerPlayer p = player("p5_freya", 5900.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_freya");
        energy(p, 100_000);
        // The caster starts hurt and poisoned, so the heal and the cleanse can both be seen.
        p.setHealth(5);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        look(p, t, t.getEyeHeight());
        Game.run("as p5_freya", "press ultimate_freya 0");
        assertEquals(p.getMaxHealth(), p.getHealth(), 0.01, "Valkyrie's Rebirth: full heal of the caster (no ally targeted)");
        assertEquals(-1, amp(p, MobEffects.POISON), "harmful effects cleansed");
        assertEquals(300, taken(t), 0.01, "300 holy around");
        assertEquals(0, amp(t, MobEffects.BLINDNESS));

        // A 1-tick hold fires the call once: 300 + 100 = 400, with a 12-tick cooldown.
        Game.run("press ultimate_freya 1 1");
        assertEquals(300 + 100, taken(t), 0.01, "Folkvangr's Call: 100 holy once, however many column points are near the target");
        assertEquals(12, s.getCoolDown(1));
        // The target is stopped and returned to its start before the hailstorm is aimed.
        t.setDeltaMovement(Vec3.ZERO);
        t.teleportTo(5905.5, 65, 5000.5);

        look(p, t, -0.5);
        Game.run("press ultimate_freya 2 10");
        // The total stays at 400, so the short hold fired nothing.
        assertEquals(400, taken(t), 0.01, "Valkyrie's Hailstorm needs 15 ticks of charge");
        // A 16-tick hold passes the 15-tick charge, and 10 more ticks let the arrows fall.
        Game.run("press ultimate_freya 2 16", "tick 10");
        assertTrue(taken(t) > 400, "the light arrows rained on the target");
        assertEquals(18, s.getCoolDown(2));

        Game.run("toggle ultimate_freya", "tick");
        assertEquals(0, amp(p, tensura(TensuraMobEffects.PROTECTION)), "toggled: Protection and Regeneration on allies and self");
        assertEquals(0, amp(p, MobEffects.REGENERATION));
        // The toggle's buffs reach the caster but not the hostile dummy.
        assertEquals(-1, amp(t, MobEffects.REGENERATION), "not on a foe");
        leave("p5_freya", "p5_freya_t");
    }

    @Test
    void ymirApexFrostFallAndColossus() {
        ServerPlayer t = dummy("p5_ymir_t", 6005.5, 5000.5);
        ServerPlayer p = player("p5_ymir", 6000.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_ymir");
        // Only 5000 energy is granted, so the final MP check pins the exact costs.
        energy(p, 5000);
        Game.run("as p5_ymir", "tick");
        // 20 × 1.35 = 27.
        assertEquals(27, p.getMaxHealth(), 0.01, "vitality: +35 % max health");

        float health = p.getHealth();
        p.hurt(p.damageSources().source(TensuraDamageTypes.ICE_ELEMENTAL), 10);
        assertEquals(health, p.getHealth(), "ice immune");
        Game.run("as p5_ymir_t", "hurt 10 " + p.getId());
        // The hit is 10 × 0.6 = 6, less an EP cut of 10,000 / 2,000,000 × 0.9 = 0.0045. The caster
        // therefore loses 6 × 0.9955 ≈ 5.973.
        assertEquals(health - 10 * 0.6 * (1 - 10_000 / 2_000_000.0 * 0.9), p.getHealth(), 0.01, "physical hits x0.6");
        assertEquals(40, taken(t), 0.01, "the attacker takes 40 ice");
        assertEquals(4, amp(t, tensura(TensuraMobEffects.ENERGY_BLOCKADE)));

        Game.run("as p5_ymir", "toggle ultimate_ymir", "tick");
        // The 35 armor is held at the attribute's cap of 30.
        assertEquals(30, p.getAttributeValue(Attributes.ARMOR), 0.01, "colossus: +35 armor (armor is capped at 30)");
        assertEquals(1, amp(p, tensura(TensuraMobEffects.STRENGTHEN)));
        Game.run("toggle ultimate_ymir");
        assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 0.01);
        assertEquals(-1, amp(p, tensura(TensuraMobEffects.STRENGTHEN)), "toggled off: colossus gone");
        // The amplification is checked just after the colossus was turned off, so the level III
        // strengthen comes from this press alone.
        Game.run("press ultimate_ymir 0");
        assertEquals(2, amp(p, tensura(TensuraMobEffects.STRENGTHEN)), "Apex Amplification");
        assertEquals(3, amp(p, MobEffects.ABSORPTION));
        assertEquals(1.8, p.getAttributeValue(Attributes.SCALE), 0.01, "+0.8 scale");

        // The 26-tick hold releases the frost, bringing the total to 40 + 680 = 720.
        Game.run("press ultimate_ymir 1 26");
        assertEquals(40 + 680, taken(t), 0.01, "World-Ending Frost: 680 ice within 14");
        assertEquals(3, amp(t, MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(1, amp(t, tensura(TensuraMobEffects.FROST)));

        Game.run("press ultimate_ymir 2");
        assertEquals(720 + 400, taken(t), 0.01, "Mountain's Fall: 400 ice within 16");
        // 1.2 × 0.91 = 1.092 is the upward speed after one tick.
        assertEquals(1.2 * 0.91, t.getDeltaMovement().y, 0.01, "and flung up (1.2, one tick of drag later)");
        // The three presses leave 5000 − 200 − 2100 − 1750 = 950 MP.
        assertEquals(5000 - 200 - 2100 - 1750, mp(p), 0.01);

        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100));
        assertEquals(-1, amp(p, MobEffects.MOVEMENT_SLOWDOWN), "slowness immune while slotted");
        leave("p5_ymir", "p5_ymir_t");
    }

    @Test
    void surtrCleaveChargeBreathAndTripledBlows() {
        ServerPlayer t = dummy("p5_surtr_t", 6105.5, 5000.5);
        ServerPlayer p = player("p5_surtr", 6100.5, 5000.5);
        ManasSkillInstance s = slot(p, "ultimate_surtr");
        energy(p, 1000);
        look(p, t, t.getEyeHeight());
        // With 1000 aura the cleave cannot be paid, yet the slotted passives below are already
        // active.
        Game.run("as p5_surtr", "press ultimate_surtr 0", "tick 5");
        assertEquals(0, taken(t), "Twilight's Cleave costs 2100 aura");
        assertEquals(0, amp(p, MobEffects.FIRE_RESISTANCE), "Fire Resistance while slotted");
        assertEquals(1.7, p.getAttributeValue(Attributes.SCALE), 0.01);

        energy(p, 100_000);
        // Once energy is restored the cleave fires, and it is paid in aura, leaving 97,900.
        Game.run("press ultimate_surtr 0", "tick 5");
        assertEquals(800, taken(t), 0.01, "a flame space cut of 800");
        assertEquals(1, amp(t, tensura(TensuraMobEffects.BLACK_BURN)));
        assertEquals(100_000 - 2100, ap(p), 0.01, "paid in aura");

        Game.run("press ultimate_surtr 1");
        assertEquals(800 + 560, taken(t), 0.01, "Ginnungagap's Charge: 560 fire 4 blocks ahead");
        assertEquals(119, t.getRemainingFireTicks(), "set alight for 120 ticks, one gone");
        // The charge moved the caster, so it is put back and re-aimed before the breath.
        p.setDeltaMovement(Vec3.ZERO);
        p.teleportTo(6100.5, 65, 5000.5);
        look(p, t, t.getEyeHeight());

        // One 260 hit during the 5-tick hold brings the total to 1360 + 260 = 1620, with a 6-tick
        // cooldown.
        Game.run("tick 20", "press ultimate_surtr 2 5");
        assertEquals(1360 + 260, taken(t), 0.01, "Muspelheim's Breath: one 260 flame-breath hit");
        assertEquals(6, s.getCoolDown(2));

        float fist = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("tick 20", "attack " + t.getId());
        // For example, a fist of 1 adds 3 + 1.35 = 4.35, checked to within 0.05.
        assertEquals(1620 + fist * 3 * 1.45, taken(t), 0.05, "physical x3, plus 45 % as fire");
        assertEquals(1, amp(t, tensura(TensuraMobEffects.FRAGILITY)));
        leave("p5_surtr", "p5_surtr_t");
    }
}
