// Stand-in for Tensura Reincarnated's repeat-crafting menu: the skill's spatial storage next to the player's inventory (recipes are not modelled).
package io.github.manasmods.tensura.menu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Storage slots first (0 .. size-1), then the player's inventory; closing it saves the storage into the instance's "SpatialStorage" tag. */
public class RepeatCraftingMenu extends AbstractContainerMenu {
    public static final String STORAGE_TAG = "SpatialStorage";
    private final SpatialStorageContainer storage;
    private final ManasSkillInstance instance;

    public RepeatCraftingMenu(int containerId, Inventory playerInventory, SpatialStorageContainer storage, ManasSkillInstance instance) {
        // The menu type passed here is null, so vanilla's getType() would throw if anything asks
        // this menu for its type, while Tensura's real menu is opened through a registered menu
        // type.
        super(null, containerId);
        this.storage = storage;
        this.instance = instance;
        for (int i = 0; i < storage.getContainerSize(); i++) addSlot(new Slot(storage, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 36; i++) addSlot(new Slot(playerInventory, (i + 9) % 36, 8 + i % 9 * 18, i < 27 ? 104 + i / 9 * 18 : 162));
    }

    public SpatialStorageContainer getStorage() {
        return storage;
    }

    /** Shift-click: storage to inventory and back. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        int own = storage.getContainerSize();
        boolean moved = index < own ? moveItemStackTo(stack, own, slots.size(), true) : moveItemStackTo(stack, 0, own, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        instance.getOrCreateTag().put(STORAGE_TAG, storage.createTag(player.registryAccess()));
        instance.markDirty();
    }
}
