/*
 * Intrinsic passive skill that, on each server tick for a player, keeps flat armor and armor
 * toughness bonuses in place and keeps Haste topped up. Both bonuses use one modifier id, and
 * onTick adds each only when it is absent. onForgetSkill removes both modifiers and any Haste the
 * player has.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.dwarfforgemaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class DwarfForgemasterSkill extends Skill {
    /**
     * One id shared by the armor and toughness modifiers: onTick checks it to avoid re-adding, and
     * onForgetSkill removes by it.
     */
    private static final ResourceLocation DWARF_FORGEMASTER_BONUS = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "dwarf_forgemaster_bonus");

    public DwarfForgemasterSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Returning false means the skill cannot be switched off, so its effects last as long as
        // it is held.
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Returning true makes onTick run every tick for the holder.
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attributes and effects are changed only on the server, so the client returns here.
        if (entity.level().isClientSide) {
            return;
        }

        // Entities that are not players get no bonuses.
        if (entity instanceof Player player) {
            // --- Armor Bonuses ---
            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            // Adding only when the modifier is absent keeps ticks from repeating the work;
            // permanent modifiers are saved with the player, so the bonus survives a reload.
            if (armorAttr != null && armorAttr.getModifier(DWARF_FORGEMASTER_BONUS) == null) {
                armorAttr.addOrReplacePermanentModifier(new AttributeModifier(DWARF_FORGEMASTER_BONUS, 25, AttributeModifier.Operation.ADD_VALUE));
            }
            AttributeInstance toughnessAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            if (toughnessAttr != null && toughnessAttr.getModifier(DWARF_FORGEMASTER_BONUS) == null) {
                toughnessAttr.addOrReplacePermanentModifier(new AttributeModifier(DWARF_FORGEMASTER_BONUS, 12, AttributeModifier.Operation.ADD_VALUE));
            }

            // --- Haste Effect ---
            Optional<Holder.Reference<MobEffect>> hasteEffectOptional = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("minecraft", "haste"));
            hasteEffectOptional.ifPresent(hasteEffect -> {
                // Reapplies when Haste is missing or has at most 3000 ticks left. Example: at 3000
                // left it is reset to 4000, so it refreshes about every 1000 ticks. Amplifier 1 is
                // Haste II, with particles hidden and the icon shown.
                if (!player.hasEffect(hasteEffect) || player.getEffect(hasteEffect).getDuration() <= 3000) {
                    player.addEffect(new MobEffectInstance(hasteEffect, 4000, 1, false, false, true));
                }
            });
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The base cleanup runs first; the removal below needs only the id.
        super.onForgetSkill(instance, entity);

        // Removal, like adding, happens only on the server.
        if (entity.level().isClientSide) {
            return;
        }

        if (entity instanceof Player player) {
            // --- Remove Armor Bonuses ---
            AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
            if (armorAttr != null) {
                armorAttr.removeModifier(DWARF_FORGEMASTER_BONUS);
            }
            AttributeInstance toughnessAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
            if (toughnessAttr != null) {
                toughnessAttr.removeModifier(DWARF_FORGEMASTER_BONUS);
            }

            // --- Remove Haste Effect ---
            Optional<Holder.Reference<MobEffect>> hasteEffectOptional = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("minecraft", "haste"));
            hasteEffectOptional.ifPresent(hasteEffect -> {
                // Removes Haste whatever its source, not only the Haste this skill gave.
                if (player.hasEffect(hasteEffect)) {
                    player.removeEffect(hasteEffect);
                }
            });
        }
    }
}
