/*
 * Makes an edible item that, once fully eaten on the server, records a pending offer of the
 * nightmare sleeper race through RaceOffer. It also sends the player chat prompts and accept and
 * reject buttons, and plays a heartbeat sound with portal particles. use starts the eating
 * animation, and the game calls finishUsingItem after the use duration; the offer is made and the
 * stack shrinks only there. The tooltip shows two flavour lines plus the shared race-change
 * notice.
 */
package com.daltario.tensura_minesura.race.nightmare;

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

public class TheNightmareItem extends Item {

    public TheNightmareItem(Item.Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A shard of the black moon, cold and patient.")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Swallow it, and the First Nightmare will find you.")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Forty ticks, two seconds at the normal 20 ticks per second, must pass while eating
        // before finishUsingItem runs; stopping earlier never reaches it.
        return 40;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starting use on both sides lets the eating animation and the countdown run, and consume
        // marks the action handled without changing the stack.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Only the server, and only for a ServerPlayer, records the offer and sends messages; any
        // other user still eats the item below.
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            RaceOffer.setPending(sp, "tensura_minesura:nightmare_sleeper");
            sp.sendSystemMessage(Component.literal("§8[A Cold Whisper] §5..."));
            sp.sendSystemMessage(Component.literal("§5The black moon stares back. §7\"Will you carry the Spell, and survive your First Nightmare?\""));
            sp.sendSystemMessage(Component.literal("§7Accept, and you become a §5Sleeper§7 — granted a random Aspect and Flaw. Reject, and sleep on."));
            sp.sendSystemMessage(Component.literal("§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            RaceOffer.sendButtons(sp,
                    "§5§l[ Accept ]", "§5Carry the Nightmare Spell",
                    "§c§l[ Reject ]", "§cTurn away from the dream");
            // A null player makes the sound reach every nearby client, the eater included.
            level.playSound(null, sp.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.4f, 0.6f);
            if (level instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.PORTAL, sp.getX(), sp.getY() + 1.0, sp.getZ(), 30, 0.5, 0.6, 0.5, 0.05);
            }
        }
        // Users with infinite materials, such as creative players, keep the item; everyone else
        // loses one per finished use.
        if (!user.hasInfiniteMaterials()) stack.shrink(1);
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
