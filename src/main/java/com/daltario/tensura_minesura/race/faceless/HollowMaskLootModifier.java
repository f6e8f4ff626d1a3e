/*
 * A global loot modifier that adds one Hollow Mask to a generated drop with the configured
 * probability. Which loot tables it applies to depends only on the conditions the codec reads.
 */
package com.daltario.tensura_minesura.race.faceless;

import com.daltario.tensura_minesura.ModContent;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public class HollowMaskLootModifier extends LootModifier {
    /**
     * The codec reads only the base conditions. There are no extra fields.
     */
    public static final MapCodec<HollowMaskLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            codecStart(inst).apply(inst, HollowMaskLootModifier::new));

    public HollowMaskLootModifier(net.minecraft.world.level.storage.loot.predicates.LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // nextFloat is in [0, 1), so a chance of 0 never drops and 1 always does. The default
        // 0.008 gives about 8 drops per 1000 applicable rolls.
        if (context.getRandom().nextFloat() < FacelessRacesConfig.HOLLOW_MASK_DROP_CHANCE.get().floatValue()) {
            generatedLoot.add(new ItemStack(ModContent.HOLLOW_MASK.get(), 1));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
