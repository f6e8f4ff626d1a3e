// Stand-in for Minecraft's AttributeModifier: only what Tensura Minesura calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public boolean is(ResourceLocation otherId) {
        return this.id.equals(otherId);
    }

    public static enum Operation {
        ADD_VALUE(0),
        ADD_MULTIPLIED_BASE(1),
        ADD_MULTIPLIED_TOTAL(2);

        private final int id;

        Operation(int id) {
            this.id = id;
        }

        public int id() {
            return this.id;
        }
    }
}
