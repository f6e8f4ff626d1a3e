// Stand-in for Minecraft's ItemParticleOption: a particle type plus an item stack.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.type = type;
        // Empty stacks are accepted; Minecraft throws.
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public ParticleType<ItemParticleOption> getType() {
        return type;
    }
}
