/*
 * Exercises the item mixin handlers against real vanilla and Tensura menus, stacks and
 * enchantments on the test server. chargeTicks and effectiveness seed a returnable callback with
 * the vanilla result, let the handler overwrite it, and read back the value the game would use.
 * quickMove runs the quick-move handler before the menu's own quickMoveStack, the way an injection
 * at the head fires. Master Artisan grading is checked through ArtisanInfusion after each take or
 * shift-click. The engraving nerf switch is turned off only inside a try block, with finally
 * setting it back.
 */
package com.daltario.tensura_minesura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.unique.masterartisan.ArtisanInfusion;
import com.daltario.tensura_minesura.event.EngravingNerfConfig;

import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.registry.item.TensuraArmorItems;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Mixins on items: ant carapace crossbows, engraving armor effectiveness and Master Artisan crafting. */
class ItemMixinsTest {

    private static ServerPlayer player(String name) {
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * Seeds the callback with the vanilla charge time so the handler can scale it; if the handler
     * leaves it alone, the vanilla value comes back.
     */
    private static int chargeTicks(ItemStack crossbow, LivingEntity shooter) {
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("getChargeDuration", true,
                CrossbowItem.getChargeDuration(crossbow, shooter));
        Mixins.call(ArmorSetCrossbowDrawSpeedMixin.class, CrossbowItem.class, "ants$fasterDraw", crossbow, shooter, cir);
        return cir.getReturnValue();
    }

    @Test
    void antCarapaceWearersChargeCrossbowsFaster() {
        Game.run("login antann");
        ServerPlayer p = player("antann");
        ItemStack crossbow = new ItemStack(Items.CROSSBOW);
        // With no ant gear, a plain crossbow charges in 25 ticks.
        assertEquals(25, chargeTicks(crossbow, p));
        p.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, new ItemStack(TensuraArmorItems.ANT_CARAPACE_HELMET.get()));
        assertEquals(25, chargeTicks(crossbow, p), "carried, not worn");
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(TensuraArmorItems.ANT_CARAPACE_BOOTS.get()));
        // 25 x 0.75 is 18.75, which comes back as the whole tick count 19.
        assertEquals(19, chargeTicks(crossbow, p), "one worn piece: 25 x 0.75");
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(TensuraArmorItems.SERPENT_SCALEMAIL_BOOTS.get()));
        assertEquals(25, chargeTicks(crossbow, p), "another set's piece");
        // A null shooter must not throw and keeps the vanilla 25.
        assertEquals(25, chargeTicks(crossbow, null), "no shooter");
    }

    private static float effectiveness(ServerLevel level, ItemStack tool) {
        // Vanilla's value for a base of 1.0, with no entity and no damage source, is the starting
        // value the handler corrects.
        float vanilla = EnchantmentHelper.modifyArmorEffectiveness(level, tool, null, null, 1.0F);
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("modifyArmorEffectiveness", true, vanilla);
        Mixins.call(EngravingArmorMixin.class, EnchantmentHelper.class, "tensura_minesura$correctArmorEffectiveness",
                level, tool, null, null, 1.0F, cir);
        return cir.getReturnValue();
    }

    /**
     * Enchants a fresh iron sword with the engraving looked up through the level's registries.
     */
    private static ItemStack sword(net.minecraft.resources.ResourceKey<Enchantment> key, int level, ServerLevel world) {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        Holder<Enchantment> enchantment = TensuraEnchantmentHelper.getEnchantment(world, key);
        sword.enchant(enchantment, level);
        return sword;
    }

    @Test
    void intangibilityAndBarrierPiercingIgnoreLessArmor() {
        ServerLevel level = Game.MAIN.server.overworld();
        ItemStack intangible = sword(TensuraEnchantments.INTANGIBILITY, 1, level);
        ItemStack piercing = sword(TensuraEnchantments.BARRIER_PIERCING, 3, level);
        assertEquals(1.0F, effectiveness(level, new ItemStack(Items.IRON_SWORD)), 1e-6, "no engraving");
        assertEquals(0.5F, effectiveness(level, intangible), 1e-6, "Intangibility: half the armor instead of none");
        // With the nerf, 1 - 3 x 0.1 = 0.7, against Tensura's 1 - 3 x 0.2 = 0.4, which is checked
        // below with the nerf off.
        assertEquals(0.7F, effectiveness(level, piercing), 1e-6, "Barrier Piercing III: -10% per level instead of -20%");
        assertEquals(1.0F, effectiveness(level, ItemStack.EMPTY), 1e-6, "bare hands");
        // The switch is set back in finally, so a failing assertion can't leave other tests
        // without the nerf.
        EngravingNerfConfig.ENABLED.set(false);
        try {
            assertEquals(0.0F, effectiveness(level, intangible), 1e-6, "nerf off: Tensura's own values");
            assertEquals(0.4F, effectiveness(level, piercing), 1e-6);
        } finally {
            EngravingNerfConfig.ENABLED.set(true);
        }
    }

    @Test
    void masterArtisansCraftGradedItems() {
        Game.run("login craftcy");
        ServerPlayer p = player("craftcy");
        // Slot 0 of the bench serves as the output, both for setting stacks and for onTake.
        SmithingBenchMenu bench = new SmithingBenchMenu(1, p.getInventory());
        ItemStack first = new ItemStack(Items.DIAMOND_SWORD);
        bench.getSlot(0).set(first);
        // Without the skill, a shift-click leaves the sword ungraded.
        quickMove(SmithingBenchQuickMoveMixin.class, SmithingBenchMenu.class, bench, p, 0);
        assertFalse(ArtisanInfusion.isInfused(first), "not a Master Artisan");

        Game.run("learn master_artisan");
        ItemStack taken = new ItemStack(Items.DIAMOND_SWORD);
        bench.getSlot(0).set(taken);
        Slot result = bench.getSlot(0);
        // Runs the slot's own onTake and then the handler by hand with the same stack, in that
        // order.
        result.onTake(p, taken);
        Mixins.call(SmithingBenchInfusionMixin.class, result.getClass(), "weaver$onSmithed", result, p, taken, new CallbackInfo("onTake", false));
        assertTrue(ArtisanInfusion.isInfused(taken), "taken from the smithing bench");
        int grade = ArtisanInfusion.gradeOf(taken);
        // Taking the same infused stack a second time must not regrade it; the grade read before
        // is compared with the grade after.
        result.onTake(p, taken);
        Mixins.call(SmithingBenchInfusionMixin.class, result.getClass(), "weaver$onSmithed", result, p, taken, new CallbackInfo("onTake", false));
        assertEquals(grade, ArtisanInfusion.gradeOf(taken), "an infused item keeps its grade");

        ItemStack shifted = new ItemStack(Items.IRON_SWORD);
        bench.getSlot(0).set(shifted);
        quickMove(SmithingBenchQuickMoveMixin.class, SmithingBenchMenu.class, bench, p, 0);
        assertTrue(ArtisanInfusion.isInfused(shifted), "shift-clicked out of the smithing bench");

        // A stack of 16 arrows stands in for stackable output, which the handler skips.
        ItemStack arrows = new ItemStack(Items.ARROW, 16);
        bench.getSlot(0).set(arrows);
        quickMove(SmithingBenchQuickMoveMixin.class, SmithingBenchMenu.class, bench, p, 0);
        assertFalse(ArtisanInfusion.isInfused(arrows), "stackables are not graded");

        CraftingMenu table = new CraftingMenu(2, p.getInventory());
        ItemStack crafted = new ItemStack(Items.DIAMOND_SWORD);
        table.getSlot(0).set(crafted);
        // Slot 0 of a crafting table is its result slot, so this shift-click counts as a craft.
        quickMove(VanillaCraftQuickMoveMixin.class, CraftingMenu.class, table, p, 0);
        assertTrue(ArtisanInfusion.isInfused(crafted), "shift-clicked off a crafting table");
        InventoryMenu own = p.inventoryMenu;
        ItemStack inHand = new ItemStack(Items.IRON_SWORD);
        // In the player's own inventory menu, slot 0 is the result of the 2x2 grid, while slot 9
        // used below is the first main inventory slot.
        own.getSlot(0).set(inHand);
        quickMove(VanillaCraftQuickMoveMixin.class, InventoryMenu.class, own, p, 0);
        assertTrue(ArtisanInfusion.isInfused(inHand), "shift-clicked off the inventory grid");
        ItemStack stored = new ItemStack(Items.IRON_SWORD);
        own.getSlot(9).set(stored);
        quickMove(VanillaCraftQuickMoveMixin.class, InventoryMenu.class, own, p, 9);
        assertFalse(ArtisanInfusion.isInfused(stored), "moving an inventory item is no craft");
    }

    private static void quickMove(Class<?> mixin, Class<?> target, AbstractContainerMenu menu, ServerPlayer p, int index) {
        // Calls the handler first with a fresh returnable callback and then the menu's real
        // quickMoveStack, so grading happens before the stack moves; the handler's callback result
        // is not read.
        Mixins.call(mixin, target, "weaver$onQuickMove", menu, p, index, new CallbackInfoReturnable<ItemStack>("quickMoveStack", true));
        menu.quickMoveStack(p, index);
    }
}
