// Stand-in for Minecraft's AbstractContainerMenu: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A menu: its slots, data slots and the stack carried on the cursor. Clicks move stacks between
 * slots and the cursor as in the game (pick up / place / swap, shift-click through quickMoveStack).
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** Sets data slot id (counted across every added ContainerData), as a screen receiving it would. */
    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** The client's copy of this menu (in this process), kept in step by broadcastChanges. */
    private AbstractContainerMenu mirror;

    public void setMirror(AbstractContainerMenu clientMenu) {
        this.mirror = clientMenu;
    }

    /** Sends the slots and data slots to the client's copy of the menu. */
    public void broadcastChanges() {
        if (mirror == null) return;
        for (int i = 0; i < Math.min(slots.size(), mirror.slots.size()); i++) {
            mirror.slots.get(i).set(slots.get(i).getItem().copy());
        }
        int id = 0;
        for (ContainerData data : dataSlots) {
            for (int i = 0; i < data.getCount(); i++) mirror.setData(id++, data.get(i));
        }
    }

    public void broadcastFullState() {
    }

    public boolean stillValid(Player player) {
        return true;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** Shift-click on slot index; returns what moved (EMPTY = nothing). Nothing moves by default. */
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** A menu button (id) pressed on the screen; false = not handled. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** The menu closes: a stack left on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives the player back every stack of the container (a closed menu's inputs). */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.removeItemNoUpdate(i);
            if (!s.isEmpty()) {
                player.getInventory().placeItemBackInInventory(s);
            }
        }
    }

    /** A click on slot slotId (-999 = outside) with mouse button (0 left, 1 right). */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size()) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        if (clickType != ClickType.PICKUP) {
            return;
        }
        if (slotId == -999) {
            if (!carried.isEmpty()) {
                if (button == 0) {
                    player.drop(carried, true);
                    carried = ItemStack.EMPTY;
                } else {
                    player.drop(carried.split(1), true);
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                int n = button == 0 ? carried.getCount() : 1;
                carried = slot.safeInsert(carried, n);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int n = button == 0 ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, n);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = inSlot;
                    slot.setByPlayer(carried);
                    carried = taken;
                    slot.onTake(player, taken);
                }
            }
        }
        slot.setChanged();
    }

    /**
     * Moves the stack into slots [start, end) (from the end when reverse): first onto matching
     * stacks, then into empty slots. True when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int total = here.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
