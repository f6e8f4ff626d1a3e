package com.daltario.tensura_minesura.ability.skill.intrinsic.bloodfrenzy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * <b>Blood Frenzy</b> — a toggleable intrinsic skill.
 *
 * While toggled, the skill's <i>level</i> ramps up over time (1 level per {@value #SECONDS_PER_LEVEL}
 * seconds, caps at {@value #MAX_LEVEL}). The toggle start time is stored in the skill's NBT.
 *
 * Each level grants:
 *  • Insanity I..X applied continuously (refreshed each tick, cleared on toggle off)
 *  • Lifesteal: level × 0.1 × damage dealt healed back to the player
 *  • Damage boost: +2% outgoing damage per level
 *
 * All derive from the same level, so the advancement time is the real cost.
 */
public class BloodFrenzySkill extends Skill {

    /**
     * The cap is reached after 10 × 6 = 60 seconds toggled.
     */
    public static final int MAX_LEVEL = 10;
    private static final int SECONDS_PER_LEVEL = 6;

    // Game time at which the skill was toggled on (0 when off). Saved in the skill's NBT.
    private static final String TAG_START_TIME = "bf_toggle_start_time";

    private static final ResourceLocation INSANITY_ID =
            ResourceLocation.fromNamespaceAndPath("tensura", "insanity");

    /**
     * If no effect is registered under this id, nothing is applied. The effect is not ambient and
     * shows particles and an icon.
     */
    private static void applyInsanity(Player player, int duration, int amplifier) {
        BuiltInRegistries.MOB_EFFECT.getHolder(INSANITY_ID)
                .ifPresent(insanity -> player.addEffect(
                        new MobEffectInstance(insanity, duration, amplifier, false, true, true)));
    }

    private static void clearInsanity(Player player) {
        BuiltInRegistries.MOB_EFFECT.getHolder(INSANITY_ID)
                .ifPresent(player::removeEffect);
    }

    public BloodFrenzySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /** Level = seconds spent toggled / {@value #SECONDS_PER_LEVEL}, capped at {@value #MAX_LEVEL}. */
    public static int levelOf(ManasSkillInstance instance, LivingEntity entity) {
        if (!instance.isToggled()) return 0;
        // A missing tag reads as 0, the same value onToggleOff writes, so both mean no level.
        long start = instance.getOrCreateTag().getLong(TAG_START_TIME);
        if (start <= 0) return 0;
        // Game time is in ticks, 20 per second.
        long elapsedTicks = entity.level().getGameTime() - start;
        // A start time ahead of the current game time clamps to 0 instead of going negative.
        // Example: 130 ticks is 6 s, which gives level 1. 1300 ticks is 65 s, capped at level 10.
        long elapsedSeconds = Math.max(0L, elapsedTicks / 20L);
        return (int) Math.min(MAX_LEVEL, elapsedSeconds / SECONDS_PER_LEVEL);
    }

    /** Lifesteal fraction of damage dealt: 10% per level, at level 10 = 100% (full healing). */
    public static float lifestealOf(int level) {
        // Level is clamped to 0..10 first. Example: level 4 gives 0.4, so 40% of the damage dealt.
        return Math.max(0, Math.min(level, MAX_LEVEL)) / 10.0f;
    }

    /** Outgoing damage multiplier beyond normal — +2% per level. */
    public static float damageBoostOf(int level) {
        // Example: level 10 gives 0.2, which the caller turns into a ×1.2 multiplier.
        return Math.max(0, Math.min(level, MAX_LEVEL)) * 0.02f;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        // Only the server records the start time, so only server-side levelOf sees a nonzero
        // level.
        instance.getOrCreateTag().putLong(TAG_START_TIME, entity.level().getGameTime());
        instance.markDirty();
        if (entity instanceof Player player)
            player.displayClientMessage(
                    Component.literal("§4Blood Frenzy§r §fThe hunger takes hold — your madness begins to climb."),
                    false);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // The reset runs before the client-side return, so both sides drop the start time.
        instance.getOrCreateTag().putLong(TAG_START_TIME, 0L);
        instance.markDirty();
        if (entity.level().isClientSide()) return;
        if (entity instanceof Player player) {
            clearInsanity(player);
            player.displayClientMessage(Component.literal("§7Blood Frenzy§r your mind clears — the bloodlust fades."), false);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof Player player)) return;
        if (!instance.isToggled()) return;

        int level = levelOf(instance, entity);
        if (level >= 1) {
            // Insanity scales with level: level 1 → I, level 10 → X.
            applyInsanity(player, 200, level - 1);
        }
    }

    /** Heals the player by {@code amount}, capped at their missing health. */
    public static void applyLifesteal(Player attacker, float amount) {
        if (amount <= 0) return;
        // Missing health can be negative if health exceeds max. It is treated as 0, so no heal
        // happens.
        float missing = attacker.getMaxHealth() - attacker.getHealth();
        float directHeal = Math.min(amount, Math.max(0f, missing));
        if (directHeal > 0) attacker.heal(directHeal);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Super runs first, then the server removes any Insanity left from this skill.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        if (entity instanceof Player player) clearInsanity(player);
    }
}
