/*
 * Covers skills given and taken away through chat. A grant or revoke phrase followed by a player
 * name makes the server add or remove a skill, tell the target, and broadcast an announcement in
 * place of the chat line. Further tests check holy_peanut_blessing's armor and effect cleansing
 * and give one test to each Kingdom passive, measuring its attribute, damage or drop change. A say
 * line comes from the most recently added player unless an "as" command picks another speaker.
 * breakAll sums drop counts read from the command output.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Skills granted and revoked by chat phrases: holy-peanut-blessing, kingdom-chat-grant and the five Kingdom passives. */
class ChatBlessingsTest {

    /**
     * When spoken, each phrase is followed by a space and the target's name.
     */
    private static final String PEANUT_GRANT =
            "Na mocy nadanej mi przez przez zbawiciela wszystkich ras,otaczam cie jego mocą aby nikt nie był wstanie skrzywdzić twej wiary";
    private static final String PEANUT_REVOKE =
            "Zdradziłeś swego zbawiciela,oraz uczyniłeś krzywdę innym,na mocy nadanej mi przez Holy Peanut pozbawiam cię jego ochrony";

    /**
     * Checks only presence in skill storage, and is used after each grant and revoke.
     */
    private static boolean has(ServerPlayer p, String skill) {
        return SkillAPI.getSkillsFrom(p).getSkill(id(skill)).isPresent();
    }

