/*
 * Checks four operator commands that change EP and EP growth. Each command is typed as Dev, and
 * the test then reads the effect back through Tensura's EnergyHelper, existence storage,
 * attributes or item data components. Every test also checks the bound or permission errors. The
 * mob EP override and the EP cap are saved data, and both are put back in finally blocks so later
 * tests do not see them.
 */
package com.daltario.tensura_minesura.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** /mobep, /epgain, /setepcap and /weaponexistence typed at the start. */
class EpCommandsTest {

    /**
     * Pulls the entity id out of the "spawned #N" line, ignoring the rest of the output.
     */
    private static int spawned(String out) {
        return Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1"));
    }

    @Test
    void mobEpRescalesMobsOfThatTypeFromTheirOriginalPool() {
        ResourceLocation axolotl = ResourceLocation.withDefaultNamespace("axolotl");
        String out = Game.run("as Dev", "spawn minecraft:axolotl 3000 65 3000");
        LivingEntity mob = (LivingEntity) Game.MAIN.server.overworld().getEntity(spawned(out));
        try {
            // The following tick applies the multiplier. The axolotl's normal 1000 max magicule
            // becomes 1000 × 3 = 3000, and its current aura is raised to match.
            out = Game.run("/mobep set minecraft:axolotl 3", "/mobep get minecraft:axolotl", "tick");
            assertTrue(out.contains("§eminecraft:axolotl§f now gives §e3.0×§f its normal EP."), out);
            assertTrue(out.contains("§eminecraft:axolotl§f gives §e3.0×§f its normal EP."), out);
            IExistence ex = TensuraStorages.getExistenceFrom(mob);
            assertEquals(3000.0, EnergyHelper.getMaxMagicule(mob));
            assertEquals(3000.0, ex.getAura(), "current pools follow the new maximum");

            // rechecked every 100 ticks, scaled from the remembered original (not 3000 × 0.5)
            Game.run("/mobep set minecraft:axolotl 0.5", "tick 100");
            // 500 is 1000 × 0.5, computed from the stored original. Scaling the current 3000 would
            // have given 1500.
            assertEquals(500.0, EnergyHelper.getMaxAura(mob));
            out = Game.run("/mobep reset minecraft:axolotl", "/mobep get minecraft:axolotl", "tick 100");
            assertTrue(out.contains("§eminecraft:axolotl§f's EP override removed (back to normal)."), out);
            assertTrue(out.contains("gives §e1.0×§f its normal EP."), out);
            // After a reset and another 100 ticks, the axolotl is back at 1000 and the override is
            // gone from saved data.
            assertEquals(1000.0, EnergyHelper.getMaxMagicule(mob));
            assertFalse(MobEpOverridesSavedData.get(Game.MAIN.server.overworld()).has(axolotl));

            // The value −1 is rejected by the argument's lower bound. p1NoOp cannot see the
            // command at all.
            out = Game.run("/mobep set minecraft:axolotl -1", "login p1NoOp", "/mobep get minecraft:axolotl");
            assertTrue(out.contains("Double must not be less than 0.0"), out);
            assertTrue(out.contains("Unknown or incomplete command"), "op only: " + out);
        } finally {
            // Removes the override and the mob even if an assertion fails.
            MobEpOverridesSavedData.get(Game.MAIN.server.overworld()).reset(axolotl);
            mob.discard();
        }
    }

    @Test
    void epGainShowsAndSetsTheGainBaseValues() {
        // The unknown player p1Nobody and the negative multiplier both fail and leave the values
        // set earlier unchanged.
        String out = Game.run("login p1Gain", "as Dev", "/epgain set mp p1Gain 2.5", "/epgain set ap p1Gain 0.75",
                "/epgain get p1Gain", "/epgain set mp p1Nobody 2", "/epgain set ap p1Gain -1");
        ServerPlayer p = Game.MAIN.server.getPlayerList().getPlayerByName("p1Gain");
        assertTrue(out.contains("[cmd] §6[EP Gain] §ep1Gain§f's MP gain set to §e2.50×§f."), out);
        assertTrue(out.contains("§f MP gain: base §e2.50×§f, effective §e2.50×§f"), out);
        assertTrue(out.contains("§f AP gain: base §e0.75×§f, effective §e0.75×"), out);
        assertTrue(out.contains("[cmd error] No player was found"), out);
        assertTrue(out.contains("Double must not be less than 0.0"), out);
        // The command writes the attribute base values, and in this test these are also the
        // effective values that get reports.
        assertEquals(2.5, p.getAttribute(TensuraAttributes.MAGICULE_GAIN).getBaseValue());
        assertEquals(0.75, p.getAttribute(TensuraAttributes.AURA_GAIN).getBaseValue());
    }

