/*
 * Tracks progress toward two martial unlocks and expires timed evasion effects for server players.
 * Eating an enchanted silver apple and killing a Shin Ryusei each set a boolean flag inside the
 * "PlayerPersisted" compound of persistent data. The player tick ends Evasion Step dodge modifiers
 * and the After Image cloud trail once their stored game times pass. Every 40 game ticks it checks
 * unlock conditions. After Image needs Evasion Step, Formhide and Air Flight mastered plus both
 * flags. Ultra Instinct needs After Image, Evasion Step and Haze mastered, so it follows After
 * Image.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.battlewill.utility.EvasionStepArt;
import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.registry.martial.MartialArts;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.extra.UltraInstinctSkill;
import io.github.manasmods.tensura.entity.human.ShinRyuseiEntity;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.item.TensuraConsumableItems;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class EvasionHandler {

    /**
     * Flag keys stored inside the "PlayerPersisted" sub-compound, read by flag and written by
     * setFlag.
     */
    private static final String ATE_APPLE = "MinesuraAteEnchantedSilverApple";
    private static final String SLEW_RYUSEI = "MinesuraSlainShinRyusei";

    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Setting the flag again on later apples leaves it true, so repeats have no further
        // effect.
        if (event.getItem().getItem() == TensuraConsumableItems.ENCHANTED_SILVER_APPLE.get())
            setFlag(player, ATE_APPLE);
    }

    public static void onDeath(LivingDeathEvent event) {
        // Only deaths whose source entity is a server player count toward the flag.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // The flag check makes the message appear only on the first qualifying kill.
        if (event.getEntity() instanceof ShinRyuseiEntity && !flag(player, SLEW_RYUSEI)) {
            setFlag(player, SLEW_RYUSEI);
            player.displayClientMessage(
                    Component.literal("Shin Ryusei's afterimage lingers in your mind...")
                            .withStyle(ChatFormatting.AQUA), false);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        long now = player.level().getGameTime();

        // Evasion Step dodge bonuses expire at the stored game time
        long until = player.getPersistentData().getLong("EvasionStepUntil");
        // A stored value of 0, which is also what a missing key reads as, means no bonus is
        // active. On expiry the key is removed first, so this block runs only once per activation.
        if (until > 0 && now >= until) {
            player.getPersistentData().remove("EvasionStepUntil");
            removeMod(player, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, EvasionStepArt.PROJ_ID);
            removeMod(player, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, EvasionStepArt.MELEE_ID);
        }

        long ai = player.getPersistentData().getLong("AfterImageUntil");
        if (ai > 0) {
            if (now >= ai) {
                player.getPersistentData().remove("AfterImageUntil");
            } else if (now % 3L == 0L && player.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CLOUD, player.getX(),
                        player.getY() + player.getBbHeight() * 0.5, player.getZ(),
                        1, 0.2, 0.3, 0.2, 0.01);
            }
        }

        // Keyed to world game time rather than the player's tickCount, so every player in the same
        // level checks unlocks on the same tick.
        if (now % 40L == 0L) tryUnlocks(player);
    }

    /**
     * Each unlock is skipped once the player already has the skill, so it is granted at most once
     * even though the check repeats.
     */
    private static void tryUnlocks(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        if (!has(skills, MartialArts.AFTER_IMAGE.get())
                && SkillUtils.isSkillMastered(player, MartialArts.EVASION_STEP.get())
                && SkillUtils.isSkillMastered(player, UtilityArts.FORMHIDE.get())
                && SkillUtils.isSkillMastered(player, UtilityArts.AIR_FLIGHT.get())
                && flag(player, SLEW_RYUSEI) && flag(player, ATE_APPLE)) {
            grant(player, MartialArts.AFTER_IMAGE.get(), "after_image");
        }

        UltraInstinctSkill ultra = ExtraSkills.ULTRA_INSTINCT.get();
        if (!has(skills, ultra)
                && SkillUtils.isSkillMastered(player, MartialArts.AFTER_IMAGE.get())
                && SkillUtils.isSkillMastered(player, MartialArts.EVASION_STEP.get())
                && SkillUtils.isSkillMastered(player, UtilityArts.HAZE.get())) {
            grant(player, ultra, "ultra_instinct");
        }
    }

    private static void grant(ServerPlayer player, ManasSkill skill, String modeId) {
        // The sound and message appear only when grantLearnedDirect reports that the skill was
        // granted.
        if (!ModUtil.grantLearnedDirect(player, skill, modeId)) return;
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.9f, 1.1f);
        player.displayClientMessage(
                Component.literal("You have grasped " + skill.getName().getString() + "!")
                        .withStyle(ChatFormatting.AQUA), false);
    }

    private static boolean has(SkillStorage skills, ManasSkill skill) {
        return skills.getSkill(skill.getRegistryName()).isPresent();
    }

    private static boolean flag(Player player, String key) {
        // A missing compound or key reads as false.
        return player.getPersistentData().getCompound("PlayerPersisted").getBoolean(key);
    }

    private static void setFlag(Player player, String key) {
        CompoundTag root = player.getPersistentData();
        CompoundTag sub = root.getCompound("PlayerPersisted");
        sub.putBoolean(key, true);
        // The sub-compound is put back because getCompound returns a new, detached tag when the
        // key is absent, so the write would otherwise be lost on a player's first flag.
        root.put("PlayerPersisted", sub);
    }

    private static void removeMod(Player player, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attr);
        // The attribute may be absent on the player, in which case nothing is removed.
        if (instance != null) instance.removeModifier(id);
    }
}
