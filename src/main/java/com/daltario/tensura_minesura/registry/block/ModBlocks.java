/*
 * A deferred block register for the mod, holding one block. Its entries are created only after
 * init hands the register to the mod event bus.
 */
package com.daltario.tensura_minesura.registry.block;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "tensura_minesura");

    /**
     * Strength -1 makes the block unbreakable. It has no collision, hides no neighbouring faces,
     * drops nothing and always emits light level 12.
     */
    public static final Supplier<Block> HOLY_CHAIN = BLOCKS.register("holy_chain", () ->
            new Block(BlockBehaviour.Properties.of()
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F)
                    .lightLevel(state -> 12))
    );

    public static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
