/*
 * Eating this item offers the player the Jiangshi race, and the race itself is not changed here. A
 * right-click always starts a 40-tick eating animation, and the item's effect runs only in
 * finishUsingItem once that animation completes. On the server, for a ServerPlayer, it records the
 * pending offer with RaceOffer, prints the warning text, and sends accept and decline buttons
 * through RaceOffer. It also plays a deep burp and spawns soul particles. On both sides, the stack
 * then loses one item unless the user has infinite materials.
 */
package com.daltario.tensura_minesura.race.majin;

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

/**
 * Item that, once eaten, offers the player the {@code tensura_minesura:jiangshi}
 * race through {@link RaceOffer}'s accept/decline buttons.
 */
public class CursedFleshItem extends Item {

    public CursedFleshItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The item's own lore lines come first, and the shared RaceOffer warning is appended last
        // so it always sits at the bottom of the tooltip.
        tooltip.add(Component.literal("Reeking, half-rotten meat that twitches as if still alive.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Eating it severs your humanity.")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        // Shared race-change warning.
        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // At 20 ticks per second, 40 ticks is two seconds of chewing before finishUsingItem fires.
        return 40;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // No hunger check is made here, so a full player can still eat it; the offer is deferred
        // until the use duration runs out.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // The client side and any non-player user skip the offer and effects entirely, but they
        // still reach the stack shrink below.
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            // Record the pending Jiangshi offer until the player answers it.
            RaceOffer.setPending(sp, "tensura_minesura:jiangshi");
            sp.sendSystemMessage(Component.literal("§8[The Hunger] §4..."));
            sp.sendSystemMessage(Component.literal("§4§lThe rotten flesh writhes down your throat."));
            sp.sendSystemMessage(Component.literal("§cAccept, and you become a §4§lJiangshi§r§c — undead, sun-cursed,"));
            sp.sendSystemMessage(Component.literal("§cforever hungry. Holy light will sear you like nothing else."));
            // This warning about erased skills is the same one repeated in the accept button's
            // hover text, so both should be edited together.
            sp.sendSystemMessage(Component.literal(
                    "§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            RaceOffer.sendButtons(sp,
                    "§4§l[ Devour your humanity ]",
                    "§4You will become a Jiangshi.\n§cThere is no turning back to flesh and blood.",
                    "§a§l[ Spit it out ]",
                    "§aStay human. Cast the cursed flesh away.");
            // Passing a null player broadcasts the sound to everyone nearby, including the eater,
            // and the 0.4 pitch makes the burp sound low and slow.
            level.playSound(null, sp.blockPosition(),
                    SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 1.2F, 0.4F);
            if (level instanceof ServerLevel sl) {
                // Spawns 20 particles one block above the feet, scattered up to 0.5 blocks on each
                // axis, with a particle speed of 0.05.
                sl.sendParticles(ParticleTypes.SCULK_SOUL,
                        sp.getX(), sp.getY() + 1.0D, sp.getZ(),
                        20, 0.5D, 0.5D, 0.5D, 0.05D);
            }
        }
        // In creative mode, hasInfiniteMaterials is true, so the item can be eaten repeatedly
        // without being used up.
        if (!user.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        // Returning EMPTY after the last item is eaten clears the hand slot instead of leaving a
        // zero-count stack behind.
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