    @Test
    void setEpCapScalesMaxEpDownToTheCapOnSetAndEachTick() {
        // a cap far above every default player (2 000 EP), so only this one is touched
        Game.run("login p1Capped", "as Dev");
        ServerPlayer p = Game.MAIN.server.getPlayerList().getPlayerByName("p1Capped");
        // The base max EP is the sum of max magicule and max aura: 9e7 + 1e7 = 1e8. The current
        // magicule starts full.
        EnergyHelper.setMaxMagicule(p, 9.0e7);
        EnergyHelper.setMaxAura(p, 1.0e7);
        TensuraStorages.getExistenceFrom(p).setMagicule(9.0e7);
        try {
            String out = Game.run("/setepcap get", "/setepcap 50000000", "/setepcap get");
            assertTrue(out.contains("§6[EP Cap] §fGlobal EP cap: §aUnlimited"), out);
            assertTrue(out.contains("§6[EP Cap] §fGlobal EP cap set to §e5.0E7§f for all players."), out);
            assertTrue(out.contains("Global EP cap: §e5.0E7"), out);
            // A cap of 5e7 over a base of 1e8 gives a factor of 0.5: 9e7 becomes 4.5e7, 1e7
            // becomes 5e6, and the full pool of 9e7 becomes 4.5e7.
            assertEquals(4.5e7, EnergyHelper.getMaxMagicule(p), 1e-3, "scaled by cap / base EP = 0.5");
            assertEquals(5.0e6, EnergyHelper.getMaxAura(p), 1e-3);
            assertEquals(4.5e7, TensuraStorages.getExistenceFrom(p).getMagicule(), 1e-3, "pool cut to the new maximum");

            // 5.5e7 aura plus 4.5e7 magicule is 1e8 again. One player tick halves both, back to a
            // total of 5e7.
            EnergyHelper.setMaxAura(p, 5.5e7); // grown past the cap: the next player tick scales it back
            Game.run("tick");
            assertEquals(5.0e7, EnergyHelper.getBaseMaxEP(p), 1e-3);

            out = Game.run("/setepcap reset", "/setepcap -5", "/setepcap get");
            assertTrue(out.contains("Global EP cap removed (unlimited)."), out);
            assertTrue(out.contains("Double must not be less than 0.0"), out);
            EnergyHelper.setMaxAura(p, 5.5e7);
            Game.run("tick");
            // With no cap, the next tick leaves the total alone: 5.5e7 aura plus 2.25e7 magicule,
            // which is the 4.5e7 already halved by the last capped tick.
            assertEquals(5.5e7 + 4.5e7 * (5.0e7 / 1.0e8), EnergyHelper.getBaseMaxEP(p), 1e-3, "no cap: left alone");
        } finally {
            // Runs even when an assertion fails, so the cap set here does not outlast this test.
            EpCapSavedData.get(Game.MAIN.server.overworld()).setCap(-1);
        }
    }

    @Test
    void weaponExistenceGivesTheHeldWeaponEpGrowth() {
        // With an empty main hand the command only reports an error.
        String out = Game.run("login p1Smith", "as Dev", "/weaponexistence p1Smith");
        assertTrue(out.contains("[cmd error] p1Smith is not holding anything in their main hand."), out);

        out = Game.run("as p1Smith", "give minecraft:diamond_sword", "as Dev", "/weaponexistence p1Smith");
        assertTrue(out.contains("[cmd] §6[Weapon Existence] §fGranted Existence Point growth to p1Smith's weapon."), out);
        ServerPlayer p = Game.MAIN.server.getPlayerList().getPlayerByName("p1Smith");
        ItemStack sword = p.getMainHandItem();
        // The starting values the command writes onto the held diamond sword.
        assertEquals(5000.0, sword.get(TensuraDataComponents.EP.get()));
        assertEquals(0.03, sword.get(TensuraDataComponents.EP_GAIN.get()));
        assertEquals(5000.0, sword.get(TensuraDataComponents.EP_DURABILITY.get()));
        assertEquals(2.0e7, sword.get(TensuraDataComponents.MAX_EP.get()));

        Game.run("as p1Smith", "give minecraft:iron_sword");
        ItemStack cursed = p.getMainHandItem();
        // A weapon that already has Tsukumogami is refused, and no EP component is added to it.
        cursed.enchant(TensuraEnchantmentHelper.getEnchantment(p.level(), TensuraEnchantments.TSUKUMOGAMI), 1);
        out = Game.run("as Dev", "/weaponexistence p1Smith");
        assertTrue(out.contains("p1Smith's weapon already carries Tsukumogami -- refusing"), out);
        assertNull(cursed.get(TensuraDataComponents.EP.get()));
    }
}
