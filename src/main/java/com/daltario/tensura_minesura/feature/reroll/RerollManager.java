/*
 * Rerolls a player's reincarnation-pool skill on the server. doReroll checks the player's used
 * count in RerollSavedData against Config.MAX_REROLLS, then picks a random eligible skill from
 * ReincarnationMenu. It removes every pool skill the player holds and releases each one from the
 * overworld's unique-skill storage. It then grants the new skill and claims it there under the
 * player's UUID. Only after that is the count incremented, and the player gets a sound, a chat
 * message and a sync packet; grantBypassing does just the grant half, and fail handles refusals
 * without changing state.
 */
package com.daltario.tensura_minesura.feature.reroll;

import com.daltario.tensura_minesura.Config;
import com.daltario.tensura_minesura.network.ModNetworking;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.unique.ITrulyUnique;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Rerolls a player's unique skill (bypassing the unique lock), limited to Config.MAX_REROLLS times per player. */
public class RerollManager {

    /** Performs one reroll for {@code player}, or tells them why it failed. */
    public static void doReroll(ServerPlayer player) {
        // Rerolls run only when the player's level is a ServerLevel; on any other level the call
        // returns silently.
        if (!(player.level() instanceof ServerLevel level)) return;
        int max = Config.MAX_REROLLS.get();
        RerollSavedData data = RerollSavedData.get(level);

        // A count at or above the limit blocks the reroll: with max 3 and 3 used, the player gets
        // none_left and nothing changes. A limit of zero or less blocks every reroll.
        if (data.getUsed(player.getUUID()) >= max) {
            fail(player, "tensura_minesura.reroll.none_left");
            return;
        }

        // Pick a new skill from the reincarnation pool that the player can take.
        List<ManasSkill> candidates = new ArrayList<>(
                ReincarnationMenu.getReincarnationSkills(
                        ReincarnationMenu.getSkillPool(), level, false, player));
        // This is checked before anything is forgotten, so an empty candidate list leaves the
        // player's current skills as they were.
        if (candidates.isEmpty()) {
            fail(player, "tensura_minesura.reroll.no_pool");
            return;
        }
        // The pick is uniform: with 5 candidates, nextInt(5) gives an index from 0 to 4.
        ManasSkill chosen = candidates.get(player.getRandom().nextInt(candidates.size()));

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Unique claims live in the overworld's storage whatever dimension the player is in, the
        // same place RerollSavedData is kept.
        ITrulyUnique uniques = TensuraStorages.getUniqueStorageFrom(level.getServer().overworld());

        // Forget every pool skill the player currently holds and release its unique claim.
        for (ManasSkill poolSkill : ReincarnationMenu.getSkillPool()) {
            ResourceLocation id = poolSkill.getRegistryName();
            // Pool entries without a registry id are skipped, and only skills the player actually
            // holds are forgotten and unclaimed.
            if (id != null && skills.getSkill(id).isPresent()) {
                skills.forgetSkill(id, null);
                uniques.removeSkill(id);
            }
        }

        // Grant the new skill bypassing the unique restriction.
        TensuraSkillInstance instance = new TensuraSkillInstance(chosen);
        // The granted instance is tagged NoMagiculeCost, exactly as grantBypassing does.
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        skills.updateSkill(instance, true);
        // Claims the chosen skill for this player, replacing the claims released in the loop
        // above.
        uniques.addSkill(chosen.getRegistryName(), player.getUUID());

        // The count rises only after a successful grant; every earlier return leaves it unchanged.
        data.increment(player.getUUID());
        // With max 3 and 1 used before this reroll, used becomes 2 and remaining is 1, which the
        // success message shows.
        int remaining = max - data.getUsed(player.getUUID());

        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.displayClientMessage(
                Component.translatable("tensura_minesura.reroll.success",
                                chosen.getName(), remaining)
                        .withStyle(ChatFormatting.GOLD),
                false);
        // Sends the updated used count together with the limit, not the remaining value.
        ModNetworking.sendSync(player, data.getUsed(player.getUUID()), max);
    }

    /** Grants a skill bypassing the unique lock; false if the player already has it or it has no id. */
    public static boolean grantBypassing(ServerPlayer player, ManasSkill skill) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        ResourceLocation id = skill.getRegistryName();
        // Returns false before any change when the id is null or the player already holds the
        // skill, so no second claim is added.
        if (id == null || skills.getSkill(id).isPresent()) return false;
        TensuraSkillInstance instance = new TensuraSkillInstance(skill);
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        skills.updateSkill(instance, true);
        // Unlike doReroll, nothing is forgotten and the reroll count is untouched; only the new
        // claim is recorded.
        TensuraStorages.getUniqueStorageFrom(level.getServer().overworld()).addSkill(id, player.getUUID());
        return true;
    }

    /**
     * Shared refusal feedback: a dispenser-fail sound plus the translated key in chat, with no
     * state change.
     */
    private static void fail(ServerPlayer player, String key) {
        player.playNotifySound(SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.0f);
        player.displayClientMessage(Component.translatable(key), false);
    }
}
