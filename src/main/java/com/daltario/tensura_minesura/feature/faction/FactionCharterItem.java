/*
 * An item with a fixed gold tooltip line whose use, on the server only, passes the player to
 * FactionHandler.open; it returns success on both sides and never uses up the stack.
 */
package com.daltario.tensura_minesura.feature.faction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The Faction Charter: right-clicking it opens the faction screen (your faction, or the browser). */
public class FactionCharterItem extends Item {

    public FactionCharterItem(Properties props) { super(props); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click to open your faction.").withStyle(ChatFormatting.GOLD));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client side only returns success. The screen is opened from the server, which is the
        // only side that can see a ServerPlayer.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            FactionHandler.open(sp);
        }
        return InteractionResultHolder.success(stack);
    }
}
