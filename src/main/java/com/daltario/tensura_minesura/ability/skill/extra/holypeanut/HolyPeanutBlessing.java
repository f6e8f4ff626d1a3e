/*
 * Grants a permanent, non-toggleable extra skill that, on the server and only for players, keeps a
 * flat +6 armor modifier on its holder and periodically strips unwanted status effects. onTick
 * re-adds the armor modifier whenever it is absent and, when the player's own tick counter is a
 * multiple of 200, calls performCleanse. onForgetSkill removes the same modifier by its shared ID,
 * so forgetting the skill leaves no extra armor behind.
 */
package com.daltario.tensura_minesura.ability.skill.extra.holypeanut;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class HolyPeanutBlessing extends Skill {

    /**
     * A fixed ID lets onTick detect an existing modifier and lets onForgetSkill remove exactly the
     * one this skill added.
     */
    private static final ResourceLocation HOLY_DEFENSE_ID = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "holy_peanut_defense");

    // IDs dos efeitos positivos vanilla que a bênção preserva
    private static final List<ResourceLocation> VANILLA_POSITIVE_EFFECTS = List.of(
            ResourceLocation.fromNamespaceAndPath("minecraft", "speed"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "haste"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "strength"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "instant_health"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "jump_boost"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "regeneration"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "resistance"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "fire_resistance"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "water_breathing"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "invisibility"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "night_vision"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "absorption"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "saturation"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "glowing"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "luck"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "slow_falling"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "conduit_power"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "dolphins_grace"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "hero_of_the_village")
    );

    public HolyPeanutBlessing() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false; // toggle permanente — não pode ser desligado
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attribute and effect changes are made only on the server; clients and non-player
        // entities return before any work.
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;

        // Garantir modifier de armor sempre presente (+6)
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        // Checking for the ID first avoids replacing the modifier every tick; if the modifier is
        // missing, for example because something else removed it, it is restored on the next tick.
        if (armor != null && armor.getModifier(HOLY_DEFENSE_ID) == null) {
            armor.addOrReplacePermanentModifier(new AttributeModifier(
                    HOLY_DEFENSE_ID, 6d, AttributeModifier.Operation.ADD_VALUE));
        }

        // Limpeza de efeitos a cada 10 segundos (200 ticks)
        if (player.tickCount % 200 == 0) {
            // The cleanse fires only when tickCount is an exact multiple of 200, so an effect
            // applied just after one cleanse can stay active for up to 199 ticks.
            performCleanse(instance, player);
        }
    }

    /**
     * Decides removal by registry namespace: vanilla effects not in VANILLA_POSITIVE_EFFECTS are
     * always removed, any tensura effect is removed only when the skill is mastered, and effects
     * from every other namespace, plus the listed vanilla ones, are kept. For example, vanilla
     * poison goes and vanilla speed stays.
     */
    private void performCleanse(ManasSkillInstance instance, Player player) {
        // Verificar se o jogador tem o extra skill mestrado
        boolean isMastered = instance.isMastered(player);

        // Holders are collected first and removed after the loop, because removing entries from
        // the active-effects map while iterating its entry set would break the iteration.
        List<Holder<MobEffect>> toRemove = new ArrayList<>();

        for (Map.Entry<Holder<MobEffect>, MobEffectInstance> entry : player.getActiveEffectsMap().entrySet()) {
            Holder<MobEffect> effectHolder = entry.getKey();
            ResourceLocation effectId = BuiltInRegistries.MOB_EFFECT.getKey(effectHolder.value());
            // Effects with no registry key cannot be classified, so they are left untouched.
            if (effectId == null) continue;

            boolean isVanilla = effectId.getNamespace().equals("minecraft");
            boolean isTensura = effectId.getNamespace().equals("tensura");
            // This is only meaningful for vanilla IDs, since the list holds nothing but
            // minecraft-namespace entries.
            boolean isPositive = VANILLA_POSITIVE_EFFECTS.contains(effectId);

            if (isVanilla && !isPositive) {
                // Debuff vanilla → sempre remover
                toRemove.add(effectHolder);
            } else if (isTensura) {
                // Efeito Tensura → remover apenas se mestrado
                if (isMastered) {
                    // Once mastered, every tensura effect is removed, beneficial or not, because
                    // the positive list is not consulted for this namespace.
                    toRemove.add(effectHolder);
                }
                // Sem mestrado: preservar efeitos Tensura
            }
            // Efeitos vanilla positivos → preservar
        }

        for (Holder<MobEffect> effect : toRemove) {
            player.removeEffect(effect);
        }

        // The notice is sent only when at least one effect was actually removed, so cleanses that
        // find nothing stay silent.
        if (!toRemove.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "§6[Holy Peanut] §fThe blessing has cleansed you of impurities."));
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // The base handler runs first on both sides; only the server goes on to remove the
        // modifier.
        if (entity.level().isClientSide()) return;

        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        // Removing by ID undoes the permanent modifier added in onTick; the null check covers
        // entities that lack the armor attribute.
        if (armor != null) armor.removeModifier(HOLY_DEFENSE_ID);
    }

}
