/*
 * Defines a consumable ember that turns a player whose current race is tensura:enlightened_dwarf
 * into the mod's Forgeborn dwarf race, and otherwise only sends a refusal message. use starts the
 * eating hold, and finishUsingItem runs once the 40-tick duration completes. On the server that
 * method does the race check, the messages and the sounds, and then one item is consumed on either
 * side.
 */
package com.daltario.tensura_minesura.race.anvilborn;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.RaceOffer;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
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

public class KhorunsEmberItem extends Item {

    /**
     * The player's current race registry name is compared against this id; a player with no race,
     * or any other race, fails the check.
     */
    private static final ResourceLocation ENLIGHTENED_DWARF =
            ResourceLocation.fromNamespaceAndPath("tensura", "enlightened_dwarf");

    public KhorunsEmberItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("A red ember that only answers to a dwarf's oath.")
                .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Consuming it as an Enlightened Dwarf forges you anew.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        tooltip.add(RaceOffer.RACE_CHANGE_TOOLTIP);
    }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }
    /**
     * 40 ticks is about two seconds at the normal 20 ticks per second before finishUsingItem runs.
     */
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 40; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This only begins the hold, and nothing changes until the use completes, so letting go
        // early leaves both the stack and the race untouched.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Race data is changed only on the server; the client call goes straight to shrinking the
        // stack so its view stays in step.
        if (!level.isClientSide() && user instanceof ServerPlayer sp) {
            Races races = RaceAPI.getRaceFrom(sp);
            // An empty race optional maps to false, so a player without a race gets the refusal
            // branch.
            boolean isEnlightened = races.getRace()
                    .map(inst -> ENLIGHTENED_DWARF.equals(inst.getRace().getRegistryName()))
                    .orElse(false);
            if (isEnlightened) {
                races.setRace(ModContent.FORGEBORN_DWARF.get(), true);
                sp.sendSystemMessage(Component.literal("§6[Khorun's Ember] §fThe Red Anvil's flame awakens within you!"));
                sp.sendSystemMessage(Component.literal("§7\"The oath cannot be silenced. The anvil cannot be broken.\""));
                sp.sendSystemMessage(Component.literal("§cYou have become §6Forgeborn§c!"));
                // A null player argument plays the sound for everyone nearby, including the user.
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.5f, 0.5f);
                sp.level().playSound(null, sp.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.6f);
            } else {
                sp.sendSystemMessage(Component.literal("§7[Khorun's Ember] The ember's flame flickers but cannot ignite."));
                sp.sendSystemMessage(Component.literal("§7Only an §eEnlightened Dwarf §7can bear Khorun's fire."));
            }
        }
        // This runs on both branches, so the ember is used up even when the race check fails;
        // users with infinite materials, as in creative mode, keep it.
        if (!user.hasInfiniteMaterials()) stack.shrink(1);
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }
}
