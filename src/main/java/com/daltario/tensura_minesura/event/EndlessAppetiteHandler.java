/*
 * Counts each finished use of Dubious Food by a server player in that player's persistent NBT,
 * under a PlayerPersisted compound, and hands the skill to ModUtil.grantLearnedDirect once the
 * count reaches REQUIRED. Counting stops as soon as the skill is present. clearProgress lets other
 * code wipe the counter, which getCount then reads back as zero.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.skill.extra.EndlessAppetiteSkill;
import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.registry.extra.ExtraSkills;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.item.TensuraConsumableItems;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Learns Endless Appetite after eating 15x Dubious Food.
 * The skill is granted right away once the counter reaches the requirement.
 */
public class EndlessAppetiteHandler {

    /**
     * Key inside the PlayerPersisted sub-compound, not at the root of the persistent data.
     */
    private static final String EATEN_FLAG = "MinesuraDubiousFoodEaten";
    private static final int REQUIRED = 15;

    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getItem().getItem() != TensuraConsumableItems.DUBIOUS_FOOD.get()) return;

        EndlessAppetiteSkill skill = ExtraSkills.ENDLESS_APPETITE.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Owners of the skill are skipped, so the counter freezes once the grant succeeds.
        if (skills.getSkill(skill.getRegistryName()).isPresent()) return;

        // A missing key reads as 0, so the first dish stores 1 and the fifteenth stores 15.
        int eaten = getCount(player) + 1;
        setCount(player, eaten);

        // Using >= rather than == means a grant that fails at 15 is retried on every later dish,
        // at 16, 17 and onward.
        if (eaten >= REQUIRED) {
            grantLearned(player, skill);
        }
    }

    private static void grantLearned(ServerPlayer player, EndlessAppetiteSkill skill) {
        // The sound and the message play only when the grant call reports success.
        if (!ModUtil.grantLearnedDirect(player, skill)) return;

        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.displayClientMessage(
                Component.translatable("tensura_minesura.endless_appetite.learned").withStyle(ChatFormatting.YELLOW),
                false
        );
    }

    public static void clearProgress(Player player) {
        // If no PlayerPersisted compound exists, getCompound returns a detached empty tag, so the
        // removal does nothing.
        player.getPersistentData().getCompound("PlayerPersisted").remove(EATEN_FLAG);
    }

    private static int getCount(Player player) {
        return player.getPersistentData().getCompound("PlayerPersisted").getInt(EATEN_FLAG);
    }

    private static void setCount(Player player, int value) {
        CompoundTag root = player.getPersistentData();
        CompoundTag sub = root.getCompound("PlayerPersisted");
        sub.putInt(EATEN_FLAG, value);
        // Writing the sub-compound back is required because getCompound returns an unattached new
        // tag when the key is absent; without this, the first count would be lost.
        root.put("PlayerPersisted", sub);
    }
}
