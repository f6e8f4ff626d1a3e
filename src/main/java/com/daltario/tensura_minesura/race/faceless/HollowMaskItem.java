/*
 * A consumable mask that plays an eating animation for 40 ticks. When the use finishes on the
 * server, it records a pending Hollow Mimic race offer for the player through RaceOffer. It then
 * sends the offer text and the accept and reject buttons, and plays a sound and particles. The
 * stack shrinks on both sides unless the user has infinite materials.
 */
package com.daltario.tensura_minesura.race.faceless;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A blank mask. Consuming it offers the Hollow Mimic race through the
 * shared RaceOffer accept/reject prompt.
 */
public class HollowMaskItem extends Item {
    public HollowMaskItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A blank mask with no face beneath it.")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Wear it, and you will never need one of your own again.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // The shared race-change tooltip from RaceOffer is added after the item's own flavor
        // lines.
        tooltip.add(com.daltario.tensura_minesura.core.RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The mask must be held for 40 ticks before finishUsingItem runs. Letting go earlier
        // consumes nothing.
        return 40;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // use only starts the hold and returns consume, so the offer is made in finishUsingItem,
        // not here.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // The offer, messages and effects happen only on the server and only for players.
        if (!level.isClientSide() && user instanceof ServerPlayer player) {
            // This stores the offer under the race id "tensura_minesura:hollow_mimic". The choice
            // is made later through the buttons sent below.
            com.daltario.tensura_minesura.core.RaceOffer.setPending(player, "tensura_minesura:hollow_mimic");
            // The § sequences are Minecraft's legacy formatting codes inside literal text.
            player.sendSystemMessage(Component.literal("§8[The Mask Settles] §5..."));
            player.sendSystemMessage(Component.literal("§5The mask presses to your face. §8\"Give up your face, and wear a thousand others.\""));
            player.sendSystemMessage(Component.literal("§7Accept, and you become a §5Hollow Mimic§7 — fragile, but a master of ambush and disguise. Reject, and keep your face."));
            player.sendSystemMessage(Component.literal("§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            com.daltario.tensura_minesura.core.RaceOffer.sendButtons(player,
                    "§5§l[ Accept ]", "§5Become a Hollow Mimic",
                    "§c§l[ Reject ]", "§cKeep your own face");
            // Passing null as the player lets everyone nearby hear the sound, the user included.
            // The 0.6 pitch lowers it.
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_AMBIENT,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.6F);
            if (level instanceof ServerLevel serverLevel) {
                // This spawns 30 ink particles around chest height, spread by 0.5, 0.6 and 0.5
                // blocks, with speed 0.03.
                serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                        player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.5D, 0.6D, 0.5D, 0.03D);
            }
        }
        // This runs on both sides and outside the player check, so any living user consumes a mask
        // unless it has infinite materials.
        if (!user.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        // A used-up stack is swapped for ItemStack.EMPTY.
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
