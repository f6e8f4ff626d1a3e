/*
 * Makes an edible item whose finished eat, on the server, records a pending Cursed Race offer
 * through RaceOffer and sends the offer text and accept/reject buttons with a sound and particles.
 * use only starts eating; the work happens in finishUsingItem once the use duration has run, which
 * also consumes one item.
 */
package com.daltario.tensura_minesura.race.cursed;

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
 * The Curse — a dark apple; eating it makes a pending RaceOffer for the Cursed Race.
 */
public class TheCurseItem extends Item {
    public TheCurseItem(Properties props) { super(props); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A dark apple, heavy with a curse older than the gods' chains.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Eat it, and the curse may take root in your soul.").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }
    /**
     * 40 ticks is two seconds at the normal 20 ticks per second, longer than vanilla food's 32.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 40; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            // The string is the race id the offer refers to; eating does not change the race
            // itself, which waits on the player's answer.
            RaceOffer.setPending(sp, "tensura_minesura:cursed_race");

            // The § codes are Minecraft's legacy formatting: §4 dark red, §c red, §7 gray, §a
            // green, §l bold.
            sp.sendSystemMessage(Component.literal("§4[The Curse] §c..."));
            sp.sendSystemMessage(Component.literal("§cThe taste of ash fills your mouth. §7\"Let the chains take you, and descend.\""));
            sp.sendSystemMessage(Component.literal("§7Accept, and you shall become §4Cursed§7. Reject, and cast the curse away."));
            sp.sendSystemMessage(Component.literal("§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            RaceOffer.sendButtons(sp,
                    "§a§l[ Accept ]", "§aBecome Cursed",
                    "§c§l[ Reject ]", "§cCast the curse away");

            // A null player sends the sound to everyone nearby, the eater included; volume 1.5 and
            // pitch 0.5 make it loud and deep.
            level.playSound(null, sp.blockPosition(), SoundEvents.WARDEN_AMBIENT, SoundSource.PLAYERS, 1.5f, 0.5f);
            if (level instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SCULK_SOUL, sp.getX(), sp.getY() + 1.0, sp.getZ(), 25, 0.5, 0.6, 0.5, 0.04);
            }
        }
        // Shrinking outside the server check keeps the client's stack in step; players with
        // infinite materials, such as in creative, keep the apple.
        if (!user.hasInfiniteMaterials()) stack.shrink(1);
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
