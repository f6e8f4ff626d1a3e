/*
 * A common skill with a single mode, no toggling and zero aura and magicule cost, whose press
 * opens the repeat-crafting menu from IRepeatCrafting. The EP-based acquiring check always refuses
 * it, so it has to be granted some other way. A server-side press opens the menu first and then
 * adds one mastery point. Per-owner storage is rebuilt from a list in the skill instance's NBT
 * each time getSpatialStorage is called. craftedTables reads the vanilla crafted-item stat for
 * Crafting Tables, which only a ServerPlayer carries.
 */
package com.daltario.tensura_minesura.ability.skill.common.handicraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IRepeatCrafting;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Common skill that is not obtainable through the regular acquiring check. It does not toggle --
 * a single press opens the repeat-crafting menu.
 */
public class HandicraftSkill extends Skill implements IRepeatCrafting<HandicraftSkill> {

    public static final boolean OBTAINABLE = false;
    public static final double UNLOCK_EP = 500.0;
    public static final int UNLOCK_TABLES = 64;

    /**
     * These two values are the arguments to the SpatialStorageContainer constructor in
     * getSpatialStorage.
     */
    private static final int STORAGE_SLOTS = 20;
    private static final int STORAGE_STACK = 128;
    /**
     * The key of an NBT list of compound entries inside the skill instance's tag.
     */
    private static final String STORAGE_TAG = "SpatialStorage";

    public HandicraftSkill() {
        super(SkillType.COMMON);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // There is only one mode, and getModeId returns the same id whatever mode is passed.
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "handicraft";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Zero cost, so a press never drains aura.
        return 0.0d;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Zero cost, so a press never drains magicules either.
        return 0.0d;
    }

    @Override
    @Nullable
    public MutableComponent getColoredName() {
        MutableComponent name = super.getName();
        return name == null ? null : name.withStyle(ChatFormatting.GRAY);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/handicraft.png");
    }

    /** Not obtainable through the EP-based acquiring check. */
    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return false;
    }

    /** The number of Crafting Tables the player has ever crafted (read straight from the vanilla stat). */
    public static int craftedTables(Player player) {
        // Stats are read only from a ServerPlayer; any other Player, such as a client-side one,
        // gets 0.
        if (player instanceof ServerPlayer sp) {
            return sp.getStats().getValue(Stats.ITEM_CRAFTED.get(Items.CRAFTING_TABLE));
        }
        return 0;
    }

    /** Loads this owner's storage from the skill instance's saved NBT tag. */
    public SpatialStorageContainer getSpatialStorage(ManasSkillInstance instance, HolderLookup.Provider registries) {
        // A new container is built on every call, and this method never writes it back to the tag.
        SpatialStorageContainer container = new SpatialStorageContainer(STORAGE_SLOTS, STORAGE_STACK);
        // getOrCreateTag makes sure the tag exists, and getList gives an empty list when the key
        // is missing, so a new owner starts with empty storage.
        container.fromTag(instance.getOrCreateTag().getList(STORAGE_TAG, Tag.TAG_COMPOUND), registries);
        return container;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // A client-side press returns here, so the menu and the mastery gain happen only on the
        // server.
        if (entity.level().isClientSide) {
            return;
        }
        // Opens the shared repeat-crafting menu and rewards mastery for the use.
        openRepeatCraftingMenu(entity, instance);
        // One mastery point is added for each server-side press, after the menu is opened.
        instance.addMasteryPoint(entity);
    }
}
