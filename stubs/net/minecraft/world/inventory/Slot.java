// Stand-in for Minecraft's Slot: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a place in a container, drawn at (x, y). */
public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's number in its menu (set by addSlot). */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        setByPlayer(stack);
    }

    public void setByPlayer(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Puts as much of the stack as fits into this slot; returns the rest. */
    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack here = getItem();
        int move = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - here.getCount());
        if (move <= 0) {
            return stack;
        }
        if (here.isEmpty()) {
            setByPlayer(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(here, stack)) {
            stack.shrink(move);
            here.grow(move);
            setByPlayer(here);
        }
        return stack;
    }

    /** Takes up to count from this slot if the player may. */
    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!mayPickup(player) || !hasItem()) {
            return Optional.empty();
        }
        // Minecraft also refuses a partial take from a slot the player may not modify; this stub
        // does not check that.
        ItemStack taken = remove(Math.min(count, decrement));
        return taken.isEmpty() ? Optional.empty() : Optional.of(taken);
    }
}
