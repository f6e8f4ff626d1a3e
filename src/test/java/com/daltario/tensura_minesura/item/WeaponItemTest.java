/*
 * Tests for the mod's weapons: creative tab listings, ultimate weapons that hit hard and break
 * when dropped, a guard that takes them back out of containers, the owner-only Dead Man's Hand
 * gun, owner-bound summoned unique weapons, and the elements of the legendary weapons. near lists
 * entities of a class within a radius of the player's bounding box. find returns the first
 * inventory stack that matches a predicate, or null. Each test works at its own far-off x
 * coordinate and mostly uses fresh player names. Most damage checks use targets that start at 500
 * health.
 */
package com.daltario.tensura_minesura.item;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.event.LegendaryWeaponHandler;
import com.daltario.tensura_minesura.item.unique.DeadMansHandItem;
import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;
import com.daltario.tensura_minesura.item.unique.UrakuKatanaItem;
import com.daltario.tensura_minesura.item.unique.WildCardItem;
import com.daltario.tensura_minesura.registry.item.ModItems;

import io.github.manasmods.tensura.entity.projectile.magic.WindBladeProjectile;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.junit.jupiter.api.Test;

class WeaponItemTest {

    private static <T extends Entity> List<T> near(ServerPlayer p, Class<T> type, double r) {
        // Inflating the bounding box by r gives a box around the player rather than a true sphere.
        return p.level().getEntitiesOfClass(type, p.getBoundingBox().inflate(r));
    }

