/*
 * A global loot modifier that, each time it applies, may append one Chimeric Cell to the generated
 * loot. Its conditions come from the codec and decide which loot it applies to.
 */
package com.daltario.tensura_minesura.race.chimera;

import com.daltario.tensura_minesura.ModContent;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

// Adds a Chimeric Cell to the generated loot with the configured drop chance.
public class ChimericCellLootModifier extends LootModifier {

    /**
     * codecStart decodes only the shared conditions, so the modifier has no settings of its own in
     * its data file.
     */
    public static final MapCodec<ChimericCellLootModifier> CODEC =
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst).apply(inst, ChimericCellLootModifier::new));

    public ChimericCellLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // nextFloat returns a value in [0, 1), so a chance of 0 never drops and 1.0 always drops;
        // the chance is read from the config on every roll.
        if (context.getRandom().nextFloat() < ChimeraRacesConfig.CHIMERIC_CELL_DROP_CHANCE.get().floatValue()) {
            generatedLoot.add(new ItemStack(ModContent.CHIMERIC_CELL.get(), 1));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
