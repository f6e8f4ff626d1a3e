package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.unique.BountifulTideSkill;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.TensuraMobDropItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * Bountiful Tide fishing loot: on every catch, a 25% base chance (scaled by luck, capped) to ADD a
 * weighted reward stack on top of the normal catch.
 */
public class BountifulTideHandler {

    /** Base 25% extra-drop chance, +2% per point of luck, capped at 60%. */
    public static void onItemFished(ItemFishedEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;

        // Only holders of the Bountiful Tide unique skill get bonus loot.
        if (SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.BOUNTIFUL_TIDE.get().getRegistryName())
                .isEmpty()) return;

        // Negative luck is clamped to 0, so it never lowers the chance or the weights.
        float luck = Math.max(0f, player.getLuck());
        // Example: luck 5 gives 0.25 + 0.10 = 0.35. The 0.60 cap is reached at luck 17.5.
        double chance = Math.min(0.60, 0.25 + luck * 0.02);
        if (player.getRandom().nextFloat() >= chance) return;

        // If the inventory is full, the reward is dropped at the player instead.
        ItemStack reward = rollReward(player, luck);
        // Whatever addItem could not store is dropped at the player's feet.
        if (!player.addItem(reward)) {
            player.drop(reward, false);
        }
        if (player instanceof ServerPlayer sp) {
            sp.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.6F);
            // The true flag shows the line in the action bar rather than chat.
            sp.displayClientMessage(Component.translatable("tensura_minesura.bountiful_tide.catch")
                    .withStyle(ChatFormatting.AQUA), true);
        }
    }

    /** Weighted pick: luck shifts weight toward the rarer rows, each row maps to an item. */
    private static ItemStack rollReward(Player player, float luck) {
        // Luck is truncated to an int. At luck 0 the weights total 100 (nugget 12, each other row
        // 11). At luck 6 the rarer rows gain 6, 3, 3, 2 and 1, for a total of 115.
        int b = (int) luck;
        int nugget  = 12;
        int magOre  = 11;
        int diamond = 11;
        int emerald = 11;
        int waterSh = 11     + b;
        int highQ   = 11     + (b / 2);
        int battlew = 11     + (b / 2);
        int element = 11     + (b / 3);
        int marHeart = 11    + (b / 4);

        int total = nugget + magOre + diamond + emerald + waterSh + highQ + battlew + element + marHeart;
        // r is in [0, total). Each weight is subtracted in turn and the first row to go negative
        // wins, so the order here must match the rows summed above. The last row takes whatever
        // remains.
        int r = player.getRandom().nextInt(total);

        if ((r -= nugget) < 0)  return new ItemStack(TensuraMaterialItems.PURE_MAGISTEEL_NUGGET.get(), 1 + player.getRandom().nextInt(2));
        if ((r -= magOre) < 0)  return new ItemStack(TensuraMaterialItems.MAGIC_ORE.get());
        if ((r -= diamond) < 0) return new ItemStack(Items.DIAMOND, 1 + player.getRandom().nextInt(2));
        if ((r -= emerald) < 0) return new ItemStack(Items.EMERALD, 1 + player.getRandom().nextInt(2));
        if ((r -= waterSh) < 0) return new ItemStack(TensuraMaterialItems.WATER_ELEMENTAL_SHARD.get());
        if ((r -= highQ) < 0)   return new ItemStack(TensuraMobDropItems.HIGH_QUALITY_MAGIC_CRYSTAL.get());
        if ((r -= battlew) < 0) return new ItemStack(TensuraMaterialItems.BATTLEWILL_MANUAL.get());
        if ((r -= element) < 0) return new ItemStack(TensuraMaterialItems.ELEMENT_CORE_EMPTY.get());
        return                     new ItemStack(TensuraMaterialItems.MARIONETTE_HEART.get());
    }
}
