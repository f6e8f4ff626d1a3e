// Stand-in for Minecraft's FishingHook: only its reeling in with a fish on the line (the start's fish line).
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/** A player's cast hook with a fish biting. */
public class FishingHook {
    private final Player player;

    public FishingHook(Player player) {
        this.player = player;
    }

    /**
     * Reels the hook in: the catch (a cod) goes through ItemFishedEvent (cancelled = nothing is landed), then to
     * the player (dropped at their feet when the inventory is full), and the rod wears by one. Returns the catch.
     */
    public List<ItemStack> retrieve(ItemStack rod) {
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Items.COD)));
        if (NeoForge.EVENT_BUS.post(new ItemFishedEvent(player, drops)).isCanceled()) return List.of();
        for (ItemStack drop : drops) if (!player.addItem(drop.copy())) player.drop(drop.copy(), false);
        rod.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        return drops;
    }
}
