// Stand-in for Minecraft's SimpleContainer: only what Tensura Minesura calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of slots in a list; listeners are told of every change. */
public class SimpleContainer implements Container {
    private final int size;
    private final List<ItemStack> items = new ArrayList<>();
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        this.size = size;
        for (int i = 0; i < size; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        for (ItemStack s : stacks) {
            items.add(s == null ? ItemStack.EMPTY : s);
        }
    }

    public void addListener(ContainerListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public int getContainerSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : items) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack out = stack.split(amount);
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    /** Puts the stack into matching then empty slots; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, rest)) {
                int move = Math.min(rest.getCount(), getMaxStackSize(here) - here.getCount());
                if (move > 0) {
                    here.grow(move);
                    rest.shrink(move);
                }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int move = Math.min(rest.getCount(), getMaxStackSize(rest));
                items.set(i, rest.split(move));
            }
        }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    @Override
    public void setChanged() {
        if (listeners != null) {
            for (ContainerListener l : new ArrayList<>(listeners)) {
                l.containerChanged(this);
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < size; i++) {
            items.set(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    /**
     * Clears the slots without calling setChanged, so listeners hear nothing, whereas Minecraft's
     * SimpleContainer clears through clearContent, which notifies them.
     */
    public List<ItemStack> removeAllItems() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!items.get(i).isEmpty()) {
                out.add(items.get(i));
            }
            items.set(i, ItemStack.EMPTY);
        }
        return out;
    }

    /** Each non-empty slot as a saved stack with its "Slot" number. */
    public ListTag createTag(HolderLookup.Provider registries) {
        // Writes a "Slot" byte into each stack's tag, which Minecraft's SimpleContainer does not:
        // its list holds only the bare saved stacks.
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty()) {
                CompoundTag t = (CompoundTag) s.save(registries);
                t.putByte("Slot", (byte) i);
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Puts each stack back in its saved slot (the list index when "Slot" is absent) and calls no
     * setChanged; Minecraft's version instead clears the container and feeds each parsed stack to
     * addItem, packing them from the first slot.
     */
    public void fromTag(ListTag list, HolderLookup.Provider registries) {
        for (int i = 0; i < size; i++) {
            items.set(i, ItemStack.EMPTY);
        }
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.contains("Slot", Tag.TAG_BYTE) ? t.getByte("Slot") & 255 : i;
            if (slot < size) {
                items.set(slot, ItemStack.parseOptional(registries, t));
            }
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
