/*
 * Item whose right-click marks the player as a Merchant through Merchant.set. Players without
 * infinite materials also use up one license. All changes happen on the server, while the client
 * side just reports success, and the tooltip is two fixed lines.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Merchant License: right-clicking it registers the player as a Merchant and consumes it
 * (unless the player has infinite materials). Already registered players keep the license.
 */
public class MerchantLicenseItem extends Item {

    public MerchantLicenseItem(Properties props) { super(props); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click to register as a Merchant.").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Grants the right to run a Trade Stall and take commissions.").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client, or for a non-server player, this returns success and changes nothing.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        // A player who is already registered gets a message and a fail result, and the license
        // stays in hand.
        if (Merchant.isMerchant(sp)) {
            sp.sendSystemMessage(Component.literal("§6[Merchant Guild] §7You are already a registered Merchant."));
            return InteractionResultHolder.fail(stack);
        }
        Merchant.set(sp, true);
        // Players with infinite materials, such as in creative mode, keep the stack.
        if (!sp.hasInfiniteMaterials()) stack.shrink(1);
        // Passing null as the player plays the sound to everyone nearby, including this player.
        level.playSound(null, sp.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0f, 1.0f);
        sp.sendSystemMessage(Component.literal(
                "§6[Merchant Guild] §fYou are now a registered §6Merchant§f. Place a Trade Stall to begin."));
        // consume marks the use as handled on the server after the flag is set.
        return InteractionResultHolder.consume(stack);
    }
}
