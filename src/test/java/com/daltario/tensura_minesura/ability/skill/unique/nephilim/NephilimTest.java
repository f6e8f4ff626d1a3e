/*
 * Tests the Nephilim skill's Soul Essence (SE), which only the holder's own kills produce. Mode 1
 * spends SE on Soul Fire at the foe being looked at and splashes nearby foes. Mode 0 converts
 * spiritual health into SE, and pressing it again switches to turning SE into health. Mode 2
 * charges Knowledge of Fire through levels and releases a blast, mode 3 opens the refining menu,
 * and SE is lost on death. Targets float at eye height along +z, so the holder's level gaze meets
 * them.
 */
package com.daltario.tensura_minesura.ability.skill.unique.nephilim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IRefining;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class NephilimTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nephilim");

    private static ServerPlayer halfbreed(String name, double x) {
        Game.run("login " + name, "learn nephilim");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);                 // looks along +z
        return p;
    }

    /** An axolotl at the holder's eye height (it is small), so a level look meets it. */
    private static LivingEntity target(double x, double z, int health) {
        String out = Game.run("spawn minecraft:axolotl " + x + " 66.4 " + z);
        // The entity id is taken from the digits after "spawned #" in the spawn output.
        LivingEntity e = (LivingEntity) Game.MAIN.player.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        e.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        e.setNoGravity(true);                      // held in the air
        e.setHealth(health);
        return e;
    }

    @Test
    void killsGiveSoulEssenceThatSoulFireSpendsOnTheLookedAtFoe() {
        ServerPlayer p = halfbreed("p4neph_fire", 454000.5);
        // With 0 SE, mode 1 is refused.
        String out = Game.run("press nephilim 1");
        assertTrue(out.contains("Not enough SE! (0 / need 1)"), out);

        LivingEntity prey = target(454000.5, 2.5, 10);
        // The kill gives the holder's max EP divided by 1000, here 2.00 SE.
        out = Game.run("hurt 100 " + prey.getId());
        assertTrue(out.contains("[Halfbreed] §eSoul absorbed +§f2.00 SE"), "a kill gives max EP / 1000: " + out);
        assertEquals(2, NephilimSkill.getSE(p), 1e-9);
        LivingEntity other = target(454000.5, 4.5, 10);
        // The second target dies from generic damage rather than the holder's attack, so SE stays
        // at 2.
        Game.run("as p4neph_fire");
        other.hurt(other.damageSources().generic(), 100);
        assertEquals(2, NephilimSkill.getSE(p), 1e-9, "only the holder's own kills");

        NephilimSkill.setSE(p, 100);
        LivingEntity front = target(454000.5, 6.5, 1000), beside = target(454002.0, 6.5, 1000), far = target(454008.5, 6.5, 1000);
        // At Low power, 1 SE is spent for 40 + 10 × 1 = 50 damage on the foe in front. The foe 1.5
        // blocks to the side takes half (25), the foe 8 blocks to the side takes nothing, and SE
        // falls from 100 to 99.
        out = Game.run("press nephilim 1");
        assertTrue(out.contains("§c[Soul Fire] §e§7Low — §fDmg: §c50"), out);
        assertEquals(950, front.getHealth(), 0.2, "40 + 10 per SE");
        assertEquals(975, beside.getHealth(), 0.2, "half as splash");
        assertEquals(1000, far.getHealth(), 0.01);
        assertEquals(99, NephilimSkill.getSE(p), 1e-9);

        // Sneaking while pressing cycles the power level up to Mid instead of firing.
        p.setShiftKeyDown(true);
        out = Game.run("press nephilim 1");
        p.setShiftKeyDown(false);
        assertTrue(out.contains("Power → §6Mid"), out);
        Game.run("tick 20", "press nephilim 1");
        // Mid spends 10 % of SE (9.9 of 99) for 40 + 9.9 × 0.92 ≈ 49.1 damage, which leaves the
        // front foe at about 900.9.
        assertEquals(950 - (40 + 9.9 * 0.92), front.getHealth(), 0.2, "Mid: 10 % of SE");
        assertEquals(99 - 9.9, NephilimSkill.getSE(p), 1e-6);
        for (LivingEntity e : List.of(front, beside, far)) e.discard();
        Game.run("logout");
    }

    @Test
    void soulFlameTurnsSpiritIntoEssenceOrEssenceIntoHealth() {
        ServerPlayer p = halfbreed("p4neph_flame", 454100.5);
        IExistence ex = TensuraStorages.getExistenceFrom(p);
        ex.setSpiritualHealth(100);
        String out = Game.run("press nephilim 0");
        assertTrue(out.contains("§6Soul Consumption"), out);
        Game.run("tick 20");
        // One second of Soul Consumption takes 2 % of 100 spiritual health, which is 2, and adds 2
        // SE.
        assertEquals(98, ex.getSpiritualHealth(), 1e-6, "2 % of SHP (at least 2) a second");
        assertEquals(2, NephilimSkill.getSE(p), 1e-6);

        // The second press switches to Soul Regen, which turns 1 SE per second into 5 health, so
        // 10 health becomes 15.
        Game.run("press nephilim 0");
        p.setHealth(10);
        Game.run("tick 20");
        assertEquals(15, p.getHealth(), 0.01, "Soul Regen: +5 HP for 1 SE");
        assertEquals(1, NephilimSkill.getSE(p), 1e-6);
        // After the last SE is spent, the next second reports that no essence is left.
        Game.run("tick 20");
        out = Game.run("tick 20");
        assertTrue(out.contains("No Soul Essence!"), out);

        Game.run("press nephilim 3");
        assertSame(SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow(), IRefining.OPEN_MENUS.get(p), "mode 3 refines");
        Game.run("press nephilim 0");
        Game.run("logout");
    }

    @Test
    void knowledgeOfFireChargesLevelsAndExplodesWhereTheHolderLooked() {
        ServerPlayer p = halfbreed("p4neph_kof", 454200.5);
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(p).getSkill(ID).orElseThrow();
        // The mark floats 12 blocks ahead, and the second target is 4 blocks to its side.
        LivingEntity mark = target(454200.5, 12.5, 1000), nearMark = target(454204.5, 12.5, 1000);
        NephilimSkill.setSE(p, 100);

        // Pressing and releasing at once, with no charge, is refused.
        String out = Game.run("press nephilim 2", "press nephilim 2");
        assertTrue(out.contains("Not charged enough!"), "released at once: " + out);

        // A 100-tick charge reaches level 2, which costs 72 SE (100 to 28), deals 200 damage,
        // takes 2 health from the holder and sets a 700 cooldown (600 + 2 × 50).
        out = Game.run("press nephilim 2", "tick 100", "press nephilim 2");
        assertTrue(out.contains("§c✦ Knowledge of Fire"), out);
        assertTrue(out.contains("§c[Knowledge of Fire] §6Lv 2  §eDmg: §f200  §6-SE: §f72.0  §cSelf: §f2.0 HP"), out);
        assertEquals(28, NephilimSkill.getSE(p), 1e-6, "24 SE x (1 + 2)");
        assertEquals(700, skill.getCoolDown(2), "30 s + 2.5 s a level");
        // The blast lands one tick after release and hits both targets within its 10-block radius.
        Game.run("tick");
        assertEquals(800, mark.getHealth(), 0.5);
        assertEquals(800, nearMark.getHealth(), 0.5, "10-block blast");

        out = Game.run("press nephilim 2");
        assertTrue(out.contains("cannot press nephilim"), out);

        skill.setCoolDown(0, 2);
        // With 30 SE the level 2 cost cannot be paid, so the release drops to level 1, which
        // spends 24 SE and leaves 6.
        NephilimSkill.setSE(p, 30);
        out = Game.run("press nephilim 2", "tick 100", "press nephilim 2");
        assertTrue(out.contains("Reduced to Level 1 (insufficient SE)"), out);
        assertEquals(6, NephilimSkill.getSE(p), 1e-6);
        mark.discard();
        nearMark.discard();
        Game.run("logout");
    }

    @Test
    void deathScattersTheSoulEssence() {
        ServerPlayer p = halfbreed("p4neph_death", 454300.5);
        // A lethal hit with 500 SE empties the essence and puts the holder in the dying pose. The
        // holder is respawned before logging out.
        NephilimSkill.setSE(p, 500);
        String out = Game.run("hurt 1000");
        assertTrue(out.contains("Your Soul Essence scattered upon death."), out);
        assertEquals(0, NephilimSkill.getSE(p), 1e-9);
        assertEquals(Pose.DYING, p.getPose(), "the holder dies");
        Game.MAIN.server.getPlayerList().respawn(p, false);
        Game.run("as p4neph_death", "logout");
    }
}
