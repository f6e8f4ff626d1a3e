/*
 * An edible item that, when eaten on the server, records a pending race offer to become a Lesser
 * Soul and presents it in chat with accept and reject buttons, plus sounds and particles. use only
 * starts the eating animation; the game calls finishUsingItem once the 40-tick use duration runs
 * out, and that is where the offer is made. The offer is made only on the server side, but the
 * stack shrinks on both sides.
 */
package com.daltario.tensura_minesura.race.soul;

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
 * The Soul — consuming it makes a pending RaceOffer for Lesser Soul.
 */
public class TheSoulItem extends Item {
    public TheSoulItem(Properties props) { super(props); }

    /**
     * Three fixed lore lines, followed by the shared race-change line from RaceOffer so every race
     * item ends its tooltip the same way.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A fragment of a soul that never found rest,").withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("still whispering of the body it once called home.").withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Consume it, and it may offer to dwell within you.").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }
    /**
     * 40 ticks at 20 ticks per second is a two-second eat.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 40; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // There is no hunger or state check, so the item can be eaten at any time, even if an
        // offer is already pending.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // A client-side call or a non-player user skips the offer entirely but still consumes the
        // item below.
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            // Stores the target race id for this player, which is later read when the player
            // clicks Accept or Reject.
            com.daltario.tensura_minesura.core.RaceOffer.setPending(sp, "tensura_minesura:lesser_soul");

            // Uses legacy § colour codes inside literal text rather than Component styling.
            sp.sendSystemMessage(Component.literal("§b[A Wandering Spirit] §3..."));
            sp.sendSystemMessage(Component.literal("§3The soul stirs within you. §7\"Will you let me dwell in your flesh once more?\""));
            sp.sendSystemMessage(Component.literal("§7Accept, and you shall become a §bLesser Soul§7. Reject, and I shall pass on."));
            sp.sendSystemMessage(Component.literal("§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            // Labels and hover texts are passed as two pairs, the accept pair first and then the
            // reject pair.
            RaceOffer.sendButtons(sp,
                    "§a§l[ Accept ]", "§aBecome a Lesser Soul",
                    "§c§l[ Reject ]", "§cLet the spirit pass on");

            // A null player means the sound is sent to everyone nearby, including sp.
            level.playSound(null, sp.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.5f, 1.0f);
            level.playSound(null, sp.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
            if (level instanceof ServerLevel sl) {
                // 25 soul particles centred one block above the feet, spread 0.5/0.6/0.5 on x/y/z,
                // with speed 0.04.
                sl.sendParticles(ParticleTypes.SOUL, sp.getX(), sp.getY() + 1.0, sp.getZ(), 25, 0.5, 0.6, 0.5, 0.04);
            }
        }
        // Players with infinite materials, such as creative players, keep the item.
        if (!user.hasInfiniteMaterials()) stack.shrink(1);
        // Returns EMPTY once the last item is eaten, so the hand is cleared.
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
