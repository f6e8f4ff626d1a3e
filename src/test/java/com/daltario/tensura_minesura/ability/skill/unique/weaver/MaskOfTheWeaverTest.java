/*
 * Tests the Mask of the Weaver skill and its mask item: learning and re-summoning the mask, and a
 * tossed mask coming back. It also covers wearing a found mask to learn the skill, and the veil.
 * The veil hides a masked wearer's name and EP from another player's naming menu and masks its
 * display names and its followers' shown names.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.LivingWeaponEntity;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.network.c2s.RequestNamingMenuPacket;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class MaskOfTheWeaverTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mask_of_the_weaver");

    private static long masks(ServerPlayer p) {
        // Counts mask stacks in the main inventory list only, so a mask worn in the head slot is
        // not counted.
        return p.getInventory().items.stream().filter(s -> s.is(ModContent.WEAVERS_MASK.get())).count();
    }

    @Test
    void learningGivesAMaskAndWeaveMaskReplacesALostOne() {
        Game.run("login p4weaver_mask");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(457100.5, 65, 0.5, 0, 0);
        String out = Game.run("learn mask_of_the_weaver");
        assertTrue(out.contains("item.tensura_minesura.weavers_mask.skill_learned"), out);
        assertEquals(1, masks(p));
        // With a mask already held, mode 1 reports that and adds no second one.
        out = Game.run("press mask_of_the_weaver 1");
        assertTrue(out.contains("skill.tensura_minesura.mask_already_held"), out);
        assertEquals(1, masks(p));

        p.getInventory().clearContent();
        // After the inventory is cleared, mode 1 summons a fresh mask.
        out = Game.run("press mask_of_the_weaver 1");
        assertTrue(out.contains("skill.tensura_minesura.mask_summoned"), out);
        assertEquals(1, masks(p));
        Game.run("slotclick 36");                                      // picked up, then tossed out of the inventory
        // Slot -999 is a click outside the container window, which drops the carried stack. The
        // count right after shows the mask back in the inventory.
        p.containerMenu.clicked(-999, 0, ClickType.PICKUP, p);
        assertEquals(1, masks(p), "the mask cannot be tossed: it comes back");

        Game.run("login p4weaver_finder");
        ServerPlayer finder = Game.MAIN.player;
        finder.moveTo(457110.5, 65, 0.5, 0, 0);
        // A player without the skill who uses a given mask wears it in the head slot and learns
        // the skill.
        Game.run("give tensura_minesura:weavers_mask", "use");
        assertTrue(SkillAPI.getSkillsFrom(finder).getSkill(ID).isPresent(), "wearing the mask teaches the skill");
        assertTrue(finder.getItemBySlot(EquipmentSlot.HEAD).is(ModContent.WEAVERS_MASK.get()));
        Game.run("logout", "as p4weaver_mask", "logout");
    }

    @Test
    void theVeilHidesAMaskedWearerFromNamingAndGlitchesHisNames() {
        Game.run("login p4weaver_viewer");
        ServerPlayer viewer = Game.MAIN.player;
        viewer.moveTo(457020.5, 65, 0.5, 0, 0);
        Game.run("login p4weaver_veiled", "learn mask_of_the_weaver");
        ServerPlayer p = Game.MAIN.player;
        p.moveTo(457000.5, 65, 0.5, 0, 0);
        double ep = EnergyHelper.getMaxEP(p);

        // Mode 0 sets WeaverVeilActive in persistent data but warns that no mask is worn. The
        // viewer's naming menu therefore still shows the real name.
        String out = Game.run("press mask_of_the_weaver 0");
        assertTrue(out.contains("skill.tensura_minesura.mask_equipped"), out);
        assertTrue(out.contains("skill.tensura_minesura.mask_not_worn"), out);
        assertTrue(p.getPersistentData().getBoolean("WeaverVeilActive"));
        RequestNamingMenuPacket.Shown shown = RequestNamingMenuPacket.handle(viewer, p);
        assertEquals("p4weaver_veiled", shown.name(), "the veil needs the mask on");

        // Master Artisan's mode 2, used after an iron sword is given, makes a living weapon; the
        // test takes the first of the holder's active weapons.
        Game.run("learn master_artisan", "give minecraft:iron_sword", "press master_artisan 2");   // a living weapon
        LivingWeaponEntity follower = LivingWeaponEntity.getActiveWeapons(p).get(0);
        // The command run places an anvil as the operator, renames a name tag to the holder's own
        // name in it, and uses the tag on the weapon.
        Game.run("as Dev", "/setblock 457003 65 0 minecraft:anvil", "as p4weaver_veiled", "give minecraft:name_tag",
                "use 457003 65 0", "slotclick 30", "slotclick 0", "type 0 p4weaver_veiled", "slotclick 2", "slotclick 30", "close",
                "interact " + follower.getId());                                                 // named with a name tag
        assertEquals("p4weaver_veiled", follower.getCustomName().getString());
        assertTrue(p.getMainHandItem().isEmpty(), "the name tag is used up");

        // Wearing a mask for 20 ticks changes what the viewer's menu shows: ??? with 0 EP, marked
        // refused. The display and tab-list names become ??????, and the follower's shown name is
        // masked as well.
        Game.run("give tensura_minesura:weavers_mask", "use", "tick 20");
        shown = RequestNamingMenuPacket.handle(viewer, p);
        assertEquals("???", shown.name());
        assertEquals(0, shown.ep(), 1e-9);
        assertTrue(shown.refused());
        assertEquals("??????", p.getDisplayName().getString());
        assertEquals("??????", p.getTabListDisplayName().getString());
        assertTrue(Game.run("status " + follower.getId()).contains("(shown as ??????)"), "named followers are masked too");

        // Mode 0 again lifts the veil. The menu then shows the real name and the max EP noted
        // before.
        out = Game.run("press mask_of_the_weaver 0");
        assertTrue(out.contains("skill.tensura_minesura.mask_removed"), out);
        shown = RequestNamingMenuPacket.handle(viewer, p);
        assertEquals("p4weaver_veiled", shown.name());
        assertEquals(ep, shown.ep(), 1e-9);
        assertFalse(shown.refused());

        // Emptying the head slot and ticking restores both the display name and the follower's
        // shown name.
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Game.run("tick 20");
        assertEquals("p4weaver_veiled", p.getDisplayName().getString());
        assertTrue(Game.run("status " + follower.getId()).contains("(shown as p4weaver_veiled)"), "restored");
        follower.discard();
        Game.run("logout", "as p4weaver_viewer", "logout");
    }
}
