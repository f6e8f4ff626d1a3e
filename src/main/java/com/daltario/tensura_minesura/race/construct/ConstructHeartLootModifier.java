/*
 * A global loot modifier that, once the loot table has rolled and the modifier's conditions pass,
 * may append one Construct Heart to the generated items. The codec carries only the condition
 * list, so the chance is fixed in code rather than set from data.
 */
package com.daltario.tensura_minesura.race.construct;

import com.daltario.tensura_minesura.ModContent;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Rare chance (~0.8%) to add a Construct Heart to the generated loot.
 */
public class ConstructHeartLootModifier extends LootModifier {
    /**
     * codecStart covers just the shared conditions, so a matching data entry holds a conditions
     * list and nothing else.
     */
    public static final MapCodec<ConstructHeartLootModifier> CODEC = RecordCodecBuilder.mapCodec((inst) ->
            codecStart(inst).apply(inst, ConstructHeartLootModifier::new));

    public ConstructHeartLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @SuppressWarnings({"deprecation", "removal"})
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // nextFloat returns a value in [0, 1), so values below 0.008 hit 0.8% of the time, about
        // one roll in 125.
        if (context.getRandom().nextFloat() < 0.008F) {
            // The heart is appended; the items already rolled stay in the list.
            generatedLoot.add(new ItemStack((ItemLike) ModContent.CONSTRUCT_HEART.get(), 1));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
