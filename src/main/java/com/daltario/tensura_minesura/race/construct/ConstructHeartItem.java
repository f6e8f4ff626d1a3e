/*
 * An edible item: holding use for 40 ticks runs finishUsingItem, which on the server marks the
 * Living Construct race as pending for the player through RaceOffer and sends lore lines, a
 * skill-loss warning and Accept/Reject buttons, with a sound and spark particles. use only starts
 * the hold, so nothing is offered until the full duration passes. On both sides one item is then
 * consumed unless the user has infinite materials.
 */
package com.daltario.tensura_minesura.race.construct;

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
 * Consuming it records the Living Construct race as pending via
 * {@link RaceOffer} and sends the Accept / Reject choice to the player.
 */
public class ConstructHeartItem extends Item {
    public ConstructHeartItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Two flavour lines come first, then the shared race-change line from RaceOffer, so every
        // race item ends its tooltip the same way.
        tooltip.add(Component.literal("A core of forged metal, still faintly humming.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));

        tooltip.add(Component.literal("Swallow it, and flesh gives way to iron.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.EAT;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 40 ticks is two seconds at the standard 20 ticks per second, twice as long as most food.
        return 40;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Starting the hold here and returning consume hands control to the game's use timer; the
        // effect lives in finishUsingItem rather than in this method.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Messages, buttons, sound and particles are server-only; the stack shrink below runs
        // outside this block and so applies on both sides.
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            // Only the pending race id is recorded here; this method changes no race itself.
            RaceOffer.setPending(sp, "tensura_minesura:living_construct");

            sp.sendSystemMessage(Component.literal("§7[The Core Awakens] §8..."));
            sp.sendSystemMessage(Component.literal("§7The core hums against your chest. §8\"Shed your flesh. Become forged metal.\""));
            sp.sendSystemMessage(Component.literal("§7Accept, and you become a §8Living Construct§7 — no regen, healed only by eating ore. Reject, and stay flesh."));
            sp.sendSystemMessage(Component.literal("§c§lWARNING: §cAccepting will erase ALL your learned skills except Unique/Ultimate ones!"));
            RaceOffer.sendButtons(sp,
                    "§8§l[ Accept ]", "§7Become a Living Construct",
                    "§c§l[ Reject ]", "§cRemain flesh and blood");

            // A null player argument sends the sound to every nearby player, including sp; pitch
            // 0.6 lowers the iron-golem repair sound.
            level.playSound(null, sp.blockPosition(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1.5F, 0.6F);
            // sendParticles exists on ServerLevel only; 15 sparks are spread 0.4, 0.5 and 0.4
            // blocks around a point one block above the feet.
            if (level instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, sp.getX(), sp.getY() + 1.0, sp.getZ(), 15, 0.4, 0.5, 0.4, 0.05);
            }
        }

        // Players with infinite materials, such as in creative mode, keep the item.
        if (!user.hasInfiniteMaterials()) {
            stack.shrink(1);
        }

        // When the last item is eaten the shared EMPTY stack is returned instead of a zero-count
        // stack.
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
