/*
 * A 54-slot SimpleContainer whose stack cap is read from the owning faction's level on every
 * query, so a level change takes effect without rebuilding the container. save writes each
 * non-empty slot as its index, its count and a one-item copy of the stack. load clears the
 * container, then restores those entries.
 */
package com.daltario.tensura_minesura.feature.faction;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * One 54-slot tab of a faction's vault. Its stack cap follows the owning faction's level
 * ({@link FactionLevels#vaultMaxStack}); counts are saved apart, since they may pass a normal stack.
 */
public class VaultContainer extends SimpleContainer {

    public static final int SIZE = 9 * 6;

    private final Faction owner;

    public VaultContainer(Faction owner) {
        super(SIZE);
        this.owner = owner;
    }

    @Override
    public int getMaxStackSize() {
        // The cap comes from owner.level at call time, not from a cached value.
        return FactionLevels.vaultMaxStack(owner.level);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The stack's own item limit is ignored, so every item in the vault gets the same faction
        // cap.
        return getMaxStackSize();
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        ListTag items = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag e = new CompoundTag();
            e.putInt("Slot", i);
            e.putInt("Count", s.getCount());
            // The stack is saved as a copy with count 1. The real count is stored in the separate
            // "Count" entry and restored from there.
            e.put("Item", s.copyWithCount(1).save(provider));
            items.add(e);
        }
        t.put("Items", items);
        return t;
    }

    public void load(CompoundTag t, HolderLookup.Provider provider) {
        // Clearing first means a slot missing from the tag ends up empty instead of keeping
        // earlier contents.
        clearContent();
        ListTag items = t.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag e = items.getCompound(i);
            int slot = e.getInt("Slot");
            // Indices outside 0..53 are skipped; for example, Slot 60 is ignored.
            if (slot < 0 || slot >= getContainerSize()) continue;
            ItemStack s = ItemStack.parseOptional(provider, e.getCompound("Item"));
            // parseOptional returns an empty stack for an item it can't read, so that slot stays
            // empty. Otherwise the saved count replaces the single item.
            if (!s.isEmpty()) setItem(slot, s.copyWithCount(e.getInt("Count")));
        }
    }
}
