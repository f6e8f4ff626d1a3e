/*
 * Tests the Mpreg skill through console commands. Holding mode 0 long enough while aiming at
 * another player sets a pregnancy level on the target, and a game rule can require the target to
 * accept first. The level rises over time until a baby entity is born with the father's skills,
 * and holders are given an egg that cannot be thrown away. The tests check server-side MpregState,
 * the client copy held in MpregClient, and player-model scaling done through render events.
 */
package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.client.MpregClient;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class MpregTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mpreg");

    /** Logs in a mother two blocks in front of a father who holds Mpreg; the father is current. */
    private static ServerPlayer[] couple(String mother, String father, double x) {
        Game.run("login " + mother);
        ServerPlayer m = Game.MAIN.player;
        // The mother stands two blocks along +z, and her yaw of 180 turns her back toward the
        // father.
        m.moveTo(x, 65, 2.5, 180, 0);
        Game.run("login " + father, "learn mpreg");
        ServerPlayer f = Game.MAIN.player;
        f.moveTo(x, 65, 0.5, 0, 0);                 // looks at the mother
        return new ServerPlayer[] {m, f};
    }

    @Test
    void holdingTheKeyOnAPlayerForThreeSecondsImpregnatesThem() {
        ServerPlayer[] c = couple("p4mpreg_m1", "p4mpreg_f1", 453000.5);
        ServerPlayer m = c[0], f = c[1];
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(f).getSkill(ID).orElseThrow();

        // A yaw of 90 turns the father away from the mother, so the press finds no player to aim
        // at.
        f.setYRot(90);
        String out = Game.run("press mpreg 0 10");
        assertTrue(out.contains("Aim at a player to impregnate them."), out);
        f.setYRot(0);
        // A 30-tick hold is released before the 60 ticks needed, so nothing happens.
        out = Game.run("press mpreg 0 30");
        assertEquals(0, MpregState.getLevel(m), "released before 60 ticks");

        // A 70-tick hold completes, which sets level 1 and the father on the mother and starts the
        // cooldown.
        out = Game.run("press mpreg 0 70");
        assertTrue(out.contains("§d🫃 Impregnating §fp4mpreg_m1"), out);
        assertTrue(out.contains("[to p4mpreg_m1] §d[Mpreg] §fYou've been impregnated by §dp4mpreg_f1§f..."), out);
        assertEquals(1, MpregState.getLevel(m));
        assertEquals(f.getUUID(), MpregState.getFather(m));
        assertEquals(1, MpregClient.levelOf(m.getUUID()), "synced to the client");
        // The check allows a little margin for time already counted down from the 200 s cooldown.
        assertTrue(skill.getCoolDown(0) > 195, "200 s cooldown");

        out = Game.run("press mpreg 0 5");
        assertTrue(out.contains("cannot press mpreg"), out);
        // With the cooldown cleared, a second press on the same mother is refused because she is
        // already pregnant.
        skill.setCoolDown(0, 0);
        out = Game.run("press mpreg 0 5");
        assertTrue(out.contains("p4mpreg_m1 is already pregnant."), out);

        // The new login makes the third player current, so "as p4mpreg_f1" below switches control
        // back to the father.
        Game.run("login p4mpreg_m1b");
        ServerPlayer shielded = Game.MAIN.player;
        shielded.moveTo(453000.5, 65, -1.5, 0, 0);
        // She stands behind the father, who turns to face her; her barrier attribute blocks the
        // attempt and leaves her level at 0.
        shielded.getAttribute(TensuraAttributes.MULTILAYER_BARRIER).setBaseValue(10);
        f.setYRot(180);
        out = Game.run("as p4mpreg_f1", "press mpreg 0 70");
        assertTrue(out.contains("is shielded by Multilayer Barrier"), out);
        assertEquals(0, MpregState.getLevel(shielded));

        MpregState.clearPregnancy(m);
        Game.run("as p4mpreg_m1b", "logout", "as p4mpreg_m1", "logout", "as p4mpreg_f1", "logout");
    }

    @Test
    void withTheConsentRuleTheTargetAcceptsOrDeclines() {
        var rule = Game.MAIN.server.getGameRules().getRule(MpregGameRules.REQUIRE_CONSENT);
        // The rule is reset in finally, so later tests run without consent even if an assertion
        // here fails.
        rule.set(true, Game.MAIN.server);
        try {
            ServerPlayer[] c = couple("p4mpreg_m2", "p4mpreg_f2", 453100.5);
            ServerPlayer m = c[0], f = c[1];
            ManasSkillInstance skill = SkillAPI.getSkillsFrom(f).getSkill(ID).orElseThrow();
            String out = Game.run("press mpreg 0 70");
            assertTrue(out.contains("Request sent to p4mpreg_m2"), out);
            assertTrue(out.contains("§dwants to impregnate you. §a[Accept] §c[Decline]"), out);
            assertEquals(0, MpregState.getLevel(m));

            out = Game.run("as p4mpreg_m2", "/mpregg decline");
            assertTrue(out.contains("You declined."), out);
            assertTrue(out.contains("[to p4mpreg_f2] §d[Mpregg] §fp4mpreg_m2 declined."), out);
            // Declining clears the request, so an immediate accept finds nothing pending.
            out = Game.run("/mpregg accept");
            assertTrue(out.contains("No pending request."), out);

            // The cooldown is cleared so the father can send a second request, which the mother
            // accepts.
            skill.setCoolDown(0, 0);
            Game.run("as p4mpreg_f2", "press mpreg 0 70");
            Game.run("as p4mpreg_m2", "/mpregg accept");
            assertEquals(1, MpregState.getLevel(m));
            MpregState.clearPregnancy(m);
            Game.run("logout", "as p4mpreg_f2", "logout");
        } finally {
            rule.set(false, Game.MAIN.server);
        }
    }

    @Test
    void aPregnancyGrowsForNineStagesThenABabyIsBornWithItsParentsGifts() {
        ServerPlayer[] c = couple("p4mpreg_m3", "p4mpreg_f3", 453200.5);
        ServerPlayer m = c[0], f = c[1];
        Game.run("press mpreg 0 70");
        PlayerRenderer renderer = (PlayerRenderer) Game.MAIN.playerRenderers.get(PlayerSkin.Model.WIDE);
        PlayerModel<?> model = renderer.getModel();

        // After 600 ticks the level goes from 1 to 2.
        Game.run("tick 600");
        assertEquals(2, MpregState.getLevel(m));
        // The Pre render event stretches the body along z by 1 + 0.16 × level, so 1.32 at level 2,
        // and the Post event puts it back to 1.
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(m, renderer, 0, new PoseStack(), null, 0));
        assertEquals(1 + 2 * 0.16f, model.body.zScale, 1e-5, "the belly shows");
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(m, renderer, 0, new PoseStack(), null, 0));
        assertEquals(1, model.body.zScale, 1e-5);

        // A further 4800 ticks brings the total to 5400, which is nine 600-tick stages, and the
        // baby is born.
        String out = Game.run("tick 4800");
        assertTrue(out.contains("You gave birth!"), out);
        assertTrue(out.contains("[to p4mpreg_f3] §d[Mpreg] §fp4mpreg_m3 gave birth to your child!"), out);
        List<MpregBabyEntity> babies = m.serverLevel().getEntitiesOfClass(MpregBabyEntity.class, m.getBoundingBox().inflate(3));
        assertEquals(1, babies.size());
        MpregBabyEntity baby = babies.get(0);
        // The baby's owner is the father, its co-owner is the mother, and it carries the father's
        // skills.
        assertEquals(f.getUUID(), baby.getOwnerUUID());
        assertEquals(m.getUUID(), baby.getCoOwnerId());
        assertTrue(SkillAPI.getSkillsFrom(baby).getSkill(ID).isPresent(), "the father's skills");
        assertEquals(0, MpregState.getLevel(m));
        assertEquals(0, MpregClient.levelOf(m.getUUID()));
        assertEquals(1, MpregState.getBabies(m));
        assertEquals(1, MpregState.getBabies(f));
        // Each living baby adds 2 max health: 20 + 2 × 1 = 22.
        assertEquals(22, m.getMaxHealth(), 1e-6, "+2 max health per baby");

        // Killing the baby lowers both parents' baby counts back to 0 and removes the health
        // bonus.
        Game.run("hurt 1000 " + baby.getId());
        assertEquals(0, MpregState.getBabies(m));
        assertEquals(0, MpregState.getBabies(f));
        assertEquals(20, f.getMaxHealth(), 1e-6);

        SkillAPI.getSkillsFrom(f).getSkill(ID).orElseThrow().setCoolDown(0, 0);
        // A new pregnancy is started and the mother is then killed, which clears the level. She is
        // respawned before she logs out.
        Game.run("press mpreg 0 70", "as p4mpreg_m3", "hurt 1000");
        assertEquals(0, MpregState.getLevel(m), "death ends a pregnancy");
        Game.MAIN.server.getPlayerList().respawn(m, false);
        Game.run("as p4mpreg_m3", "logout", "as p4mpreg_f3", "logout");
    }

    @Test
    void holdersGetAnEggThatCannotBeThrownAway() {
        Game.run("login p4mpreg_egg", "learn mpreg");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(453300.5, 65, 0.5, 0, 0);
        // After 1200 ticks the holder has been given the egg.
        Game.run("tick 1200");
        int slot = p.getInventory().items.indexOf(p.getInventory().items.stream().filter(s -> s.is(ModContent.MPREG_EGG.get())).findFirst().orElseThrow());
        // Dropping the egg is refused and returns null, and the egg is back in the inventory.
        assertNull(p.drop(p.getInventory().removeItemNoUpdate(slot), true), "the toss is refused");
        assertEquals(1, p.getInventory().items.stream().filter(s -> s.is(ModContent.MPREG_EGG.get())).count());
        // Another 1200 ticks still leave exactly one egg in total.
        Game.run("tick 1200");
        assertEquals(1, p.getInventory().items.stream().filter(s -> s.is(ModContent.MPREG_EGG.get())).mapToInt(ItemStack::getCount).sum(), "one at a time");
        Game.run("logout");
    }
}
