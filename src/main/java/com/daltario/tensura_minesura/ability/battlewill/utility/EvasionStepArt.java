/*
 * Adds dodge chances when pressed, and a dodge-strength toggle once mastered. A press stores an
 * end tick under UNTIL and adds fixed-value projectile and melee dodge modifiers. The helper set()
 * adds each modifier only if none with that id already exists, so repeated presses do not stack.
 * The toggle adds or removes a dodge-strength modifier. onForgetSkill removes all three modifiers.
 * While toggled and mastered, and with Agility also mastered, onBeingDamaged can refuse a
 * dodgeable hit.
 */
package com.daltario.tensura_minesura.ability.battlewill.utility;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Press: +20 % projectile / +25 % melee auto-dodge, for 1 s (2 s if mastered).
 * Mastered toggle: extra dodge strength; with Agility mastered, a small chance to
 * ignore physical, battlewill or projectile damage.
 */
public class EvasionStepArt extends MagiculeMartialArt {
    /**
     * This is the persistent-data key for the game tick when the press window ends. It is written
     * here but not read anywhere in this class.
     */
    public static final String UNTIL = "EvasionStepUntil";

    public static final ResourceLocation PROJ_ID = rl("evasion_proj_dodge");
    public static final ResourceLocation MELEE_ID = rl("evasion_melee_dodge");
    /**
     * The ids are namespaced so each modifier can be found and removed by id. Pressing again finds
     * the existing id and does not stack.
     */
    private static final ResourceLocation STRENGTH_ID = rl("evasion_dodge_strength");

    private static final double AURA = 300;
    /**
     * The press window is 20 ticks (1 s), or 40 ticks (2 s) when mastered.
     */
    private static final int TIME = 20;
    private static final int TIME_MASTERED = 40;
    private static final int CD = 30;
    private static final int CD_MASTERED = 25;

    /**
     * Both values use ADD_VALUE, so they add 0.20 and 0.25 to the dodge-chance attributes.
     */
    private static final double PROJ_DODGE = 0.20;
    private static final double MELEE_DODGE = 0.25; // total 25 % when press
    private static final double TOGGLE_STRENGTH = 0.5;

    private static ResourceLocation rl(String p) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p);
    }

    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return SkillUtils.isSkillMastered(entity, UtilityArts.INSTANT_MOVE.get());
    }

    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int mode) { return AURA; }

    /**
     * Toggling is only available once the art is mastered, which makes the toggle and damage-skip
     * branch mastery-only.
     */
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return i.isMastered(e); }

    public void onPressed(ManasSkillInstance i, LivingEntity e, int keyNumber, int mode) {
        if (i.onCoolDown(mode) || e.level().isClientSide) return;
        if (EnergyHelper.isOutOfEnergy(e, i, mode)) return;
        boolean mastered = i.isMastered(e);

        // Example: an unmastered press at game time 500 stores 520, and a mastered press stores
        // 540.
        e.getPersistentData().putLong(UNTIL, e.level().getGameTime() + (mastered ? TIME_MASTERED : TIME));
        set(e, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, PROJ_ID, PROJ_DODGE);
        set(e, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, MELEE_ID, MELEE_DODGE);
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, TensuraSkill.ABILITY_SOUND, 0.8f, 1.6f);

        i.addMasteryPoint(e);
        i.setCoolDown(mastered ? CD_MASTERED : CD, mode);
    }

    /**
     * If the strength modifier is already present, set() leaves it unchanged.
     */
    public void onToggleOn(ManasSkillInstance i, LivingEntity e) {
        set(e, TensuraAttributes.DODGE_STRENGTH, STRENGTH_ID, TOGGLE_STRENGTH);
    }

    @Override
    public void onToggleOff(ManasSkillInstance i, LivingEntity e) {
        remove(e, TensuraAttributes.DODGE_STRENGTH, STRENGTH_ID);
    }

    public boolean onBeingDamaged(ManasSkillInstance i, LivingEntity e, DamageSource src, float amount) {
        // Both checks are needed: the art must be toggled on and mastered, or damage goes through.
        if (!i.isToggled() || !i.isMastered(e)) return true;
        if (!SkillUtils.isSkillMastered(e, AspectualMagics.AGILITY.get())) return true;
        // only physical/battlewill or projectile damage can be dodged
        boolean dodgeable = TensuraDamageHelper.isPhysicalOrBattlewill(src, e) || src.is(DamageTypeTags.IS_PROJECTILE);
        // A 1-in-100 roll, taken only for dodgeable damage. A false return is what lets the hit be
        // skipped.
        if (dodgeable && e.getRandom().nextFloat() < 0.01F) return false;
        return true;
    }

    @Override
    public void onForgetSkill(ManasSkillInstance i, LivingEntity e) {
        // The parent cleanup runs first, and then all three modifier ids are removed, whether or
        // not they were present.
        super.onForgetSkill(i, e);
        remove(e, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, PROJ_ID);
        remove(e, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, MELEE_ID);
        remove(e, TensuraAttributes.DODGE_STRENGTH, STRENGTH_ID);
    }

    /**
     * If the entity lacks the attribute, it returns quietly. The null check on getModifier is what
     * stops the value from being re-added or reset.
     */
    private static void set(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double val) {
        AttributeInstance in = e.getAttribute(attr);
        if (in != null && in.getModifier(id) == null)
            in.addOrReplacePermanentModifier(new AttributeModifier(id, val, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * removeModifier is called by id only, so it does nothing if that modifier is absent.
     */
    private static void remove(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance in = e.getAttribute(attr);
        if (in != null) in.removeModifier(id);
    }
}
