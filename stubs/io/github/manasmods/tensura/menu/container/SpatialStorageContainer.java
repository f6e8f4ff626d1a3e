// Stand-in for Tensura Reincarnated's SpatialStorageContainer: only what Tensura Minesura calls.
package io.github.manasmods.tensura.menu.container;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A skill's storage space: size slots holding up to maxStackSize items each (even past an item's own limit). */
public class SpatialStorageContainer extends SimpleContainer {
    private final int maxStackSize;

    public SpatialStorageContainer(int size, int maxStackSize) {
        super(size);
        this.maxStackSize = maxStackSize;
    }

    @Override
    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }
}
