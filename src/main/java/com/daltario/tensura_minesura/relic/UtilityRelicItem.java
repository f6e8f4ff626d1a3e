/*
 * Builds and reads a curio whose custom data holds a list of (pool index, tier) pairs. generate
 * picks categories and tiers and hands the pairs to withEffects, which writes them onto a fresh
 * stack. rolledEffects reads them back for the tooltip and for onEquip, which runs each stored
 * effect's apply step on the wearer. Indices point into UtilityRelicPool.POOL, so they keep their
 * meaning only while that list keeps its order; onUnequip never reads the stack and resets the
 * whole pool.
 */
package com.daltario.tensura_minesura.relic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Primordial (EPIC) curio. Rolls 1–3 unique effects on generation, one per random category.
 * All rolled effects apply simultaneously while equipped.
 */
public class UtilityRelicItem extends Item implements ICurioItem {

    /**
     * NBT layout: a list under this key, each element a compound with an int pool index and an int
     * tier.
     */
    private static final String TAG_EFFECTS = "RolledEffects";
    private static final String TAG_IDX = "idx";
    private static final String TAG_TIER = "tier";

    public UtilityRelicItem(Item.Properties props) {
        // Every stack gets EPIC's vanilla rarity, whatever tiers its effects rolled.
        super(props.rarity(RelicRarity.EPIC.vanillaRarity()));
    }

    /** Rolls 1–3 unique effects from distinct random categories at the given tier weights. */
    public ItemStack generate(Random random) {
        List<UtilityRelicEffect> pool = UtilityRelicPool.POOL;
        List<UtilityRelicEffect.Category> categories = new ArrayList<>(EnumSet.allOf(UtilityRelicEffect.Category.class));
        // Taking the first count categories of a shuffled copy gives distinct categories, so at
        // most one effect per category is rolled.
        Collections.shuffle(categories, random);
        int maxCount = Math.min(3, categories.size());
        // nextInt(maxCount) yields 0..maxCount-1, so with three or more categories count is 1, 2
        // or 3.
        int count = 1 + random.nextInt(maxCount);

        List<int[]> rolled = new ArrayList<>();
        for (int c = 0; c < count; c++) {
            UtilityRelicEffect.Category category = categories.get(c);

            List<Integer> candidates = new ArrayList<>();
            for (int i = 0; i < pool.size(); i++) if (pool.get(i).category == category) candidates.add(i);
            // A category with no pool entries is skipped without a replacement, so the stack can
            // hold fewer effects than count, or none.
            if (candidates.isEmpty()) continue;

            int idx = candidates.get(random.nextInt(candidates.size()));
            rolled.add(new int[]{idx, rollTier(random)});
        }
        return withEffects(rolled);
    }

    /** Builds a Primordial stack with the given rolled effects. */
    public ItemStack withEffects(List<int[]> effects) {
        ItemStack stack = new ItemStack(this);
        ListTag list = new ListTag();
        for (int[] entry : effects) {
            CompoundTag tag = new CompoundTag();
            tag.putInt(TAG_IDX, entry[0]);
            tag.putInt(TAG_TIER, entry[1]);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put(TAG_EFFECTS, list);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    /** 0 = COMMON  (≈55%), 1 = RARE (≈32%), 2 = EPIC (≈13%). */
    private static int rollTier(Random random) {
        float roll = random.nextFloat();
        if (roll < 0.55f) return 0;
        if (roll < 0.87f) return 1;
        return 2;
    }

    private List<int[]> rolledEffects(ItemStack stack) {
        List<int[]> result = new ArrayList<>();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return result;
        // Reads from a copy, so the stack's component is never changed here.
        CompoundTag root = data.copyTag();
        if (!root.contains(TAG_EFFECTS)) return result;
        ListTag list = root.getList(TAG_EFFECTS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Missing idx or tier keys read as 0, meaning pool entry 0 at COMMON.
            result.add(new int[]{entry.getInt(TAG_IDX), entry.getInt(TAG_TIER)});
        }
        return result;
    }

    // Tooltip sorted by category
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Primordial Relic")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));

        List<int[]> sorted = new ArrayList<>(rolledEffects(stack));
        sorted.sort(Comparator.comparingInt(e -> {
            int idx = e[0];
            // Orders by the effect's category ordinal; out-of-range indices get MAX_VALUE so they
            // sort last, and the loop below drops them.
            return (idx >= 0 && idx < UtilityRelicPool.POOL.size())
                    ? UtilityRelicPool.POOL.get(idx).category.ordinal()
                    : Integer.MAX_VALUE;
        }));

        for (int[] entry : sorted) {
            int idx = entry[0], tier = entry[1];
            if (idx < 0 || idx >= UtilityRelicPool.POOL.size()) continue;
            UtilityRelicEffect effect = UtilityRelicPool.POOL.get(idx);
            // Any tier other than 0 or 1 is labelled EPIC.
            RelicRarity rarity = tier == 0 ? RelicRarity.COMMON
                    : tier == 1 ? RelicRarity.RARE
                    : RelicRarity.EPIC;
            tooltip.add(
                    Component.literal("[" + rarity.displayName() + "] ").withStyle(rarity.color())
                            .append(effect.tooltipLine(tier).copy().withStyle(ChatFormatting.WHITE))
            );
        }
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Nothing is applied when the slot's entity is not a LivingEntity.
        if (!(slotContext.entity() instanceof LivingEntity entity)) return;
        for (int[] entry : rolledEffects(stack)) {
            int idx = entry[0], tier = entry[1];
            if (idx < 0 || idx >= UtilityRelicPool.POOL.size()) continue;
            // Effects run in stored order; the tier is passed on as stored.
            UtilityRelicPool.POOL.get(idx).onEquip(entity, tier);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof LivingEntity entity)) return;
        // Resets every pool effect, not only those this stack rolled, so values those other
        // effects write are set back too.
        for (UtilityRelicEffect effect : UtilityRelicPool.POOL) effect.onUnequip(entity);
    }
}
