/*
 * Defines an edible cell that does not change the player's race itself. Instead it records a
 * pending offer for tensura_minesura:chimera_larva through RaceOffer and sends accept and reject
 * buttons. use starts a 40-tick eat, and finishUsingItem on the server posts the offer, messages,
 * sound and particles before one item is consumed.
 */
package com.daltario.tensura_minesura.race.chimera;

import com.daltario.tensura_minesura.core.RaceOffer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ChimericCellItem extends Item {

    public ChimericCellItem(Properties props) { super(props); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A knot of living flesh that refuses to hold one shape.")
                .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Swallow it, and your body becomes yours to sculpt.")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC));
        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 40; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            // The race is not changed in this method; the warning sent below describes what
            // accepting the stored offer leads to.
            RaceOffer.setPending(sp, "tensura_minesura:chimera_larva");
            sp.sendSystemMessage(Component.literal("§2[Writhing Flesh] §a..."));
            sp.sendSystemMessage(Component.literal("§2The cell sinks in and your flesh begins to crawl. §7\"Shape me. Shape yourself.\""));
            sp.sendSystemMessage(Component.literal("§7Accept, and you become a §2Larval Chimera§7 — able to reshape your own body. Reject, and stay as you are."));
            sp.sendSystemMessage(Component.literal("§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            // The accept label and its description come first, followed by the reject pair.
            RaceOffer.sendButtons(sp,
                "§2§l[ Accept ]", "§2Become a Larval Chimera",
                "§c§l[ Reject ]", "§cKeep your current body");
            level.playSound(null, sp.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2f, 0.7f);
            // The cast supplies the ServerLevel that sendParticles needs: 25 slime particles
            // appear one block above the feet, spread 0.5 horizontally and 0.6 vertically, with
            // speed 0.02.
            if (level instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.ITEM_SLIME,
                    sp.getX(), sp.getY() + 1, sp.getZ(), 25, 0.5, 0.6, 0.5, 0.02);
        }
        // The cell is used up as soon as eating completes, before the player accepts or rejects;
        // users with infinite materials keep it.
        if (!user.hasInfiniteMaterials()) stack.shrink(1);
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
