/*
 * Tests for mod gear that comes from abilities or from give commands: the Soul Serpent Blade, the
 * Mpreg egg, the Weaver's Mask and the white sand blocks. count sums stack sizes of an item across
 * every inventory slot. slotOf returns the first slot that holds the item, or -1. Each test puts
 * its player and targets at a distinct far-off x coordinate so entities from different tests don't
 * meet. Several checks take a stack out of its slot before calling drop, so that the refused toss
 * can be seen by whether the item comes back.
 */
package com.daltario.tensura_minesura.item;

import static com.daltario.tensura_minesura.ability.AbilityFixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.unique.mpreg.MpregEggProjectile;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class GearItemTest {

    private static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Sums over every container slot so that a split stack is counted in full.
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    private static int slotOf(ServerPlayer p, net.minecraft.world.item.Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(item)) return i;
        // -1 when the item is absent; callers then index with it, so the item must be present.
        return -1;
    }

    @Test
    void soulSerpentBladeIsGivenOnceCannotBeTossedAndCoatsHits() {
        ServerPlayer p = caster("p7serpent", 311000.5, 5_000, 0);
        LivingEntity t = target(311001.5, 65, 0.5);
        Game.run("learn lord_of_shadow", "press lord_of_shadow 0");
        // The first press summons the blade and drops magicule to 4,000.
        assertEquals(4_000, magicule(p), 1e-6);
        assertEquals(1, count(p, ModContent.SOUL_SERPENT_BLADE.get()));
        // Pressing again while a blade is held does not hand out a second one.
        Game.run("press lord_of_shadow 0");
        assertEquals(1, count(p, ModContent.SOUL_SERPENT_BLADE.get()), "only one blade");

        int slot = slotOf(p, ModContent.SOUL_SERPENT_BLADE.get());
        ItemStack blade = p.getInventory().getItem(slot);
        assertTrue(blade.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("SoulSerpentWeapon"));
        // The slot is emptied before drop so that the count below can only be 1 if the refused
        // blade was given back.
        p.getInventory().setItem(slot, ItemStack.EMPTY);
        assertNull(p.drop(blade, false), "the toss is refused");
        assertEquals(1, count(p, ModContent.SOUL_SERPENT_BLADE.get()), "and the blade is back");

        blade = p.getInventory().getItem(slotOf(p, ModContent.SOUL_SERPENT_BLADE.get()));
        // Moves the blade from its slot into the main hand; the tick lets the held item's attack
        // modifier apply before atk is read.
        p.getInventory().setItem(slotOf(p, ModContent.SOUL_SERPENT_BLADE.get()), ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, blade);
        Game.run("tick");
        float atk = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Game.run("attack " + t.getId());
        // The target starts at 500 health, so it loses the player's attack damage plus the 50 from
        // the soul coating.
        assertEquals(500 - atk - 50, t.getHealth(), 1e-3, "the soul coating adds 50");
    }

    @Test
    void mpregEggIsHandedOutReturnsWhenTossedAndFliesWhenUsed() {
        ServerPlayer p = caster("p7egg", 311100.5, 0, 0);
        net.minecraft.world.item.Item egg = ModContent.MPREG_EGG.get();
        assertEquals(99, new ItemStack(egg).getMaxStackSize());
        Game.run("learn mpreg");
        // Ticks up to the next multiple of 1200 of the player's tick count; at tick count 37, for
        // example, that is 1163 ticks.
        Game.run("tick " + (1200 - p.tickCount % 1200));
        assertEquals(1, count(p, egg), "an egg every 1200 t while none is held");
        // A full further period with an egg already held must not add another.
        Game.run("tick 1200");
        assertEquals(1, count(p, egg), "not a second one");

        int slot = slotOf(p, egg);
        ItemStack stack = p.getInventory().getItem(slot);
        p.getInventory().setItem(slot, ItemStack.EMPTY);
        // The refused toss returns null, and the egg is put back into the inventory.
        assertNull(p.drop(stack, false));
        assertEquals(1, count(p, egg), "a tossed egg comes back");

        slot = slotOf(p, egg);
        stack = p.getInventory().getItem(slot);
        p.getInventory().setItem(slot, ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Using the egg empties the hand and spawns its projectile within 5 blocks.
        Game.run("use");
        assertTrue(p.getMainHandItem().isEmpty(), "thrown");
        assertFalse(p.level().getEntitiesOfClass(MpregEggProjectile.class, p.getBoundingBox().inflate(5)).isEmpty());
    }

    @Test
    void weaversMaskGrantsItsSkillIsWornAndHidesTheWearer() {
        ServerPlayer p = caster("p7weaver", 311200.5, 0, 0);
        // A tamed clone named after the player checks that named followers are veiled along with
        // their owner.
        CloneEntity pet = HumanEntityTypes.CLONE.get().create(p.level());
        pet.moveTo(311202.5, 65, 0.5, 0, 0);
        pet.tame(p);
        pet.setCustomName(Component.literal("p7weaver"));
        p.level().addFreshEntity(pet);

        // Give puts the mask in hand, use wears it, and twenty ticks let the skill grant and the
        // name veil apply.
        Game.run("give weavers_mask", "use", "tick 20");
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(id("mask_of_the_weaver")).isPresent());
        assertTrue(p.getItemBySlot(EquipmentSlot.HEAD).is(ModContent.WEAVERS_MASK.get()), "worn");
        assertTrue(p.getMainHandItem().isEmpty());
        assertEquals("??????", p.getDisplayName().getString());
        assertEquals("??????", p.getTabListDisplayName().getString());
        assertEquals("??????", pet.getCustomName().getString(), "named followers are veiled");

        ItemStack mask = p.getItemBySlot(EquipmentSlot.HEAD);
        // The mask is taken off the head before the toss, so after the next 20 ticks the unworn
        // mask no longer veils either name.
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        assertNull(p.drop(mask, false), "it cannot be tossed");
        Game.run("tick 20");
        assertEquals("p7weaver", p.getDisplayName().getString());
        assertEquals("p7weaver", pet.getCustomName().getString(), "and unveiled again");

        java.util.List<Component> lore = new java.util.ArrayList<>();
        // Hover text is built with null context and flag arguments; only the number of lore lines
        // is checked.
        mask.getItem().appendHoverText(mask, null, lore, null);
        assertEquals(5, lore.size());
    }

    @Test
    void whiteSandAndSandstoneArePlaced() {
        ServerPlayer p = caster("p7sand", 311300.5, 0, 0);
        // Two sand are given, and using the top of the block at y 64 places one at y 65, leaving
        // one in hand.
        Game.run("give white_sand 2", "use 311300 64 0");
        BlockState sand = p.level().getBlockState(new BlockPos(311300, 65, 0));
        assertTrue(sand.is(ModContent.WHITE_SAND.get()));
        assertTrue(sand.getBlock() instanceof ColoredFallingBlock);
        assertEquals(1, p.getMainHandItem().getCount());
        // The sandstone goes on top of the sand just placed, at y 66.
        Game.run("give white_sandstone", "use 311300 65 0");
        assertTrue(p.level().getBlockState(new BlockPos(311300, 66, 0)).is(ModContent.WHITE_SANDSTONE.get()));
    }
}
