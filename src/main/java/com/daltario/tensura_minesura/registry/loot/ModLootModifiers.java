/*
 * Registers AddItemModifier's codec as the global loot modifier serializer
 * "tensura_minesura:add_item", so loot modifier data naming that type can be decoded. init must
 * attach the register to the mod event bus, or the entry never exists.
 */
package com.daltario.tensura_minesura.registry.loot;

import com.daltario.tensura_minesura.loot.AddItemModifier;
import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModLootModifiers
{
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "tensura_minesura");

    /**
     * The supplier returns the existing codec instance, so every lookup of this entry yields that
     * same codec.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AddItemModifier>> ADD_ITEM =
            LOOT_MODIFIERS.register("add_item", () -> AddItemModifier.CODEC);

    public static void init(IEventBus modEventBus) {
        LOOT_MODIFIERS.register(modEventBus);
    }
}
