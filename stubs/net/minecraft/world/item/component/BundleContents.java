// Stand-in for Minecraft's BundleContents: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stacks held inside another stack (kept as copies). */
public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());

    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : items) {
            copy.add(s.copy());
        }
        this.items = copy;
    }

    public ItemStack getItemUnsafe(int index) {
        return items.get(index);
    }

    public Iterable<ItemStack> itemsCopy() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : items) {
            copy.add(s.copy());
        }
        return copy;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BundleContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hash is only the number of stacks, unlike Minecraft, which hashes each stack; contents
     * that are equal still hash the same.
     */
    @Override
    public int hashCode() {
        return items.size();
    }
}
