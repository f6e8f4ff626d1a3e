package com.daltario.tensura_minesura.feature.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Item delivery: fills the player's inventory first; overflow is queued to
 * their persistent data and redelivered via {@link #tick} as space frees up. */
public final class PendingDelivery {
    private PendingDelivery() {}

    private static final String PD_QUEUE = "MjsPendingDelivery";

    /** Adds {@code stack} to the player's inventory; whatever doesn't fit is queued. */
    public static void give(ServerPlayer sp, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Works on a copy, so the caller's stack is never shrunk.
        ItemStack remainder = stack.copy();
        sp.getInventory().add(remainder); // mutates remainder by the amount placed
        if (!remainder.isEmpty()) queue(sp, remainder);
    }

    private static void queue(ServerPlayer sp, ItemStack stack) {
        CompoundTag pd = sp.getPersistentData();
        ListTag list = pd.getList(PD_QUEUE, 10);
        // Each overflow is appended as its own entry, so repeated overflows of the same item are
        // not merged.
        list.add(stack.save(sp.registryAccess()));
        pd.put(PD_QUEUE, list);
        sp.displayClientMessage(Component.literal("§7Your inventory was full — §f"
                + stack.getHoverName().getString() + " §7is queued and will arrive once you have space."), true);
    }

    /** Tries to redeliver every queued stack; what still doesn't fit stays queued. */
    public static void tick(ServerPlayer sp) {
        CompoundTag pd = sp.getPersistentData();
        // Returns early when there is no queue or it is empty, before any list is rebuilt.
        if (!pd.contains(PD_QUEUE)) return;
        ListTag list = pd.getList(PD_QUEUE, 10);
        if (list.isEmpty()) return;
        ListTag remaining = new ListTag();
        boolean delivered = false;
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(sp.registryAccess(), list.getCompound(i));
            // Entries that parse as empty are dropped when the list is rewritten.
            if (stack.isEmpty()) continue;
            sp.getInventory().add(stack); // shrinks `stack` to whatever fit
            // A partly delivered stack is saved again at its reduced count.
            if (stack.isEmpty()) delivered = true;
            else remaining.add(stack.save(sp.registryAccess()));
        }
        // The queue is always replaced by the leftovers, even when nothing fitted.
        pd.put(PD_QUEUE, remaining);
        // The message appears only when at least one queued stack fully arrived; partial
        // deliveries are silent.
        if (delivered) sp.displayClientMessage(Component.literal(
                "§a[Trading] §7A queued item was delivered to your inventory."), true);
    }
}
