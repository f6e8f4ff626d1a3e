package com.daltario.tensura_minesura.ability.skill.intrinsic.humanambition;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.race.vampire.GhoulRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Human Ambition — intrinsic skill for races outside the Ghoul line.
 *
 * onToggleOn — for allowed races: +3 Ability Mastery Gain and +3 Ability Learning Gain
 * onToggleOff — clears both modifiers
 * onForgetSkill — clears both modifiers
 * onTick — server-only: announces the evolution once 15 skills are mastered, and
 *          turns the skill off (clearing modifiers) for Ghoul-line races
 * canBeToggled / canTick — always true; the race guard lives inside onToggleOn and onTick.
 */
public class HumanAmbitionSkill extends Skill {

    private static final ResourceLocation HUMAN_AMBITION_BONUS =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "human_ambition_bonus");

    /** Tag key in ManasSkillInstance marking that the evolution chat was already sent. */
    private static final String TAG_EVOLVED_ANNOUNCED = "human_ambition_evolved_announced";

    /** Minimum number of mastered skills required to trigger the evolution. */
    private static final int EVOLUTION_MASTERY_REQUIRED = 15;

    public HumanAmbitionSkill() {
        super(SkillType.INTRINSIC);
    }

    // ── Race helpers ───────────────────────────────────────────────────────────

    /** @return true if the entity has a race that is NOT in the Ghoul line. */
    private static boolean isAllowedRace(LivingEntity entity) {
        // An entity with no race counts as not allowed. It gets no bonus, and a toggled skill is
        // switched off.
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(instance -> !(instance.getRace() instanceof GhoulRace))
                .orElse(false);
    }

    // ── Skill contract overrides ───────────────────────────────────────────────

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Toggling is never blocked. Ghoul-line holders can toggle on, but onToggleOn then adds
        // nothing.
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking is needed even while untoggled so the evolution announcement can fire.
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        // The announced flag lives on the skill instance, so forgetting and relearning the skill
        // gives a new instance and a fresh flag.
        CompoundTag tag = instance.getOrCreateTag();

        // ── Evolution: announce once enough skills are mastered ──────
        if (!tag.getBoolean(TAG_EVOLVED_ANNOUNCED) && entity instanceof Player sp) {
            if (ModUtil.countMasteredSkills(entity) >= EVOLUTION_MASTERY_REQUIRED) {
                // The flag is set and marked dirty before messaging, so the chat appears once per
                // instance.
                tag.putBoolean(TAG_EVOLVED_ANNOUNCED, true);
                instance.markDirty();
                sp.displayClientMessage(
                        Component.literal("§6Human Ambition§r §fEvolved — your mastery has sharpened: skills you've mastered now deal §c+20% damage§r."),
                        false);
            }
        }

        if (!instance.isToggled()) return;

        // This catches a race change into the Ghoul line while the skill is on: the modifiers are
        // removed and the toggle is cleared.
        if (!isAllowedRace(entity)) {
            // Not allowed for this race: clear modifiers and turn the skill off
            clearHumanModifiers(entity);
            instance.setToggled(false);
        }
    }

    // ── Toggle handlers ────────────────────────────────────────────────────────

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        if (!isAllowedRace(entity)) {
            // Ghoul-line races get no bonus
            return;
        }

        var masteryGain = entity.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
        if (masteryGain != null) {
            // A fixed ID with addOrReplace means repeated toggles keep the bonus at +3 instead of
            // stacking. The same ID on both attributes does not clash, because each attribute
            // keeps its own modifiers.
            masteryGain.addOrReplacePermanentModifier(new AttributeModifier(
                    HUMAN_AMBITION_BONUS, 3.0, AttributeModifier.Operation.ADD_VALUE));
        }

        var learningGain = entity.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN);
        if (learningGain != null) {
            learningGain.addOrReplacePermanentModifier(new AttributeModifier(
                    HUMAN_AMBITION_BONUS, 3.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        clearHumanModifiers(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The base handling runs first, then the server removes the bonus so it does not outlive
        // the skill.
        super.onForgetSkill(instance, entity);
        if (!entity.level().isClientSide) {
            clearHumanModifiers(entity);
        }
    }

    // ── Internals ──────────────────────────────────────────────────────────────

    private void clearHumanModifiers(LivingEntity entity) {
        // Removing by ID does nothing when the modifier was never added, for example for
        // Ghoul-line races.
        var masteryGain = entity.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
        if (masteryGain != null) {
            masteryGain.removeModifier(HUMAN_AMBITION_BONUS);
        }
        var learningGain = entity.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN);
        if (learningGain != null) {
            learningGain.removeModifier(HUMAN_AMBITION_BONUS);
        }
    }
}
