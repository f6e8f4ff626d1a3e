/*
 * Checks the mod's race items from eating to offer, and the loot modifiers that put them into
 * generated loot. Each test moves its player to its own x coordinate, about 100 blocks from the
 * others, and drives the game through Game.run console commands; eating takes 40 ticks, and only
 * then is a race offer pending. The last test raises the three configured drop chances to certain
 * and then turns them off to check the fixed 0.8 % modifiers on their own. It puts the original
 * config values back in a finally block, so a failure cannot change them for later tests.
 */
package com.daltario.tensura_minesura.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.RaceOffer;
import com.daltario.tensura_minesura.race.chimera.ChimeraRacesConfig;
import com.daltario.tensura_minesura.race.faceless.FacelessRacesConfig;
import com.daltario.tensura_minesura.race.nightmare.NightmareRacesConfig;

import io.github.manasmods.manascore.race.api.RaceAPI;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.junit.jupiter.api.Test;

/** The race items: eaten (40 ticks) they offer a race; the loot modifiers add them to generated loot. */
class RaceItemsTest {

    /**
     * Unlike RaceRig.join, this one places no stone under the player.
     */
    static ServerPlayer join(String name, double x) {
        Game.run("login " + name);
        // Reads the player through Game.MAIN.player, which holds the player that has just logged
        // in.
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(x, 65, 0.5, 0, 0);
        return p;
    }

    static String eat(String item) {
        // Returns the console output, which carries the offer text the tests check.
        return Game.run("give " + item, "use", "tick 40");
    }

    static String race(LivingEntity e) {
        // Returns "none" when the entity has no race, which the tests use to show that a refused
        // offer left it unchanged.
        return RaceAPI.getRaceFrom(e).getRace().map(r -> String.valueOf(r.getRaceId())).orElse("none");
    }

    @Test
    void eatenRaceItemsLeaveTheirRaceOffer() {
        ServerPlayer p = join("p6eater", 16000.5);
        // Two souls are given so that one is left after eating, which shows that eating consumes a
        // single item.
        Game.run("give the_soul 2", "use", "tick 39");
        // At 39 ticks the item is still being eaten, so no offer is pending yet.
        assertFalse(RaceOffer.hasPending(p), "still eating after 39 ticks");
        // The fortieth tick finishes eating and produces the offer; its printed text is kept to
        // check the buttons.
        String out = Game.run("tick");
        assertEquals("tensura_minesura:lesser_soul", RaceOffer.getPending(p));
        assertTrue(out.contains("§b[A Wandering Spirit]") && out.contains("[ Accept ]") && out.contains("[ Reject ]"), out);
        assertEquals(1, p.getMainHandItem().getCount(), "one soul eaten");

        // A LinkedHashMap keeps insertion order, so the curse is eaten last and its offer is the
        // one left pending at the end.
        Map<String, String[]> items = new LinkedHashMap<>();
        items.put("construct_heart", new String[] {"living_construct", "§7[The Core Awakens]"});
        items.put("cursed_flesh", new String[] {"jiangshi", "[ Devour your humanity ]"});
        items.put("hollow_mask", new String[] {"hollow_mimic", "§8[The Mask Settles]"});
        items.put("chimeric_cell", new String[] {"chimera_larva", "§2[Writhing Flesh]"});
        items.put("the_nightmare", new String[] {"nightmare_sleeper", "§8[A Cold Whisper]"});
        items.put("the_curse", new String[] {"cursed_race", "§4[The Curse]"});
        items.forEach((item, expected) -> {
            String said = eat(item);
            // Each item replaces the pending offer, so after each one the offer must be that
            // item's race.
            assertEquals("tensura_minesura:" + expected[0], RaceOffer.getPending(p), item);
            assertTrue(said.contains(expected[1]) && said.contains("WARNING"), said);
            // The hand is empty because only one of each item was given.
            assertTrue(p.getMainHandItem().isEmpty(), item + " is consumed");
        });

        // The latest offer (the curse) is the one answered; refusing keeps the race.
        out = Game.run("/raceoffer reject", "/raceoffer reject");
        // The first reject answers the curse's offer and prints its own refusal text.
        assertTrue(out.contains("Wise. You cast the curse away"), out);
        // The second reject finds no offer left, so only one offer is kept pending at a time.
        assertTrue(out.contains("There is no offer awaiting your answer."), out);
        assertEquals("none", race(p));
        Game.run("logout");
    }

    @Test
    void khorunsEmberForgesOnlyAnEnlightenedDwarf() {
        ServerPlayer p = join("p6ember", 16100.5);
        // Without a race the ember only prints who can bear it.
        String out = eat("khoruns_ember");
        assertTrue(out.contains("Only an §eEnlightened Dwarf §7can bear Khorun's fire."), out);
        assertTrue(p.getMainHandItem().isEmpty(), "consumed either way");
        // A plain dwarf is not enough: the ember fails and the race stays tensura:dwarf.
        Game.run("race tensura:dwarf");
        out = eat("khoruns_ember");
        assertTrue(out.contains("cannot ignite"), out);
        assertEquals("tensura:dwarf", race(p));

        // Only an Enlightened Dwarf is turned into a Forgeborn Dwarf, which then has Divine Forge.
        Game.run("race tensura:enlightened_dwarf");
        out = eat("khoruns_ember");
        assertTrue(out.contains("§6[Khorun's Ember] §fThe Red Anvil's flame awakens within you!"), out);
        assertEquals("tensura_minesura:forgeborn_dwarf", race(p));
        assertTrue(Game.run("status").contains("skill tensura_minesura:divine_forge"));
        Game.run("logout");
    }

