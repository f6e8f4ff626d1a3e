/*
 * Covers the Player.exe skill's modes and passives through the Game harness. holder() logs in a
 * player, teaches it the skill, places it at a test-specific x and returns the skill instance.
 * Each test sets up its scene with commands and direct calls, then checks dimensions, positions,
 * health, cooldowns and effects before logging its players out.
 */
package com.daltario.tensura_minesura.ability.skill.unique.playerexe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PlayerExeTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "player_exe");

    private static ManasSkillInstance holder(String name, double x) {
        Game.run("login " + name, "learn player_exe");
        Game.MAIN.player.moveTo(x, 65, 0.5, 0, 0);
        // orElseThrow fails with NoSuchElementException if learning did not add the skill.
        return SkillAPI.getSkillsFrom(Game.MAIN.player).getSkill(ID).orElseThrow();
    }

    @Test
    void codeHijackOffersModUniquesAndTheCopyExpires() {
        ManasSkillInstance skill = holder("p4exe_hijack", 445000.5);
        ServerPlayer p = Game.MAIN.player;
        // Mode 0 opens a creation offer. All its choices must be in this mod's namespace, and
        // Player.exe itself and cryofulgur must be left out.
        Game.run("press player_exe 0");
        IAbilityCreator.Offer offer = IAbilityCreator.OFFERS.get(p);
        assertNotNull(offer);
        assertTrue(offer.choices().stream().allMatch(id -> id.getNamespace().equals("tensura_minesura")));
        assertFalse(offer.choices().contains(ID));
        assertFalse(offer.choices().contains(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "cryofulgur")), "excluded");
        // The first choice is remembered so the test can later check that the copy is removed.
        ResourceLocation copied = offer.choices().get(0);

        String out = Game.run("tick");
        // Picking choice 0 grants the copy, starts mode 0's 1200-second cooldown and sets the
        // skill's mastery to 1.
        assertTrue(IAbilityCreator.choose(p, 0));
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(copied).isPresent());
        assertEquals(1200, skill.getCoolDown(0));
        assertEquals(1, skill.getMastery());

        Game.run("press player_exe 0");
        assertNull(IAbilityCreator.OFFERS.get(p), "on cooldown: no menu");

        // 23990 ticks is 1199.5 s, so the copy is still held. 20 more ticks make 24010, past the
        // 24000 ticks of 1200 s, and the copy is gone.
        Game.run("tick 23990");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(copied).isPresent());
        Game.run("tick 20");
        assertFalse(SkillAPI.getSkillsFrom(p).getSkill(copied).isPresent(), "the copy lasts 1200 s");
        Game.run("logout");
    }

    @Test
    void slottedItDoublesDamageBothWaysAndMode1Disintegrates() {
        ManasSkillInstance skill = holder("p4exe_slot", 445100.5);
        ServerPlayer p = Game.MAIN.player;
        String spawned = Game.run("spawn minecraft:axolotl 445100.5 66 2.5");
        LivingEntity target = (LivingEntity) p.serverLevel().getEntity(Integer.parseInt(spawned.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        target.setHealth(1000);
        float base = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Unslotted, a hit deals only base damage, and hurt 2 leaves 18 of 20 health.
        Game.run("attack " + target.getId(), "hurt 2");
        assertEquals(1000 - base, target.getHealth(), 0.05, "not slotted: nothing changes");
        assertEquals(18, p.getHealth(), 0.01);

        // Slotted in mode 1, a hit is doubled and Disintegrate adds 500 (250 holy plus 250 light),
        // so with base 1.0 the target would lose 502. Disintegrate then goes on a 15-second
        // cooldown.
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill.getSkill(), 1);
        float before = target.getHealth();
        Game.run("tick 20", "attack " + target.getId());
        assertEquals(2 * base + 500, before - target.getHealth(), 0.5, "x2 and 250 holy + 250 light");
        assertEquals(15, skill.getCoolDown(1));
        target.setHealth(1000);

        // One second later Disintegrate is still cooling down, so only the doubling applies.
        before = target.getHealth();
        Game.run("tick 20", "attack " + target.getId());
        assertEquals(2 * base, before - target.getHealth(), 0.05, "Disintegrate on cooldown");

        // In mode 0, hits get the doubling without Disintegrate's bonus.
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill.getSkill(), 0);
        skill.setCoolDown(0, 1);
        before = target.getHealth();
        Game.run("tick 20", "attack " + target.getId());
        assertEquals(2 * base, before - target.getHealth(), 0.05, "other mode: only x2");

        // Incoming damage is doubled too: 2 becomes 4, leaving 16.
        p.setHealth(20);
        Game.run("hurt 2");
        assertEquals(16, p.getHealth(), 0.01, "incoming x2");

        p.setHealth(20);
        // 8.6 doubled is 17.2, leaving 20 - 17.2 = 2.8. The output must show the panic message,
        // and the holder must end more than one block from its start on x or z.
        String out = Game.run("tick 20", "hurt 8.6");
        assertTrue(out.contains("FATAL EXCEPTION caught"), out);
        assertEquals(2.8, p.getHealth(), 0.05);
        assertTrue(Math.abs(p.getX() - 445100.5) > 1 || Math.abs(p.getZ() - 0.5) > 1, "relocated");
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        target.discard();
        Game.run("logout");
    }

    @Test
    void codeHomeTakesNearbyPlayersAwayAndBringsTheHolderBack() {
        // The guest stands 1 block from the holder's spot and the other player 10 blocks away, one
        // inside and one outside the 3-block reach checked below.
        Game.run("login p4exe_guest");
        Game.MAIN.player.moveTo(445201.5, 65, 0.5, 0, 0);
        Game.run("login p4exe_other");
        Game.MAIN.player.moveTo(445210.5, 65, 0.5, 0, 0);
        // holder() logs in last, so Game.MAIN.player is the holder and the other two players are
        // fetched by name.
        ManasSkillInstance skill = holder("p4exe_home", 445200.5);
        ServerPlayer p = Game.MAIN.player;
        ServerPlayer guest = Game.MAIN.server.getPlayerList().getPlayerByName("p4exe_guest");
        ServerPlayer other = Game.MAIN.server.getPlayerList().getPlayerByName("p4exe_other");

        // Mode 2 carries the holder and any player within 3 blocks into Code Home at y 1, where
        // the world border is 500 wide.
        Game.run("press player_exe 2");
        assertEquals(ModDimensions.CODE_HOME, p.level().dimension());
        assertEquals(ModDimensions.CODE_HOME, guest.level().dimension(), "within 3 blocks");
        assertEquals(Level.OVERWORLD, other.level().dimension());
        assertEquals(1.0, p.getY(), 0.1, "arrives at y 1, on Code Home's floor");
        assertEquals(500, p.serverLevel().getWorldBorder().getSize(), 0.01);

        // A second press right away does nothing under the 20-second cooldown. The 400 ticks that
        // follow also show the holder neither fell nor lost health.
        Game.run("press player_exe 2");
        assertEquals(ModDimensions.CODE_HOME, p.level().dimension(), "20 s cooldown");
        Game.run("tick 400");
        assertEquals(1.0, p.getY(), 0.1, "still standing");
        assertEquals(20, p.getHealth(), 0.01);
        // The return press brings the holder back to its saved Overworld x, while the guest stays
        // in Code Home.
        Game.run("press player_exe 2");
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(445200.5, p.getX(), 0.01);
        assertEquals(ModDimensions.CODE_HOME, guest.level().dimension());

        // The guest was carried in rather than using the skill itself, so its own press finds no
        // return point stored.
        String out = Game.run("as p4exe_guest", "learn player_exe", "press player_exe 2");
        assertTrue(out.contains("No return point saved."), out);
        Game.run("logout", "as p4exe_other", "logout", "as p4exe_home", "logout");
    }

    @Test
    void toggleGivesRegenerationAndSpeedUntilOff() {
        ManasSkillInstance skill = holder("p4exe_toggle", 445300.5);
        ServerPlayer p = Game.MAIN.player;
        // Speed is read before the toggle so the 1.2 multiplier and its later removal can be
        // checked.
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        Game.run("toggle player_exe", "tick");
        // At starting mastery the toggle gives Regeneration with amplifier 3 and no Strength.
        // After mastery is maxed and a tick passes, the amplifiers are 4 and 2.
        assertEquals(3, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertNull(p.getEffect(MobEffects.DAMAGE_BOOST));
        assertEquals(speed * 1.2, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);

        skill.setMastery(skill.getMaxMastery());
        Game.run("tick");
        assertEquals(4, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(2, p.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());

        // Toggling off takes away both effects and the speed bonus.
        Game.run("toggle player_exe");
        assertNull(p.getEffect(MobEffects.REGENERATION));
        assertNull(p.getEffect(MobEffects.DAMAGE_BOOST), "removed on the next tick");
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        Game.run("logout");
    }

    @Test
    void thePanicJumpNeverLandsInTheVoid() {
        ManasSkillInstance skill = holder("p4exe_void", 445400.5);
        ServerPlayer p = Game.MAIN.player;
        TensuraStorages.getAbilityFrom(p).setSlot(0, skill.getSkill(), 0);
        ServerLevel walpurgis = Game.MAIN.server.getLevel(ModDimensions.WALPURGIS);
        // A single stone block at (0, 99, 0) in Walpurgis is the only footing placed, and the
        // holder is put on top of it at y 100.
        walpurgis.setBlock(new BlockPos(0, 99, 0), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(walpurgis, 0.5, 100, 0.5, 0, 0);
        p.setHealth(20);
        String out = Game.run("tick 120", "hurt 8.6", "tick");       // the panic jump's cooldown counts from the level's time
        // The doubled 8.6 again leaves 2.8, but the jump keeps the holder in Walpurgis on its
        // block at y 100.
        assertEquals(2.8, p.getHealth(), 0.05, out);
        assertEquals(ModDimensions.WALPURGIS, p.level().dimension());
        assertEquals(100, p.getY(), 0.01, "no ground out there in the void: it stays on its block");
        TensuraStorages.getAbilityFrom(p).setSlot(0, null, 0);
        Game.run("logout");
    }
}
