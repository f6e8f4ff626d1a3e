/*
 * Tests /relic give and list. One random relic and one with chosen effects are given, and the
 * RolledEffects and LegendaryEffects lists in each item's custom data are read to check what was
 * stored. Effects with tier 3 are looked up in the legendary pool, and other tiers in the utility
 * pool. List shows the ids of both pools and is refused to a non-op.
 */
package com.daltario.tensura_minesura.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.feature.relic.LegendaryRelicPool;
import com.daltario.tensura_minesura.feature.relic.RelicItems;
import com.daltario.tensura_minesura.feature.relic.UtilityRelicPool;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** /relic give | list: Primordial Relics rolled at random or with chosen effects. */
class RelicCommandTest {

    /**
     * Slots are scanned in order, and the assertions take the first relic found as the random one
     * and the second as the chosen one.
     */
    private static List<ItemStack> relics(ServerPlayer p) {
        Inventory inv = p.getInventory();
        return java.util.stream.IntStream.range(0, inv.getContainerSize()).mapToObj(inv::getItem)
                .filter(s -> s.is(RelicItems.UTILITY_RELIC.get())).toList();
    }

    /**
     * Returns an effect's position in the utility pool, which is what the "idx" field stores, and
     * fails the test if the id is absent.
     */
    private static int poolIndex(String id) {
        for (int i = 0; i < UtilityRelicPool.POOL.size(); i++) if (UtilityRelicPool.POOL.get(i).id.equals(id)) return i;
        throw new AssertionError(id);
    }

    @Test
    void givesRandomOrChosenRelicsAndListsTheIds() {
        String ember = UtilityRelicPool.POOL.get(0).id;
        String coil = UtilityRelicPool.POOL.get(2).id; // Stormcaller's Coil: its id is one word
        String legendary = LegendaryRelicPool.POOL.get(1).id;
        // Each chosen id is paired with a tier: ember 2 (Epic), coil 0 (Common), legendary 3
        // (Legendary).
        String out = Game.run("login p1Keeper", "as Dev", "/relic give p1Keeper",
                "/relic give p1Keeper " + ember + " 2 " + coil + " 0 " + legendary + " 3");
        ServerPlayer keeper = Game.MAIN.server.getPlayerList().getPlayerByName("p1Keeper");
        assertTrue(out.contains("[cmd] §6[Relic] §aGave a randomly-rolled relic to p1Keeper."), out);
        assertTrue(out.contains("[cmd] §6[Relic] §aGave p1Keeper a relic with: §7" + ember + " (Epic), " + coil + " (Common), "
                + legendary + " (Legendary)"), out);

        List<ItemStack> given = relics(keeper);
        assertEquals(2, given.size());
        ListTag random = given.get(0).get(DataComponents.CUSTOM_DATA).copyTag().getList("RolledEffects", Tag.TAG_COMPOUND);
        assertTrue(random.size() >= 1 && random.size() <= 3, "1-3 rolled effects");
        CompoundTag chosen = given.get(1).get(DataComponents.CUSTOM_DATA).copyTag();
        // Only the two utility effects go to RolledEffects. The tier-3 legendary is stored in
        // LegendaryEffects as its pool index 1.
        ListTag effects = chosen.getList("RolledEffects", Tag.TAG_COMPOUND);
        assertEquals(2, effects.size());
        assertEquals(poolIndex(ember), effects.getCompound(0).getInt("idx"));
        assertEquals(2, effects.getCompound(0).getInt("tier"));
        assertEquals(poolIndex(coil), effects.getCompound(1).getInt("idx"));
        assertArrayEquals(new int[] {1}, chosen.getIntArray("LegendaryEffects"), "tier 3 is looked up among the legendaries");

        // A legendary id at tier 1 is searched in the utility pool and not found. Tier 4 fails the
        // integer bound of 3, and list works as Dev but not as p1Keeper.
        out = Game.run("/relic give p1Keeper " + legendary + " 1", "/relic give p1Keeper " + ember + " 4", "/relic list",
                "as p1Keeper", "/relic list");
        assertTrue(out.contains("[cmd error] §cNo effect with id \"" + legendary + "\". Use /relic list to see valid ids."),
                "a legendary id below tier 3: " + out);
        assertTrue(out.contains("Integer must not be more than 3"), out);
        assertTrue(out.contains("§6[Relic] §fEffect ids: §7" + ember + ", "), out);
        assertTrue(out.contains("§d[Relic] §fLegendary ids: §7" + LegendaryRelicPool.POOL.get(0).id + ", " + legendary), out);
        assertTrue(out.contains("Unknown or incomplete command"), "op only: " + out);
        // Neither refused give added a relic, so the count stays at 2.
        assertEquals(2, relics(keeper).size());
    }
}
