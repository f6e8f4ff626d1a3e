/*
 * Drives three deed-unlocked toggle skills end to end, through Game.run command strings and direct
 * server calls. Each test performs the unlocking deed just below its threshold and then at it,
 * checks that the skill appears, toggles it on, and asserts its effect on live entities, items or
 * skill-instance tags. The has helper reads the player's skill storage, and companions finds
 * axolotls carrying the companion tag near the player. Every test puts its player at its own
 * coordinates and calls leave at the end, so one test's players stay clear of another's.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import static com.daltario.tensura_minesura.ability.skill.ultimate.SkillArena.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;

import org.junit.jupiter.api.Test;

/** Toggles unlocked by deeds: axolotl-companion, artisan-echo and kinetic-battery. */
class AcquiredTogglesTest {

    /**
     * Checks only that the skill is present in the player's skill storage, not whether it is
     * toggled on, so it serves for unlock checks.
     */
    private static boolean has(ServerPlayer p, String skill) {
        return SkillAPI.getSkillsFrom(p).getSkill(id(skill)).isPresent();
    }

    /**
     * Searches the player's hitbox grown by four blocks on each side. The tag filter leaves out
     * the ordinary tamed axolotls, and the alive check skips companions that are already dying.
     */
    private static List<Axolotl> companions(ServerPlayer p) {
        return ((ServerLevel) p.level()).getEntitiesOfClass(Axolotl.class, p.getBoundingBox().inflate(4),
                a -> a.isAlive() && a.getTags().contains("invincible_companion"));
    }

    @Test
    void axolotlCompanionTamedRidesTheHeadAndFollowsThroughDimensions() {
        ServerPlayer p = player("p5_axolotl", 7900.5, 5000.5);
        Axolotl first = null;
        String out = "";
        // The tropical fish bucket is the food that makes each interactOn below count toward the
        // taming total.
        Game.run("give minecraft:tropical_fish_bucket");
        for (int i = 0; i < 10; i++) {
            String spawned = Game.run("spawn minecraft:axolotl " + (7895.5 + i) + " 65 5010.5");
            // Game.run answers with text, and the regex keeps only the digits after "spawned #".
            // For example "... spawned #42 ..." gives 42, which is then looked up as an entity id
            // in the level.
            Axolotl a = (Axolotl) p.serverLevel().getEntity(Integer.parseInt(spawned.replaceAll("(?s).*spawned #(\\d+).*", "$1")));
            if (first == null) first = a;
            p.interactOn(a, InteractionHand.MAIN_HAND);
            // The first axolotl is fed a second time so the counter check can prove repeats are
            // ignored: after nine distinct axolotls it must read 9, not 10.
            if (i == 0) p.interactOn(a, InteractionHand.MAIN_HAND);
            if (i == 8) assertEquals(9, p.getPersistentData().getInt("AxolotlsTamed"), "the same axolotl counts once");
        }
        assertTrue(has(p, "axolotl_companion"), "ten axolotls given tropical fish");

        Game.run("toggle axolotl_companion", "tick");
        List<Axolotl> mine = companions(p);
        assertEquals(1, mine.size(), "an axolotl rides the head");
        Axolotl buddy = mine.get(0);
        // Riding the head means standing exactly on top of the player's hitbox: feet Y plus the
        // box height.
        assertEquals(p.getY() + p.getBbHeight(), buddy.getY(), 0.01);
        assertTrue(buddy.getTags().contains("owner_" + p.getStringUUID()));
        // A 1000-point generic hit would kill an ordinary axolotl, so surviving it shows the
        // companion takes no damage.
        buddy.hurt(p.damageSources().generic(), 1000);
        assertTrue(buddy.isAlive(), "invulnerable");

        p.teleportTo(7903.5, 65, 5002.5);
        Game.run("tick");
        assertEquals(7903.5, buddy.getX(), 0.01, "follows the head");
        // Matching the new X exactly after a single tick, 30 blocks away, shows the companion is
        // moved with the head rather than walking after it.
        p.teleportTo(7933.5, 65, 5002.5);
        Game.run("tick");
        assertEquals(7933.5, buddy.getX(), 0.01, "follows a teleport of 30 blocks");

        ServerLevel island = Game.MAIN.server.getLevel(ModDimensions.WALPURGIS);
        // After a dimension change the old entity must be removed, and a fresh companion must
        // appear within four blocks in the new level.
        p.teleportTo(island, 20.5, 70, 20.5, 0, 0);
        Game.run("tick");
        assertTrue(buddy.isRemoved(), "the old one is gone after a dimension change");
        assertEquals(1, companions(p).size(), "a new one rides along in the new dimension");

        // A second toggle turns the skill off, and the companion must vanish with it.
        Game.run("toggle axolotl_companion", "tick");
        assertEquals(0, companions(p).size(), "toggled off: dismissed");
        leave("p5_axolotl");
    }

