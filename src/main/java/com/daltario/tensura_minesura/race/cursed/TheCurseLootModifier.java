/*
 * Global loot modifier with no fields beyond its conditions: each time those pass for a roll, it
 * adds one The Curse with a 0.8% chance and otherwise leaves the loot untouched.
 */
package com.daltario.tensura_minesura.race.cursed;

import com.daltario.tensura_minesura.ModContent;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds The Curse as an occasional loot drop (~0.8% chance).
 */
public class TheCurseLootModifier extends LootModifier {
    public static final MapCodec<TheCurseLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).apply(inst, TheCurseLootModifier::new));

    public TheCurseLootModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // nextFloat is uniform in [0, 1), so the test passes for 0.008 of rolls; 1,000 qualifying
        // rolls average 8 apples.
        if (context.getRandom().nextFloat() < 0.008f) {
            generatedLoot.add(new ItemStack(ModContent.THE_CURSE.get(), 1));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
