/*
 * Defines a wearable Curios relic item whose rolled effects are stored in the stack's custom data
 * component. A stack without custom data counts as unidentified. Holding use on it for the
 * identify duration rolls, on the server only, up to three utility effects from different
 * categories plus up to two legendary ones, and stores them as pool indices. Tooltips and equip
 * hooks read those indices back and look them up in UtilityRelicPool and LegendaryRelicPool, so
 * saved stacks depend on the order of those pools.
 */
package com.daltario.tensura_minesura.feature.relic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class UtilityRelicItem extends Item implements ICurioItem {
    /**
     * The root compound holds a list under this key, and each entry in it keeps a pool index under
     * TAG_IDX and a tier under TAG_TIER.
     */
    private static final String TAG_EFFECTS = "RolledEffects";
    private static final String TAG_IDX = "idx";
    private static final String TAG_TIER = "tier";
    private static final String TAG_LEGENDARY = "LegendaryEffects";
    /**
     * Number of independent legendary attempts; duplicates are dropped, so a stack ends up with
     * zero, one or two legendaries.
     */
    private static final int LEGENDARY_SLOTS = 2;
    /**
     * Sixty ticks is three seconds at the normal twenty ticks per second.
     */
    private static final int IDENTIFY_DURATION_TICKS = 60;

    public UtilityRelicItem(Item.Properties props) {
        // The item rarity is always forced to epic, overriding any rarity set on the passed
        // properties.
        super(props.rarity(RelicRarity.EPIC.vanillaRarity()));
    }

    /**
     * The returned stack is already identified, because rolling writes custom data.
     */
    public ItemStack generate(Random random) {
        ItemStack stack = new ItemStack(this);
        rollOnto(stack, random);
        return stack;
    }

    private void rollOnto(ItemStack stack, Random random) {
        List<UtilityRelicEffect> pool = UtilityRelicPool.POOL;
        List<UtilityRelicEffect.Category> categories = new ArrayList<>(EnumSet.allOf(UtilityRelicEffect.Category.class));
        // Shuffling and then taking the first count entries gives distinct categories in random
        // order. With five categories, maxCount is 3 and nextInt(3) yields 0 to 2, so count is 1
        // to 3.
        Collections.shuffle(categories, random);
        int maxCount = Math.min(3, categories.size());
        int count = 1 + random.nextInt(maxCount);
        List<int[]> rolled = new ArrayList<>();
        for (int c = 0; c < count; c++) {
            UtilityRelicEffect.Category category = categories.get(c);
            List<Integer> candidates = new ArrayList<>();
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i).category == category) {
                    candidates.add(i);
                }
            }
            // A category with no pool entries adds nothing, so the stack can end up with fewer
            // effects than count, or with none.
            if (candidates.isEmpty()) {
                continue;
            }
            int idx = candidates.get(random.nextInt(candidates.size()));
            // Each entry stores a pool index, not an effect object, so it can be saved as plain
            // integers.
            rolled.add(new int[]{idx, rollTier(random)});
        }

        List<Integer> legendaries = new ArrayList<>();
        // The loop is skipped entirely when the legendary pool is empty, which also keeps nextInt
        // away from a zero bound.
        for (int i = 0; i < LEGENDARY_SLOTS && !LegendaryRelicPool.POOL.isEmpty(); i++) {
            // Each attempt succeeds when the float falls below the configured chance. A chance of
            // 0.1 gives each attempt a ten percent success rate.
            if (random.nextFloat() >= RelicRarityConfig.LEGENDARY_CHANCE.get()) {
                continue;
            }
            int legIdx = random.nextInt(LegendaryRelicPool.POOL.size());
            // A repeated index is dropped rather than rerolled, so the same legendary never
            // appears twice.
            if (!legendaries.contains(legIdx)) {
                legendaries.add(legIdx);
            }
        }
        applyEffects(stack, rolled, legendaries);
    }

    /**
     * Entries are written as given, without checks; indices outside the pools later show as "???"
     * and are skipped on equip.
     */
    public ItemStack withEffects(List<int[]> effects, List<Integer> legendaries) {
        ItemStack stack = new ItemStack(this);
        applyEffects(stack, effects, legendaries);
        return stack;
    }

    /**
     * Replaces the whole custom data of the stack, so any earlier rolls are discarded. Each int[]
     * must hold at least an index and a tier.
     */
    private static void applyEffects(ItemStack stack, List<int[]> effects, List<Integer> legendaries) {
        ListTag list = new ListTag();
        for (int[] entry : effects) {
            CompoundTag tag = new CompoundTag();
            tag.putInt(TAG_IDX, entry[0]);
            tag.putInt(TAG_TIER, entry[1]);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put(TAG_EFFECTS, list);
        root.putIntArray(TAG_LEGENDARY, legendaries);
        // Setting this component marks the stack identified, even when both lists are empty.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    // Tier 0 = common, 1 = rare, 2 = epic
    private static int rollTier(Random random) {
        // Cumulative thresholds give a 55% chance of tier 0, 32% of tier 1 and 13% of tier 2. For
        // example, a roll of 0.6 returns 1.
        float roll = random.nextFloat();
        if (roll < 0.55f) {
            return 0;
        }
        if (roll < 0.87f) {
            return 1;
        }
        return 2;
    }

    public static boolean isIdentified(ItemStack stack) {
        // Any custom data on the stack counts as identified, whatever keys it holds.
        return stack.has(DataComponents.CUSTOM_DATA);
    }

    public List<int[]> rolledEffects(ItemStack stack) {
        List<int[]> result = new ArrayList<>();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return result;
        }
        // Works on a copy of the tag, so reading never changes the stack.
        CompoundTag root = data.copyTag();
        if (!root.contains(TAG_EFFECTS)) {
            return result;
        }
        // 10 is the NBT compound type id, so only compound entries are returned.
        ListTag list = root.getList(TAG_EFFECTS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            result.add(new int[]{entry.getInt(TAG_IDX), entry.getInt(TAG_TIER)});
        }
        return result;
    }

    public List<Integer> legendaryIndices(ItemStack stack) {
        List<Integer> result = new ArrayList<>();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return result;
        }
        CompoundTag root = data.copyTag();
        if (!root.contains(TAG_LEGENDARY)) {
            return result;
        }
        for (int idx : root.getIntArray(TAG_LEGENDARY)) {
            result.add(idx);
        }
        return result;
    }

    public Component describeEffect(int idx, int tier) {
        if (idx >= 0 && idx < UtilityRelicPool.POOL.size()) {
            UtilityRelicEffect effect = UtilityRelicPool.POOL.get(idx);
            // Any tier other than 0 or 1 is labelled epic, but tooltipLine still receives the raw
            // tier value.
            RelicRarity rarity = tier == 0 ? RelicRarity.COMMON : (tier == 1 ? RelicRarity.RARE : RelicRarity.EPIC);
            return Component.literal("[" + rarity.displayName() + "] ").withStyle(rarity.color()).append(effect.tooltipLine(tier).copy().withStyle(ChatFormatting.WHITE));
        }
        return Component.literal("???");
    }

    public Component describeLegendary(int idx) {
        if (idx >= 0 && idx < LegendaryRelicPool.POOL.size()) {
            SpecialRelicEffect effect = LegendaryRelicPool.POOL.get(idx);
            return Component.literal("[" + RelicRarity.LEGENDARY.displayName() + "] ").withStyle(RelicRarity.LEGENDARY.color()).append(effect.tooltipLine().copy().withStyle(ChatFormatting.WHITE));
        }
        return Component.literal("???");
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Primordial Relic").withStyle(new ChatFormatting[]{ChatFormatting.GOLD, ChatFormatting.ITALIC}));
        if (!isIdentified(stack)) {
            tooltip.add(Component.literal("A relic humming with dormant power.").withStyle(new ChatFormatting[]{ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC}));
            tooltip.add(Component.literal("Hold Right Click to identify it.").withStyle(ChatFormatting.YELLOW));
            return;
        }
        // Legendary lines come first, in stored order, and are followed by the utility effects.
        for (Integer integer : legendaryIndices(stack)) {
            int legIdx = integer;
            tooltip.add(describeLegendary(legIdx));
        }
        List<int[]> sorted = new ArrayList<>(rolledEffects(stack));
        // Utility effects are sorted by category order; an index outside the pool sorts last
        // through Integer.MAX_VALUE.
        sorted.sort(Comparator.comparingInt(e -> {
            int idx = e[0];
            if (idx >= 0 && idx < UtilityRelicPool.POOL.size()) {
                return UtilityRelicPool.POOL.get(idx).category.ordinal();
            }
            return Integer.MAX_VALUE;
        }));
        for (int[] entry : sorted) {
            tooltip.add(describeEffect(entry[0], entry[1]));
        }
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        // The bow draw pose is shown while the player holds use to identify.
        return UseAnim.BOW;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A duration of zero for identified stacks goes together with use passing on them.
        return isIdentified(stack) ? 0 : IDENTIFY_DURATION_TICKS;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isIdentified(stack)) {
            return InteractionResultHolder.pass(stack);
        }
        // Starting to use the item makes the game call finishUsingItem once the use duration has
        // passed.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (isIdentified(stack)) {
            return stack;
        }
        // Only the server rolls, so the client never writes its own, different values onto the
        // stack.
        if (!level.isClientSide()) {
            // The stack is changed in place, and that same stack is returned as the result of use.
            rollOnto(stack, new Random());
            // A null player argument lets every nearby player hear the sound, the user included.
            user.level().playSound(null, user.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.8F);
            if (level instanceof ServerLevel serverLevel) {
                // Spawns 25 particles about one block above the user's feet, spread 0.4, 0.5 and
                // 0.4 on the three axes.
                serverLevel.sendParticles(ParticleTypes.END_ROD, user.getX(), user.getY() + 1.0, user.getZ(), 25, 0.4, 0.5, 0.4, 0.05);
            }
            if (user instanceof Player player) {
                player.displayClientMessage(Component.literal("\u00a76[Relic] \u00a77The dormant power within stirs and reveals itself..."), false);
            }
        }
        return stack;
    }

    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Wearers that are not living entities get no effects.
        if (!(slotContext.entity() instanceof LivingEntity entity)) {
            return;
        }
        for (int[] entry : rolledEffects(stack)) {
            int idx = entry[0];
            int tier = entry[1];
            // Indices that no longer fit the pool are skipped silently instead of failing the
            // equip.
            if (idx < 0 || idx >= UtilityRelicPool.POOL.size()) continue;
            UtilityRelicPool.POOL.get(idx).onEquip(entity, tier);
        }
        for (Integer integer : legendaryIndices(stack)) {
            int legIdx = integer;
            if (legIdx < 0 || legIdx >= LegendaryRelicPool.POOL.size()) continue;
            // Legendary effects take no tier, unlike utility effects.
            LegendaryRelicPool.POOL.get(legIdx).onEquip(entity);
        }
    }

    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Unequipping a stack from a non-living wearer leaves any applied effects in place.
        if (!(slotContext.entity() instanceof LivingEntity entity)) {
            return;
        }
        // Clears every effect in both pools, not only the ones rolled on this stack
        for (UtilityRelicEffect effect : UtilityRelicPool.POOL) {
            effect.onUnequip(entity);
        }
        for (SpecialRelicEffect effect : LegendaryRelicPool.POOL) {
            effect.onUnequip(entity);
        }
    }
}