    /**
     * Counts the stacks of the item, not their sizes, which is enough because each drop here is a
     * single stack.
     */
    private static long count(List<ItemStack> loot, Item item) {
        return loot.stream().filter(s -> s.is(item)).count();
    }

    @Test
    void lootModifiersAddRaceItemsToGeneratedLoot() {
        // The current chances are read first so the finally block can put them back.
        double mask = FacelessRacesConfig.HOLLOW_MASK_DROP_CHANCE.get();
        double cell = ChimeraRacesConfig.CHIMERIC_CELL_DROP_CHANCE.get();
        double nightmare = NightmareRacesConfig.NIGHTMARE_ITEM_DROP_CHANCE.get();
        try {
            // A mob's death generates loot: with the configured chances at 1 the three items always drop.
            FacelessRacesConfig.HOLLOW_MASK_DROP_CHANCE.set(1.0);
            ChimeraRacesConfig.CHIMERIC_CELL_DROP_CHANCE.set(1.0);
            NightmareRacesConfig.NIGHTMARE_ITEM_DROP_CHANCE.set(1.0);
            ServerPlayer p = join("p6loot", 16200.5);
            // The console output includes "spawned #<id>", and the entity id is parsed from it.
            String out = Game.run("spawn minecraft:axolotl 16202.5 65 0.5");
            LivingEntity mob = (LivingEntity) p.serverLevel().getEntity(Integer.parseInt(out.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
            // 1000 damage kills the axolotl, which makes it drop its loot.
            Game.run("hurt 1000 " + mob.getId());
            // The box reaches 5 blocks around the mob at x 16202.5, enough to gather what it
            // dropped without reaching the block broken next.
            List<ItemStack> dropped = p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(16197, 60, -5, 16207, 70, 5), e -> true)
                    .stream().map(ItemEntity::getItem).toList();
            for (Item item : List.of(ModContent.HOLLOW_MASK.get(), ModContent.CHIMERIC_CELL.get(), ModContent.THE_NIGHTMARE.get()))
                assertEquals(1, count(dropped, item), BuiltInRegistries.ITEM.getKey(item) + " in " + dropped);
            // The block at (16210, 64, 0) is expected to drop grass, so the test checks that block
            // loot gets the three items too.
            Game.run("break 16210 64 0");                 // a mined block's loot too
            // The box around the broken block does not reach the mob drop box, so the counts stay
            // separate.
            List<ItemStack> mined = p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(16209, 60, -1, 16212, 70, 2), e -> true)
                    .stream().map(ItemEntity::getItem).toList();
            for (Item item : List.of(Items.GRASS_BLOCK, ModContent.HOLLOW_MASK.get(), ModContent.CHIMERIC_CELL.get(), ModContent.THE_NIGHTMARE.get()))
                assertEquals(1, count(mined, item), BuiltInRegistries.ITEM.getKey(item) + " in " + mined);

            // The fixed 0.8 % modifiers, rolled 5000 times over an entity loot table (configured ones off).
            FacelessRacesConfig.HOLLOW_MASK_DROP_CHANCE.set(0.0);
            ChimeraRacesConfig.CHIMERIC_CELL_DROP_CHANCE.set(0.0);
            NightmareRacesConfig.NIGHTMARE_ITEM_DROP_CHANCE.set(0.0);
            // A context on the axolotl entity table has no killer or block, so it reaches the
            // modifiers that apply to any entity loot.
            LootContext context = new LootContext(p.serverLevel(), RandomSource.create(), ResourceLocation.parse("minecraft:entities/axolotl"));
            List<ItemStack> loot = new ObjectArrayList<>();
            // Each roll starts from an empty list, so everything collected comes from the loot
            // modifiers.
            for (int i = 0; i < 5000; i++) loot.addAll(LootModifierManager.modify(new ObjectArrayList<>(), context));
            for (Item item : List.of(ModContent.THE_SOUL.get(), ModContent.CONSTRUCT_HEART.get(), ModContent.THE_CURSE.get())) {
                long n = count(loot, item);
                // 5000 × 0.8 % is about 40 per item; the 10–80 range leaves room for chance so the
                // test does not fail on an unlucky run.
                assertTrue(n >= 10 && n <= 80, BuiltInRegistries.ITEM.getKey(item) + " dropped " + n + " times in 5000 (expected ~40)");
            }
            // If every stack is one of the three fixed items, the three configured ones did not
            // drop at chance 0.
            assertEquals(loot.size(), count(loot, ModContent.THE_SOUL.get()) + count(loot, ModContent.CONSTRUCT_HEART.get())
                    + count(loot, ModContent.THE_CURSE.get()), "the configured items stay out at chance 0");
            Game.run("logout");
        } finally {
            // Runs even when an assertion fails, so later tests see the configured chances
            // unchanged.
            FacelessRacesConfig.HOLLOW_MASK_DROP_CHANCE.set(mask);
            ChimeraRacesConfig.CHIMERIC_CELL_DROP_CHANCE.set(cell);
            NightmareRacesConfig.NIGHTMARE_ITEM_DROP_CHANCE.set(nightmare);
        }
    }
}
