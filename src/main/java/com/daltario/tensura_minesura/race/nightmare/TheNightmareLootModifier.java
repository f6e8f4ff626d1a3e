/*
 * Adds loot through a global loot modifier: each time a loot table that passes its conditions
 * rolls, it may append one The Nightmare item to the generated drops. The chance is read from
 * NightmareRacesConfig on every roll, so config edits apply to the next roll.
 */
package com.daltario.tensura_minesura.race.nightmare;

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
 * Datapack-driven GLM: injects {@code the_nightmare} into loot tables per config chance.
 */
public class TheNightmareLootModifier extends LootModifier {

    /**
     * The codec carries only the base loot conditions, so the datapack entry has no extra fields
     * for this modifier.
     */
    public static final MapCodec<TheNightmareLootModifier> CODEC = RecordCodecBuilder.mapCodec(
            inst -> codecStart(inst).apply(inst, TheNightmareLootModifier::new));

    public TheNightmareLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // nextFloat returns a value in [0, 1), so a chance of 0 never adds the item and 1 always
        // does; with 0.05 about one roll in twenty gains one item, and the existing loot is kept
        // either way.
        if (context.getRandom().nextFloat() < NightmareRacesConfig.NIGHTMARE_ITEM_DROP_CHANCE.get().floatValue()) {
            generatedLoot.add(new ItemStack((ItemLike) ModContent.THE_NIGHTMARE.get(), 1));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