    /**
     * Nine repairs are posted straight to the event bus, leaving the count one short. The tenth is
     * a real anvil repair of two fishing rods worn by fishing, and its output must report the
     * unlock.
     */
    @Test
    void artisanEchoUnlockedByRepairsEnchantsCraftedSingles() {
        ServerPlayer p = player("p5_artisan", 8000.5, 5000.5);
        for (int i = 0; i < 9; i++)
            NeoForge.EVENT_BUS.post(new AnvilRepairEvent(p, new ItemStack(Items.IRON_SWORD), new ItemStack(Items.IRON_SWORD), new ItemStack(Items.IRON_SWORD)));
        assertFalse(has(p, "artisan_echo"), "nine anvil repairs");
        // The anvil sits two blocks east of the player, where the use command below opens it.
        p.level().setBlockAndUpdate(new net.minecraft.core.BlockPos(8002, 65, 5000), net.minecraft.world.level.block.Blocks.ANVIL.defaultBlockState());
        Game.run("as p5_artisan", "give minecraft:fishing_rod", "fish", "slotclick 36", "slotclick 9",
                "give minecraft:fishing_rod", "fish", "use 8002 65 5000", "slotclick 30", "slotclick 0", "slotclick 3", "slotclick 1");
        assertTrue(Game.run("slotclick 2", "close").contains("acquired the Extra Skill: Artisan Echo"), "the tenth, two worn rods on an anvil, unlocks it");
        assertTrue(has(p, "artisan_echo"));

        Game.run("as p5_artisan", "toggle artisan_echo");
        assertTrue(p.getPersistentData().getBoolean("ArtisanEchoActive"));
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> new CraftingMenu(id, inv), Component.literal("Crafting")));
        Game.run("tick");
        CraftingMenu menu = (CraftingMenu) p.containerMenu;
        // Slot 0 of a CraftingMenu is its result slot. Setting it and clicking it with PICKUP
        // takes the item out as a crafted result onto the cursor.
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        menu.clicked(0, 0, ClickType.PICKUP, p);
        Game.run("tick");
        ItemStack sword = menu.getCarried();
        assertEquals(Items.DIAMOND_SWORD, sword.getItem());
        assertTrue(sword.isEnchanted(), "the crafted sword comes out enchanted");

        // A stack of four stone is stackable, so this pickup must come out without enchantments.
        menu.getSlot(0).set(new ItemStack(Items.STONE, 4));
        // The cursor is emptied first, because the sword still held there would be in the way of
        // picking up the stone.
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(0, 0, ClickType.PICKUP, p);
        Game.run("tick");
        assertFalse(menu.getCarried().isEnchanted(), "stackable items are left alone");

        menu.setCarried(ItemStack.EMPTY);
        // Here the item arrives in the inventory rather than through the result slot. While the
        // menu is open it must still be enchanted and marked with an ArtisanEnchanted flag in its
        // custom data.
        p.getInventory().add(new ItemStack(Items.IRON_SWORD));
        Game.run("tick");
        ItemStack picked = p.getInventory().items.stream().filter(i -> i.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        assertTrue(picked.isEnchanted(), "a new single item in the inventory while a crafting menu is open");
        assertTrue(picked.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean("ArtisanEnchanted"));
        p.closeContainer();
        leave("p5_artisan");
    }

    /**
     * Grinds off the enchantments of a sword that Artisan Echo enchanted and expects no
     * experience, then does the same with a sword enchanted by /enchant and expects 30.
     */
    @Test
    void aSwordArtisanEchoEnchantedGrindsForNoExperience() {
        ServerPlayer p = player("p5_grinder", 8050.5, 5000.5);
        // Pressing handicraft opens the crafting menu the echo works with, so the iron sword given
        // next is enchanted in the hand; close then shuts the menu before the grindstone is used.
        Game.run("as Dev", "/setblock 8052 65 5000 minecraft:grindstone", "as p5_grinder", "learn handicraft", "learn artisan_echo",
                "toggle artisan_echo", "press handicraft", "tick", "give minecraft:iron_sword", "tick", "close");
        assertTrue(p.getMainHandItem().isEnchanted(), "enchanted by Artisan Echo while a crafting menu is open");
        Game.run("use 8052 65 5000", "slotclick 30", "slotclick 0", "slotclick 2", "slotclick 30", "close");
        assertFalse(p.getMainHandItem().isEnchanted(), "ground off");
        // The search includes the two leading spaces and the newline, so "  experience 0\n" cannot
        // match a line such as "  experience 30\n".
        assertTrue(Game.run("status").contains("  experience 0\n"), "no experience for Artisan Echo's enchantments");

        // The diamond sword gets Sharpness III by command and then goes through the same
        // grindstone steps, so the status must now read 30.
        Game.run("give minecraft:diamond_sword", "as Dev", "/enchant p5_grinder minecraft:sharpness 3", "as p5_grinder",
                "use 8052 65 5000", "slotclick 30", "slotclick 0", "slotclick 2", "slotclick 30", "close");
        assertTrue(Game.run("status").contains("  experience 30\n"), "a sword enchanted otherwise gives some");
        leave("p5_grinder");
    }

    /**
     * Distance comes from the WALK_ONE_CM statistic, counted in centimetres. 1,999,900 cm is
     * 19,999 blocks, one short of the threshold, and 100 cm more makes 20,000. Each check runs
     * after 100 ticks of play.
     */
    @Test
    void kineticBatteryChargesByWalkingAndSpendsOnAHit() {
        // The dummy stands one block east of the player, as the target for the spending hit later.
        ServerPlayer t = dummy("p5_kinetic_t", 8101.5, 5000.5);
        ServerPlayer p = player("p5_kinetic", 8100.5, 5000.5);
        var walked = Stats.CUSTOM.get(Stats.WALK_ONE_CM);
        p.getStats().increment(p, walked, 1_999_900);
        Game.run("tick 100");
        assertFalse(has(p, "kinetic_battery"), "19999 blocks walked");
        p.getStats().increment(p, walked, 100);
        String out = Game.run("tick 100");
        assertTrue(has(p, "kinetic_battery"), "20000 blocks walked");
        assertTrue(out.contains("You have unlocked the extra skill Kinetic Battery"), out);

        Game.run("toggle kinetic_battery");
        out = Game.run("walk 75");                       // about 16 blocks
        ManasSkillInstance s = instance(p, "kinetic_battery");
        // About 16 blocks at 15 blocks a charge gives 1. The next 70 steps bring the total past 30
        // blocks, which gives the second charge.
        assertEquals(1, s.getOrCreateTag().getInt("charges"), "one charge per 15 blocks walked");
        assertEquals(0, amp(p, MobEffects.MOVEMENT_SPEED));
        // The action bar draws five cells, one filled per charge, so a single charge shows one
        // full cell and four empty ones.
        assertTrue(out.contains("[to p5_kinetic actionbar] §e⚡ Battery: [▮▯▯▯▯] ⚡"), out);
        Game.run("walk 70");
        assertEquals(2, s.getOrCreateTag().getInt("charges"));

        out = Game.run("attack " + t.getId());
        // Spending two charges gives Strengthen at amplifier 1, which is level II, for 600 ticks
        // or 30 seconds. The delta of 1 allows for one tick having passed.
        assertEquals(1, amp(p, tensura(TensuraMobEffects.STRENGTHEN)), "two charges spent: Strengthen II");
        assertEquals(600, p.getEffect(tensura(TensuraMobEffects.STRENGTHEN)).getDuration(), 1);
        assertTrue(out.contains("Kinetic Fury"), out);
        Game.run("tick");
        // The empty battery is checked one tick after the hit, not at once.
        assertEquals(0, s.getOrCreateTag().getInt("charges"), "the battery is emptied");

        Game.run("walk 75");
        assertEquals(1, s.getOrCreateTag().getInt("charges"));
        // 70 ticks covers the 60 ticks of three seconds plus a few for the player to coast to a
        // stop, after which the single charge must be gone.
        Game.run("tick 70");                           // a few ticks of gliding to a stop, then 3 seconds still
        assertEquals(0, s.getOrCreateTag().getInt("charges"), "standing still 3 seconds drops the charge");
        leave("p5_kinetic", "p5_kinetic_t");
    }
}
