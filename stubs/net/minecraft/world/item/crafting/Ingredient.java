// Stand-in for Minecraft's Ingredient: only what Tensura Minesura calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Which items a recipe slot accepts. */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike i : items) {
            list.add(i.asItem());
        }
        return new Ingredient(list);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty ingredient never matches in this stub, not even an empty stack, unlike
        // Minecraft, where it matches only the empty stack.
        return stack != null && items.contains(stack.getItem());
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(items.toArray());
    }
}
