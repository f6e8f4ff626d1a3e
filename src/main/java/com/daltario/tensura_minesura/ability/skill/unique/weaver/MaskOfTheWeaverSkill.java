/*
 * Implements a two-mode unique skill: one mode flips a veil flag in the player's persistent data,
 * the other puts a Weaver's Mask into the inventory. onPressed routes by mode on the server only.
 * isVeilActive combines the flag with the head-slot check, and onNaming reads it to blank out a
 * veiled player's name and EP. Learning the skill hands out a mask when none is held, and
 * forgetting it clears the flag.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver;

import com.daltario.tensura_minesura.ModContent;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.network.c2s.RequestNamingMenuPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Unique skill tied to the Weaver's Mask helmet.
 * Ability 1 (MODE_VEIL): Mask of the Weaver — toggles identity concealment.
 * Ability 2 (MODE_SUMMON): Summon Weaver's Mask — deploys the mask into inventory.
 * Learning this skill grants a Weaver's Mask if the player has none.
 */
public class MaskOfTheWeaverSkill extends Skill {

    /**
     * Persistent-data key for the veil flag; an absent key reads as false, so a player starts
     * unveiled.
     */
    private static final String PD_VEIL = "WeaverVeilActive";
    private static final int MODE_VEIL   = 0;
    private static final int MODE_SUMMON = 1;

    public MaskOfTheWeaverSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "tensura_minesura", "textures/skill/unique/mask_of_the_weaver.png");
    }

    // =========================================================================
    // Two abilities
    // =========================================================================

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    /**
     * With two modes, forward and reverse cycling reach the same mode, so reverse is not
     * consulted; mode 0 goes to 1, and any other value goes to 0.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return mode == MODE_VEIL ? MODE_SUMMON : MODE_VEIL;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == MODE_VEIL ? "mask_of_the_weaver.veil_of_fate" : "mask_of_the_weaver.weave_mask";
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Runs only on the logical server and only for players; client calls and non-player
        // entities return without changing anything.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;

        // Only MODE_SUMMON summons; every other mode value, including out-of-range ones, toggles
        // the veil.
        if (mode == MODE_SUMMON) {
            summonMask(player);
        } else {
            toggleVeil(player);
        }
    }

    // =========================================================================
    // Ability 2 — summon the mask into the player's inventory
    // =========================================================================

    private void summonMask(Player player) {
        // hasMask checks the head slot and the main inventory, so an existing mask in either place
        // blocks a second copy.
        if (hasMask(player)) {
            player.sendSystemMessage(Component.translatable("skill.tensura_minesura.mask_already_held"));
            return;
        }
        player.getInventory().add(new ItemStack(ModContent.WEAVERS_MASK.get()));
        // The sound is played with a null source player, so nearby players, the caster included,
        // hear it.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8F, 0.6F);
        player.sendSystemMessage(Component.translatable("skill.tensura_minesura.mask_summoned"));
    }

    // =========================================================================
    // Ability 1 — toggle the identity veil
    // =========================================================================

    private void toggleVeil(Player player) {
        // Writes the negation of the stored flag; a missing key reads false, so the first press
        // turns the veil on.
        boolean nextState = !player.getPersistentData().getBoolean(PD_VEIL);
        player.getPersistentData().putBoolean(PD_VEIL, nextState);
        player.sendSystemMessage(Component.translatable(
                nextState ? "skill.tensura_minesura.mask_equipped" : "skill.tensura_minesura.mask_removed"));
        // The flag alone conceals nothing, because isVeilActive also needs the mask on the head,
        // so the player is warned when switching on without it.
        if (nextState && !isWearingMask(player)) {
            player.sendSystemMessage(Component.translatable("skill.tensura_minesura.mask_not_worn"));
        }
    }

    // =========================================================================
    // Skill lifecycle
    // =========================================================================

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // The grant runs only server-side; the learned message is sent whether or not a mask was
        // added.
        if (!entity.level().isClientSide() && entity instanceof Player player) {
            if (!hasMask(player)) {
                player.getInventory().add(new ItemStack(ModContent.WEAVERS_MASK.get()));
            }
            player.sendSystemMessage(Component.translatable("item.tensura_minesura.weavers_mask.skill_learned"));
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Removes the key without a side check, so relearning the skill starts with the veil off.
        if (entity instanceof Player player) {
            player.getPersistentData().remove(PD_VEIL);
        }
    }

    // =========================================================================
    // Public helpers
    // =========================================================================

    /** Returns true if the entity's identity should be concealed. */
    public static boolean isVeilActive(LivingEntity entity) {
        // Both conditions must hold: the flag set with no mask on the head gives false, and so
        // does a worn mask with the flag off.
        if (entity instanceof Player player)
            return player.getPersistentData().getBoolean(PD_VEIL) && isWearingMask(player);
        return false;
    }

    /** Returns true if the entity is wearing the Weaver's Mask. */
    public static boolean isWearingMask(LivingEntity entity) {
        // Only the head slot counts; a mask held in a hand or lying in the inventory is not worn.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModContent.WEAVERS_MASK.get());
    }

    private static boolean hasMask(Player player) {
        if (isWearingMask(player)) return true;
        // Scans the main inventory list only; the offhand and armor slots are not part of it.
        for (ItemStack slot : player.getInventory().items)
            if (slot.is(ModContent.WEAVERS_MASK.get())) return true;
        return false;
    }

    /** Returns the glitched display name shown when the Mask is worn. */
    public static MutableComponent glitchedName(LivingEntity entity) {
        // A new component is built per call with scrambled-text and dark purple styling, so a
        // caller can restyle its result without affecting others.
        return Component.literal("??????")
                .withStyle(ChatFormatting.OBFUSCATED, ChatFormatting.DARK_PURPLE);
    }

    // =========================================================================
    // NAMING_EVENT
    // =========================================================================

    /**
     * Registered via {@link WeaverMaskEvents#registerNamingEvent()}.
     * Hides the target's identity from any viewer while the target's veil is active.
     */
    public static EventResult onNaming(
            LivingEntity target, Player viewer,
            Changeable<Double> ep, Changeable<Double> requiredEP,
            Changeable<RequestNamingMenuPacket.NamingType> type,
            Changeable<String> name) {

        // Non-player targets and players without an active veil pass, leaving the event untouched
        // for other listeners.
        if (!(target instanceof Player) || !isVeilActive(target)) return EventResult.pass();
        // Overwrites the changeables, so anything reading them after this listener sees a
        // placeholder name and zero EP values.
        name.set("???");
        ep.set(0.0);
        requiredEP.set(0.0);
        // Only a server-side viewer gets the two chat lines; the section-sign codes are inline
        // colour formatting.
        if (viewer instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("§8[§cError§8] §7Identity cannot be determined."));
            sp.sendSystemMessage(Component.literal("§8\"The §5Weaver's Mask§7 unravels your gaze.\""));
        }
        // Interrupts with false, so later listeners do not run for this target.
        return EventResult.interruptFalse();
    }
}
