/*
 * Tests Goblin's Greed, where a hoard value kept per player maps to a tier from 0 to 5. On tick,
 * each tier sets attack, max-health, armor and speed modifiers. GoblinBankActionPayload messages
 * sent to the server withdraw coins against the hoard, and the boosts follow the new value at
 * once. Revoking the skill takes the boosts away. The second test drives the bank screen's buttons
 * to deposit every coin, withdraw single coins, and close the screen.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic;

import static com.daltario.tensura_minesura.race.RaceRig.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinBankActionPayload;
import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinGreed;
import com.daltario.tensura_minesura.race.RaceRig;

import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Goblin's Greed: a coin hoard whose tier boosts the goblin, and the bank screen. */
class GoblinGreedTest {

    @Test
    void goblinGreedTiersBoostTheHoarder() {
        ServerPlayer p = RaceRig.join("p6goblin", 22600.5);
        Game.run("learn goblin_greed");
        // 99 is one short of the 100 minimum, so no attack modifier exists yet.
        GoblinGreed.setValue(p, 99);
        Game.run("tick 10");
        assertNull(p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id("greed_atk")), "below 100: tier 0");
        // 100,000 reaches tier 3, which gives +18 attack, +15 % max health, 10 armor in total and
        // +7 % speed.
        GoblinGreed.setValue(p, 100_000);
        Game.run("tick 10");
        assertEquals(18, p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id("greed_atk")).amount(), 1e-9, "tier 3");
        assertEquals(0.15, p.getAttribute(Attributes.MAX_HEALTH).getModifier(id("greed_hp")).amount(), 1e-9);
        assertEquals(10, p.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(0.07, p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(id("greed_speed")).amount(), 1e-9);
        // 5,000,000 is past the tier-5 threshold, but attack stops at 35.
        GoblinGreed.setValue(p, 5_000_000);
        Game.run("tick 10");
        assertEquals(35, p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id("greed_atk")).amount(), 1e-9, "tier 5 caps");

        GoblinGreed.setValue(p, 20_000);
        // Action 3 asks for 64 gold coins. At 10,000 each, as the deposit sum below shows, a
        // 20,000 hoard affords only 2, and the hoard drops to 0.
        PacketDistributor.sendToServer(new GoblinBankActionPayload(3, 64));
        Game.run("tick");
        assertEquals(2, p.getInventory().countItem(TensuraMaterialItems.GOLD_COIN.get()), "only what the hoard affords");
        assertEquals(0, GoblinGreed.getValue(p));
        assertNull(p.getAttribute(Attributes.ATTACK_DAMAGE).getModifier(id("greed_atk")), "the boost follows at once");
        // Action 9 is not a known action. The hoard is already 0, so this checks only that nothing
        // is added.
        PacketDistributor.sendToServer(new GoblinBankActionPayload(9, 1));
        Game.run("tick");
        assertEquals(0, GoblinGreed.getValue(p), "unknown action: nothing");

        GoblinGreed.setValue(p, 10_000);
        // The ability is revoked with the /tensura command run as Dev, then control switches back
        // to the player. Removing the skill must also remove the armor modifier.
        Game.run("tick 10", "as Dev", "/tensura edit p6goblin ability revoke tensura_minesura:goblin_greed", "as p6goblin");
        assertNull(p.getAttribute(Attributes.ARMOR).getModifier(id("greed_armor")), "forgetting the skill clears the boost");
        Game.run("logout");
    }

    @Test
    void goblinBankScreenDepositsAndWithdrawsCoins() {
        ServerPlayer p = RaceRig.join("p6bank", 22700.5);
        Game.run("learn goblin_greed", "give tensura:silver_coin 5");
        p.getInventory().add(new ItemStack(TensuraMaterialItems.GOLD_COIN.get(), 10));
        p.getInventory().add(new ItemStack(TensuraMaterialItems.BRONZE_COIN.get(), 3));
        String out = Game.run("press goblin_greed", "screen");
        assertTrue(out.contains("[screen] GoblinBankScreen opened"), out);
        // With an empty hoard the screen shows 0 and the hint that no boost applies.
        assertTrue(out.contains("§7Hoard: §e0") && out.contains("§8No boost (need ≥ 100 value)"), out);

        // Button 0 deposits every coin: 10 gold × 10,000 + 5 silver × 100 + 3 bronze × 1 =
        // 100,503.
        out = Game.run("click 0", "screen");
        assertEquals(100_503, GoblinGreed.getValue(p));
        assertEquals(0, p.getInventory().countItem(TensuraMaterialItems.GOLD_COIN.get()), "every coin deposited");
        assertTrue(out.contains("§7Hoard: §e100,503") && out.contains("§7Tier §a3§7/5"), out);
        assertTrue(out.contains("§c+18 Atk  §a+15% HP  §b+10 Arm  §f+7% Spd"), out);

        // Button 2 withdraws one silver (−100) and button 1 one bronze (−1), so 100,503 becomes
        // 100,402.
        out = Game.run("click 2", "click 1", "screen");
        assertEquals(100_402, GoblinGreed.getValue(p));
        assertEquals(1, p.getInventory().countItem(TensuraMaterialItems.SILVER_COIN.get()));
        assertEquals(1, p.getInventory().countItem(TensuraMaterialItems.BRONZE_COIN.get()));
        assertTrue(out.contains("§7Hoard: §e100,402"), out);
        // Button 4 asks for a stellar coin, which 100,402 cannot cover, so the hoard stays the
        // same.
        Game.run("click 4");
        assertEquals(100_402, GoblinGreed.getValue(p), "no stellar coin affordable");

        GoblinGreed.setValue(p, 1_000_000);
        // At 1,000,000 the tier reaches 5 and is marked MAX. Button 5 leaves no screen open, so
        // the skill is pressed again to reopen the screen before reading it.
        assertTrue(Game.run("click 5", "press goblin_greed", "screen").contains("§7Tier §a5§7/5  §c[MAX]"));
        // Button 5 on the reopened screen closes it again.
        Game.run("click 5");
        assertNull(Minecraft.getInstance().screen);
        Game.run("logout");
    }
}