    @Test
    void creativeTabsListTheModItemsAndTheCombatWeapons() {
        // Display parameters with null feature flags, operator permission and the server's
        // registries, shared by the main tab and the combat tab event.
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(null, true, Game.MAIN.server.registryAccess());
        CreativeModeTab main = ModContent.MAIN_TAB.get();
        main.buildContents(params);
        assertEquals("itemGroup.tensura_minesura", main.getDisplayName().getString());
        // The main tab shows one stack for each registered item entry.
        assertEquals(ModContent.ITEMS.getEntries().size(), main.getDisplayItems().size());
        assertTrue(main.getDisplayItems().stream().anyMatch(s -> s.is(ModContent.WHITE_SAND_ITEM.get())));

        // Posting on the mod bus returns the event, whose entries are the stacks that the mod's
        // listeners added to the combat tab.
        BuildCreativeModeTabContentsEvent combat = Game.MAIN.modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.COMBAT, params));
        List<ItemStack> entries = combat.getEntries();
        assertEquals(12 + 4 + 5, entries.size(), "12 ultimate, 4 unique, 5 legendary");
        ItemStack kusanagi = entries.stream().filter(s -> s.is(ModItems.KUSANAGI.get())).findFirst().orElseThrow();
        assertTrue(kusanagi.isEnchanted());
        // The creative Kusanagi comes enchanted and with a single stack in its bundle contents.
        assertEquals(1, kusanagi.get(DataComponents.BUNDLE_CONTENTS).size(), "a slotted element core");
        // Listeners add nothing to tabs other than combat.
        assertTrue(Game.MAIN.modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.BUILDING_BLOCKS, params)).getEntries().isEmpty());
    }

    @Test
    void ultimateWeaponsHitHardAndShatterWhenDropped() {
        ServerPlayer p = caster("p7ultimate", 310000.5, 0, 0);
        LivingEntity t = target(310001.5, 65, 0.5);
        double base = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("give fenrir_claws", "tick");
        ItemStack sword = p.getMainHandItem();
        assertEquals(Rarity.EPIC, sword.getRarity());
        assertTrue(sword.getItem().isFireResistant());
        assertEquals(ChatFormatting.DARK_GRAY.getColor(), sword.getHoverName().getStyle().getColor().getValue());
        float atk = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Holding the claws adds 87 on top of the base value plus the 4 the assertion names for
        // netherite.
        assertEquals(base + 87 + 4, atk, 1e-3, "+87, netherite +4");
        Game.run("attack " + t.getId());
        // With a 500-health target, the hit removes exactly the player's attack damage.
        assertEquals(500 - atk, t.getHealth(), 1e-3);

        // A dropped copy is removed by the next tick.
        ItemEntity dropped = p.drop(sword.copy(), false);
        Game.run("tick");
        assertTrue(dropped.isRemoved(), "shattered");

        Game.run("give thor_mjolnir", "tick");
        assertEquals(base + 82 + 4, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-3);
        // Holding use for 20 ticks and then releasing throws the hammer as a trident entity, which
        // leaves the hand empty.
        Game.run("use", "tick 20", "release");
        assertEquals(1, near(p, net.minecraft.world.entity.projectile.ThrownTrident.class, 4).size(), "thrown");
        assertTrue(p.getMainHandItem().isEmpty());
        Game.run("give freya_brisingamen_bow");
        assertEquals(ChatFormatting.LIGHT_PURPLE.getColor(), p.getMainHandItem().getHoverName().getStyle().getColor().getValue());
        // With three arrows in the inventory one shot uses one arrow, leaving two.
        Game.run("give minecraft:arrow 3 inventory", "use", "tick 20", "release");
        assertEquals(1, near(p, net.minecraft.world.entity.projectile.Arrow.class, 4).size(), "it shoots");
        assertEquals(2, p.getInventory().items.stream().filter(s -> s.is(net.minecraft.world.item.Items.ARROW)).mapToInt(ItemStack::getCount).sum());
        ItemEntity bow = p.drop(new ItemStack(ModItems.FREYA_BRISINGAMEN_BOW.get()), false);
        Game.run("tick");
        assertTrue(bow.isRemoved());
        // An ordinary sword is dropped as a control and then discarded so it does not linger.
        ItemEntity plain = p.drop(new ItemStack(net.minecraft.world.item.Items.IRON_SWORD), false);
        Game.run("tick");
        assertFalse(plain.isRemoved(), "an ordinary sword stays");
        plain.discard();
    }

    @Test
    void ultimateWeaponsCannotBeStashedInAContainer() {
        ServerPlayer p = caster("p7stash", 310050.5, 0, 0);
        net.minecraft.world.SimpleContainer chest = new net.minecraft.world.SimpleContainer(27);
        chest.setItem(0, new ItemStack(ModItems.ODIN_GUNGNIR.get()));
        chest.setItem(1, new ItemStack(net.minecraft.world.item.Items.DIAMOND));
        // Opening and then closing the chest menu is enough for the guard to move the Gungnir back
        // into the player's inventory.
        p.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, player) -> net.minecraft.world.inventory.ChestMenu.threeRows(id, inv, chest),
                net.minecraft.network.chat.Component.literal("Chest")));
        p.closeContainer();
        assertTrue(chest.getItem(0).isEmpty(), "taken back out");
        assertTrue(p.getInventory().contains(new ItemStack(ModItems.ODIN_GUNGNIR.get())));
        assertFalse(chest.getItem(1).isEmpty(), "other items stay");
    }

    @Test
    void deadMansHandFiresSixBoltsThenReloadsOwnerOnly() {
        ServerPlayer p = caster("p7gun", 310100.5, 0, 5_000);
        // A level pitch and a target 8 blocks ahead at about body height let the bolt hit it.
        p.setXRot(0);
        EnergyHelper.setMaxAura(p, 10_000);
        LivingEntity t = target(310100.5, 66.2, 8.5);
        Game.run("learn ace_in_the_hole", "press ace_in_the_hole 0");
        ItemStack gun = p.getMainHandItem();
        assertTrue(DeadMansHandItem.isGun(gun));
        assertEquals(p.getStringUUID(), DeadMansHandItem.ownerOf(gun));

        String out = Game.run("use", "tick 5");
        // Aura scaling: 10,000 × 0.5 × 0.0004 = 2, so the shot deals 14 and leaves 486.
        assertEquals(500 - (12 + 10_000 * 0.5f * 0.0004f), t.getHealth(), 1e-3, "12 + aura scaling");
        // The actionbar shows the ammo as six marks, one of them spent, followed by 5/6.
        assertTrue(out.contains("[to p7gun actionbar] §6☠ §e|§e|§e|§e|§e|§8| §75/6"), out);
        // Five more shots empty the gun; the next use starts a reload, and 31 ticks later the gun
        // shows 6/6 again.
        for (int i = 0; i < 5; i++) Game.run("use", "tick 5");
        out = Game.run("use");
        assertTrue(out.contains("↻ Reloading..."), out);
        out = Game.run("tick 31");
        assertTrue(out.contains("§76/6"), out);

        // Another player cannot fire it, and it vanishes from their inventory.
        ServerPlayer other = caster("p7gunthief", 310110.5, 0, 0);
        // A copy in another player's hand fails to fire and is removed on the next tick.
        other.setItemInHand(InteractionHand.MAIN_HAND, gun.copy());
        assertTrue(Game.run("use").contains("FAIL"));
        Game.run("tick");
        assertTrue(other.getMainHandItem().isEmpty());

        // A dropped copy is removed on the next tick as well.
        ItemEntity dropped = other.drop(gun.copy(), false);
        Game.run("tick");
        assertTrue(dropped.isRemoved(), "a dropped gun burns away");
    }

    @Test
    void summonedUniqueWeaponsCarryTheirOwnerAndVanishElsewhere() {
        ServerPlayer p = caster("p7unique", 310200.5, 0, 10_000);
        Game.run("learn heavens_fool", "press heavens_fool 0");
        // The staff may be summoned into the hand or into the inventory, so both places are
        // checked.
        ItemStack staff = p.getMainHandItem().isEmpty() ? find(p, RuyiJinguBangItem::isStaff) : p.getMainHandItem();
        assertTrue(RuyiJinguBangItem.isStaff(staff));
        assertEquals(p.getStringUUID(), RuyiJinguBangItem.ownerOf(staff));

        // Different abilities summon at different press slots: 3 for the katana, 1 for the dagger.
        Game.run("learn rivers_debt", "press rivers_debt 3");
        ItemStack katana = find(p, UrakuKatanaItem::isKatana);
        assertEquals(p.getStringUUID(), UrakuKatanaItem.ownerOf(katana));

        Game.run("learn ace_in_the_hole", "press ace_in_the_hole 1");
        ItemStack dagger = find(p, WildCardItem::isDagger);
        assertEquals(p.getStringUUID(), WildCardItem.ownerOf(dagger));

        ServerPlayer other = caster("p7uniquethief", 310210.5, 0, 0);
        // Copies handed to another player are all cleared within a tick, which leaves no non-empty
        // slot.
        other.getInventory().add(staff.copy());
        other.getInventory().add(katana.copy());
        other.getInventory().add(dagger.copy());
        Game.run("tick");
        assertNull(find(other, s -> !s.isEmpty()), "none of them stays with another player");
    }

    private static ItemStack find(ServerPlayer p, java.util.function.Predicate<ItemStack> test) {
        // Scans every container slot, including armour and offhand, and returns the live stack,
        // not a copy.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (test.test(p.getInventory().getItem(i))) return p.getInventory().getItem(i);
        return null;
    }

    @Test
    void legendarySwordsStrikeWithTheirElementAndFireTheirAbility() {
        ServerPlayer p = caster("p7legend", 310300.5, 0, 0);
        p.setXRot(0);
        LivingEntity near = target(310301.5, 65, 0.5);
        Game.run("give kusanagi", "tick");
        float atk = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("attack " + near.getId());
        // Kusanagi's wind element adds 5 to the blow.
        assertEquals(500 - atk - 5, near.getHealth(), 1e-3, "the blow and 5 wind");

        // A second target 9 blocks ahead at about body height gets the light arrow later.
        LivingEntity far = target(310300.5, 66.2, 9.5);
        String out = Game.run("use", "tick");
        assertTrue(out.contains("[to p7legend actionbar] §6Wind Blade§7!"), out);
        assertEquals(1, near(p, WindBladeProjectile.class, 3).size());
        // Ending the use lets the next use start fresh, so the failed use can only come from the
        // cooldown.
        p.stopUsingItem();
        out = Game.run("use", "tick");
        assertTrue(out.contains("use: FAIL"), out);
        // The wider radius counts the blade fired earlier, so a count of one means no new blade
        // was spawned.
        assertEquals(1, near(p, WindBladeProjectile.class, 30).size(), "on cooldown: nothing new");
        p.stopUsingItem();

        // Gandiva's light arrow carries the legendary light element: +45 on its hit.
        Game.run("give gandiva", "use", "tick");
        p.stopUsingItem();
        LightArrowProjectile arrow = near(p, LightArrowProjectile.class, 3).get(0);
        // The arrow carries the element name in its persistent data under the handler's tag.
        assertEquals("light", arrow.getPersistentData().getString(LegendaryWeaponHandler.TAG));
        // The far target is reset to 500 in case the wind blade reached it, so only the arrow's
        // damage is measured.
        far.setHealth(500);
        Game.run("tick 10");
        // After 10 ticks the arrow has hit: 40 from the arrow plus 45 from the light element
        // leaves 415.
        assertEquals(500 - 40 - 45, far.getHealth(), 1e-3);
    }
}