    @Test
    void holyPeanutBlessingGrantedByTheHeraldArmorsAndCleanses() {
        ServerPlayer blessed = player("p5_peanut", 8500.5, 5000.5);
        ServerPlayer stranger = player("p5_peanut_s", 8502.5, 5000.5);
        // The stranger is the latest player added, so the stranger speaks: the phrase stays an
        // ordinary chat line and the target gains nothing.
        String out = Game.run("say " + PEANUT_GRANT + " p5_peanut");
        assertFalse(has(blessed, "holy_peanut_blessing"), "only PeanutHerald's words count");
        assertTrue(out.contains("<p5_peanut_s> " + PEANUT_GRANT), "an ordinary chat line: " + out);

        // Adding the herald account makes it the speaker of the following say lines.
        player("PeanutHerald", 8504.5, 5000.5);
        // Naming a player who is not online gives an error message instead of a grant.
        out = Game.run("say " + PEANUT_GRANT + " nobody_here");
        assertTrue(out.contains("§cPlayer §enobody_here§c not found or not connected."), out);
        out = Game.run("say " + PEANUT_GRANT + " p5_peanut");
        assertTrue(has(blessed, "holy_peanut_blessing"));
        assertTrue(out.contains("[to p5_peanut] §6✦ Holy Peanut Blessing §fhas been bestowed upon you."), out);
        assertTrue(out.contains("§6[Holy Peanut] §fp5_peanut has been anointed by the power of the Savior."), out);
        // A successful grant swallows the phrase itself, so only the private notice and the
        // broadcast appear.
        assertFalse(out.contains("<PeanutHerald>"), "the phrase itself is not broadcast");

        // Poison by command, plus Speed and Fear added directly, give one harmful vanilla effect,
        // one helpful vanilla effect and one Tensura effect to tell apart.
        Game.run("as Dev", "/effect give p5_peanut minecraft:poison 20");
        blessed.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400));
        blessed.addEffect(new MobEffectInstance(tensura(TensuraMobEffects.FEAR), 400));
        // 200 ticks are allowed for the armor bonus and the cleansing to take effect.
        out = Game.run("tick 200");
        assertEquals(6, blessed.getAttributeValue(Attributes.ARMOR), 0.01, "+6 armor");
        // -1 is the reading for an effect that is no longer present.
        assertEquals(-1, amp(blessed, MobEffects.POISON), "vanilla harm cleansed");
        assertEquals(0, amp(blessed, MobEffects.MOVEMENT_SPEED), "vanilla boons kept");
        assertEquals(0, amp(blessed, tensura(TensuraMobEffects.FEAR)), "Tensura effects kept while not mastered");
        assertTrue(out.contains("[to p5_peanut] §6[Holy Peanut] §fThe blessing has cleansed you of impurities."), out);
        // Mastery 100 must extend the cleansing to Tensura effects, so Fear is given again and 200
        // more ticks pass.
        Game.run("as Dev", "/tensura edit p5_peanut ability mastery tensura_minesura:holy_peanut_blessing 100",
                "/effect give p5_peanut tensura:fear", "tick 200");
        assertEquals(-1, amp(blessed, tensura(TensuraMobEffects.FEAR)), "mastered: Tensura effects cleansed too");

        // The revoke phrase must remove the skill, and the +6 armor with it.
        out = Game.run("as PeanutHerald", "say " + PEANUT_REVOKE + " p5_peanut");
        assertFalse(has(blessed, "holy_peanut_blessing"), "revoked through /tensura edit");
        assertEquals(0, blessed.getAttributeValue(Attributes.ARMOR), 0.01);
        assertTrue(out.contains("§6[Holy Peanut] §fp5_peanut has lost the Savior's protection."), out);
        leave("p5_peanut", "p5_peanut_s", "PeanutHerald");
    }

    @Test
    void kingdomPhrasesGrantAndRevokeTheFiveBlessings() {
        ServerPlayer k = player("p5_kingdom", 8600.5, 5000.5);
        player("p5_kingdom_herald", 8602.5, 5000.5);
        // Each phrase grants the skill at the same index in skills.
        String[] grants = {
                "In the name of our kingdom's eternal treasury and the wisdom of ten thousand council sessions, I hereby bestow upon you the sacred Seal of Conservation",
                "By the strength of our unyielding walls and the sacrifice of every soldier who died protecting our gates, I grant you the Mark of the Iron Bulwark",
                "Our fields overflow, our granaries burst, and our people want for nothing; I grant you the Blessing of the Kingdom of Abundance",
                "Through blood and iron our banners have risen over every horizon; I grant you the Sigil of the Kingdom of Conquest",
                "Swift as the mountain winds and nimble as the scouts who map our borders, I bestow upon you the Gift of the Kingdom of Agility"};
        String[] skills = {"kingdom_conservation", "kingdom_bulwark", "kingdom_abundance", "kingdom_conquest", "kingdom_agility"};
        // A phrase without a trailing name is rejected, and so is one ending in a name that is not
        // online.
        String out = Game.run("say " + grants[0]);
        assertTrue(out.contains("§cNo player name found at the end of the phrase."), out);
        out = Game.run("say " + grants[0] + " somebody_gone");
        assertTrue(out.contains("§cPlayer §esomebody_gone§c is not online."), out);
        // out keeps only the last say, so the messages checked below are those of the Agility
        // grant.
        for (String g : grants) out = Game.run("say " + g + " p5_kingdom");
        for (String s : skills) assertTrue(has(k, s), s);
        assertTrue(out.contains("[to p5_kingdom] §e✦ Kingdom of Agility §fhas granted you its blessing."), out);
        assertTrue(out.contains("§e[Kingdom of Agility] §fp5_kingdom has received the realm's blessing."), out);
        assertFalse(out.contains("<p5_kingdom_herald>"), "the phrase is not broadcast");

        // The revoke phrase also ends in the target's name and removes only the Agility blessing.
        out = Game.run("say The winds of our kingdom no longer carry your steps; I hereby revoke the Gift of the Kingdom of Agility p5_kingdom");
        assertFalse(has(k, "kingdom_agility"), "revoked");
        assertTrue(out.contains("§e✦ Kingdom of Agility §fhas revoked your blessing."), out);
        leave("p5_kingdom", "p5_kingdom_herald");
    }

    @Test
    void kingdomConservationCutsMagicCosts() {
        ServerPlayer p = player("p5_realm_cons", 8700.5, 5000.5);
        double cost = p.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER);
        // The expected value subtracts 20 % of the base from the value before learning, so the cut
        // is sized by the base, not by the current total.
        Game.run("learn kingdom_conservation", "tick");
        double base = p.getAttribute(TensuraAttributes.MAGIC_COST_MULTIPLIER).getBaseValue();
        assertEquals(cost - 0.2 * base, p.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 0.001, "magic costs -20 % of the base");
        Game.run("as Dev", "/tensura edit p5_realm_cons ability revoke tensura_minesura:kingdom_conservation");
        // Revoking through /tensura edit must restore the exact earlier value.
        assertEquals(cost, p.getAttributeValue(TensuraAttributes.MAGIC_COST_MULTIPLIER), 0.001, "forgotten: back to normal");
        leave("p5_realm_cons");
    }

    @Test
    void kingdomBulwarkCutsDamageTaken() {
        ServerPlayer p = player("p5_realm_bulw", 8710.5, 5000.5);
        energy(p, 0);
        Game.run("learn kingdom_bulwark", "hurt 10");
        // 20 − 10 × 0.85 leaves 11.5 health.
        assertEquals(20 - 10 * 0.85, p.getHealth(), 0.01, "damage taken x0.85");
        leave("p5_realm_bulw");
    }

    @Test
    void kingdomConquestRaisesDamageDealt() {
        ServerPlayer t = dummy("p5_realm_conq_t", 8721.5, 5000.5);
        ServerPlayer p = player("p5_realm_conq", 8720.5, 5000.5);
        float fist = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("learn kingdom_conquest", "attack " + t.getId());
        // The hit is made with a bare fist, so the expected damage is the attack attribute × 1.15.
        assertEquals(fist * 1.15, taken(t), 0.01, "damage dealt x1.15");
        leave("p5_realm_conq", "p5_realm_conq_t");
    }

    @Test
    void kingdomAgilityRaisesSpeedAndAttackSpeed() {
        ServerPlayer p = player("p5_realm_agil", 8730.5, 5000.5);
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED), attackSpeed = p.getAttributeValue(Attributes.ATTACK_SPEED);
        double z = p.getZ();
        // The first walk, without the bonus, measures a baseline distance along Z. The 20 ticks
        // after each walk let the motion finish before Z is read.
        Game.run("tick", "walk 40", "tick 20");
        double walked = p.getZ() - z;
        Game.run("learn kingdom_agility", "tick");
        z = p.getZ();
        Game.run("walk 40", "tick 20");
        // A 25 % gain in speed should carry the same walk 1.25 times as far as the baseline.
        assertEquals(1.25 * walked, p.getZ() - z, 0.01, "walks a quarter farther");
        assertEquals(speed + 0.25 * p.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue(), p.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001,
                "+25 % of the base speed");
        assertEquals(attackSpeed + 0.15 * p.getAttribute(Attributes.ATTACK_SPEED).getBaseValue(), p.getAttributeValue(Attributes.ATTACK_SPEED), 0.0001,
                "+15 % of the base attack speed");
        Game.run("as Dev", "/tensura edit p5_realm_agil ability revoke tensura_minesura:kingdom_agility");
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.0001, "forgotten: the bonus goes");
        leave("p5_realm_agil");
    }

    @Test
    void kingdomAbundanceAddsDropsWithFortuneAndLooting() {
        ServerPlayer p = player("p5_abundance", 8800.5, 5000.5);
        Game.run("learn kingdom_abundance");
        // With offset 0, breakAll breaks five blocks, so 5 means one drop each.
        assertEquals(5, breakAll(p, "minecraft:iron_ore", 0), "no Fortune tool: one drop an ore");
        Game.run("give minecraft:iron_pickaxe", "as Dev", "/enchant p5_abundance minecraft:fortune 3");
        assertEquals(5, breakAll(p, "minecraft:stone", 10), "not an ore: one drop a block");
        // With offset 20, twenty ores are broken. Fortune III adds 0 to 3 copies each, so the
        // total must be above 20 and at most 80.
        int fortunate = breakAll(p, "minecraft:iron_ore", 20);
        assertTrue(fortunate > 20 && fortunate <= 20 * 4, "Fortune III: 0 to 3 extra copies each (" + fortunate + ")");
        // The second player lacks the skill but uses the same row and a Fortune III pickaxe, so
        // exactly 20 shows the extra drops come from the skill.
        ServerPlayer plain = player("p5_abundance_n", 8800.5, 5000.5);
        Game.run("give minecraft:diamond_pickaxe", "as Dev", "/enchant p5_abundance_n minecraft:fortune 3");
        assertEquals(20, breakAll(plain, "minecraft:iron_ore", 20), "without the skill: one drop an ore");

        ServerPlayer v = player("p5_abundance_v", 8800.5, 5030.5);
        // Twenty stacks of ten iron ingots put 200 items in the victim's inventory, and 0.5 health
        // lets a single hit kill.
        for (int i = 0; i < 20; i++) v.getInventory().setItem(i, new ItemStack(Items.IRON_INGOT, 10));
        v.setHealth(0.5F);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(p.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.LOOTING), 1);
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, sword);
        Game.run("as p5_abundance", "attack " + v.getId());
        List<ItemEntity> drops = p.level().getEntitiesOfClass(ItemEntity.class, v.getBoundingBox().inflate(3));
        // Anything beyond the 200 carried items is extra. With at most one more per stack, the 20
        // stacks give between 1 and 20.
        int extra = drops.stream().mapToInt(d -> d.getItem().getCount()).sum() - 200;
        assertTrue(v.isDeadOrDying());
        assertTrue(extra > 0 && extra <= 20, "Looting: each stack dropped by the slain has a 50 % chance of one more (" + extra + ")");
        drops.forEach(ItemEntity::discard);
        leave("p5_abundance", "p5_abundance_v", "p5_abundance_n");
    }

    /** The player breaks a line of blocks (`break`) with the tool in hand; the copies of the block that dropped. */
    private static int breakAll(ServerPlayer p, String block, int offset) {
        // Offset 20 means a 20-block row and any other offset five blocks. The offset also sets
        // the row's Z to 5010 + offset, so each call uses its own row.
        int n = offset == 20 ? 20 : 5;
        int count = 0;
        for (int i = 0; i < n; i++) {
            String pos = (8800 + i) + " 66 " + (5010 + offset);
            // Each block is placed with /setblock as Dev and then broken by p. Output lines of the
            // form "dropped #id count item" whose item matches the block are summed, so "dropped
            // #12 3 minecraft:iron_ore" adds 3.
            for (String line : Game.run("as Dev", "/setblock " + pos + " " + block, "as " + p.getScoreboardName(), "break " + pos).split("\n"))
                if (line.startsWith("dropped #") && line.endsWith(" " + block)) count += Integer.parseInt(line.split(" ")[2]);
        }
        // The row for offset 20 lies at Z 5030, beside the victim placed later. Leftover drops
        // there would be counted with its loot, so they are discarded.
        p.level().getEntitiesOfClass(ItemEntity.class, new AABB(8790, 60, 5010 + offset, 8830, 70, 5011 + offset)).forEach(ItemEntity::discard);
        return count;
    }
}
