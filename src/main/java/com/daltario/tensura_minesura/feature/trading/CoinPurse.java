/*
 * Treats the coin items in a player's inventory as one balance in bronze units, valuing each stack
 * with GoblinGreed.coinValue. pay works by giving change: it removes every coin stack, then hands
 * back the difference through give. give uses toCoinStacks to split an amount into the fewest
 * coins, and sends them through PendingDelivery so overflow is queued. drop spawns the same stacks
 * in the world instead.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.daltario.tensura_minesura.ability.skill.intrinsic.goblingreed.GoblinGreed;

import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Counts, takes and hands out the physical coins (valued by {@link GoblinGreed}) a player carries. */
public final class CoinPurse {
    private CoinPurse() {}
    /**
     * Listed largest first so that toCoinStacks uses as few coins as possible.
     */
    private static final long[] VALUES = {1_000_000, 10_000, 100, 1};

    /**
     * Any value not matched above, including 1, maps to bronze.
     */
    private static net.minecraft.world.item.Item coin(long value) {
        if (value == 1_000_000) return TensuraMaterialItems.STELLAR_GOLD_COIN.get();
        if (value == 10_000) return TensuraMaterialItems.GOLD_COIN.get();
        if (value == 100) return TensuraMaterialItems.SILVER_COIN.get();
        return TensuraMaterialItems.BRONZE_COIN.get();
    }

    public static long physicalValue(ServerPlayer sp) {
        long total = 0;
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            long cv = GoblinGreed.coinValue(st.getItem());
            // Items with a coin value of zero or less add nothing; 64 coins worth 100 each add
            // 6,400.
            if (cv > 0) total += cv * st.getCount();
        }
        return total;
    }

    public static boolean canAfford(ServerPlayer sp, long amount) { return physicalValue(sp) >= amount; }

    public static boolean pay(ServerPlayer sp, long amount) {
        if (amount <= 0) return true;
        long total = physicalValue(sp);
        // If the player cannot cover the amount, nothing is removed.
        if (total < amount) return false;
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            // This clears every coin stack, not just enough to cover the amount; the change comes
            // back on the next line.
            if (GoblinGreed.coinValue(st.getItem()) > 0) inv.setItem(i, ItemStack.EMPTY);
        }
        // Example: holding one 10,000 coin and paying 250 clears it and gives back 9,750 as 97
        // silver and 50 bronze.
        give(sp, total - amount);
        return true;
    }

    public static void drop(Level level, BlockPos pos, long amount) {
        for (ItemStack s : toCoinStacks(amount)) Block.popResource(level, pos, s);
    }

    public static void give(ServerPlayer sp, long amount) {
        for (ItemStack s : toCoinStacks(amount)) PendingDelivery.give(sp, s);
    }

    public static List<ItemStack> toCoinStacks(long amount) {
        List<ItemStack> out = new ArrayList<>();
        for (long value : VALUES) {
            if (amount >= value) {
                long count = amount / value;
                amount -= count * value;
                net.minecraft.world.item.Item c = coin(value);
                while (count > 0) {
                    // Splits counts into stacks of at most 64, so 150 bronze gives stacks of 64,
                    // 64 and 22.
                    int give = (int) Math.min(64, count);
                    count -= give;
                    out.add(new ItemStack(c, give));
                }
            }
        }
        return out;
    }
}
