// Stand-in for Minecraft's Fluids: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(() -> Blocks.AIR));
    /**
     * Minecraft also registers flowing_water and flowing_lava as separate fluids; this stub
     * registers neither.
     */
    public static final FlowingFluid WATER = register("water", new FlowingFluid(() -> Blocks.WATER));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(() -> Blocks.LAVA));

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
