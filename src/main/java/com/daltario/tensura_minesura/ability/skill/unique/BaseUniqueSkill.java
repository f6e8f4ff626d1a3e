package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for this mod's Unique skills: acquisition lock, name and icon,
 * passive cleanup, mode cycling and small combat helpers.
 */
public abstract class BaseUniqueSkill extends Skill {

    public BaseUniqueSkill() {
        super(SkillType.UNIQUE);
    }

    protected BaseUniqueSkill(SkillType type) {
        super(type);
    }

    /** Mastery cap shared by every Unique in this mod. */
    @Override
    public int getMaxMastery() {
        return 2000;
    }

    /** These Uniques cannot be acquired through the normal requirement checks. */
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return false;
    }

    /** The inherited name in gold, or {@code null} if there is none. */
    @Nullable
    public MutableComponent getColoredName() {
        MutableComponent name = super.getName();
        return name == null ? null : name.withStyle(ChatFormatting.GOLD);
    }

    /**
     * Skill icon at {@code textures/skill/<skill path>.png}, using
     * {@code unknown} when the skill has no registry name.
     */
    @Nullable
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        String path = id == null ? "unknown" : id.getPath();
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/" + path + ".png");
    }

    /**
     * When the skill is forgotten, switch it off if it was toggled and remove
     * everything it applied to the owner via {@link #clearOwnerPassives}.
     */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The super call runs on both sides. The cleanup below runs only on the server.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide) return;
        if (instance.isToggled()) {
            // onToggleOff runs while the instance still reads as toggled, and only then is the
            // flag cleared.
            this.onToggleOff(instance, entity);
            instance.setToggled(false);
            instance.markDirty();
        }
        // Runs even when the passives were never applied, hence the rule that clearOwnerPassives
        // must cope with nothing present.
        this.clearOwnerPassives(instance, entity);
    }

    /**
     * Remove whatever this Unique applied to its owner, such as attribute
     * modifiers and infinite effects. Called when the skill is forgotten or
     * unslotted; must be safe to call when nothing is applied.
     */
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity owner) {
    }

    // -- small attribute/effect helpers shared by several Uniques --

    /** Remove an infinite, hidden passive effect only; ordinary temporary effects stay untouched. */
    protected static void removeInfiniteEffect(LivingEntity entity, Holder<MobEffect> effect) {
        MobEffectInstance instance = entity.getEffect(effect);
        // Timed effects of the same type from other sources are left alone.
        if (instance != null && instance.isInfiniteDuration()) entity.removeEffect(effect);
    }

    /**
     * Mark in the skill instance's tag that the passives have been applied,
     * so they can be cleared once the skill leaves its slot.
     */
    protected void markPassivesApplied(ManasSkillInstance instance) {
        // Already set: nothing is written, so calling this every tick does not mark the instance
        // dirty each time.
        if (instance.getOrCreateTag().getBoolean("passivesApplied")) return;
        instance.getOrCreateTag().putBoolean("passivesApplied", true);
        instance.markDirty();
    }

    /**
     * Clear the passives once when the Unique leaves its slot without being
     * forgotten, if they were marked as applied.
     */
    protected void clearPassivesOnUnslot(ManasSkillInstance instance, LivingEntity owner) {
        // The flag makes this run once per unslot. Later ticks return here.
        if (!instance.getOrCreateTag().getBoolean("passivesApplied")) return;
        instance.getOrCreateTag().putBoolean("passivesApplied", false);
        instance.markDirty();
        this.clearOwnerPassives(instance, owner);
    }

    /** Cycle forwards or backwards through the skill's modes, wrapping around. */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modeCount = this.getModes(instance);
        // With zero or one mode, the result is always 0.
        if (modeCount <= 1) return 0;
        // Adding modeCount keeps the result non-negative, because Java's % keeps the sign. With 3
        // modes, reverse from 0 gives 2.
        return reverse ? (mode - 1 + modeCount) % modeCount : (mode + 1) % modeCount;
    }

    /** Trigger the release of a held ability even when the hold is interrupted. */
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity,
                                                       int keyNumber, int mode) {
        return true;
    }

    /** Extra hit of the given damage type that ignores the target's invulnerability frames. */
    protected void bonusElementalHit(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                    ResourceKey<DamageType> type, int mode, float damage) {
        // Zero or negative damage deals no hit at all.
        if (damage <= 0) return;
        // Same i-frame save and restore as a normal hit, so this extra hit neither gets blocked
        // nor blocks the next.
        int invulnerableTime = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(this.createSource(instance, owner, type, mode), damage);
        target.invulnerableTime = invulnerableTime;
    }

    /**
     * Advance a chain counter stored under {@code prefix}. If more than 60
     * ticks passed since the last step it restarts at one; otherwise it grows
     * up to {@link #CHAIN_MAX}.
     */
    protected int advanceChain(ManasSkillInstance instance, LivingEntity owner, String prefix) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = owner.level().getGameTime();
        // A missing key reads as 0, so the first step restarts at one once the game time exceeds
        // 60.
        long last = tag.getLong(prefix + "Time");
        // Example: steps at ticks 100 and 150 give 2. A step at 250, 100 ticks later, restarts at
        // 1. A long streak stays at 3.
        int next = now - last > CHAIN_WINDOW ? 1 : Math.min(CHAIN_MAX, tag.getInt(prefix) + 1);
        tag.putLong(prefix + "Time", now);
        tag.putInt(prefix, next);
        instance.markDirty();
        return next;
    }

    /** Reset the chain counter stored under {@code prefix}. */
    protected void resetChain(ManasSkillInstance instance, String prefix) {
        // Only the count is cleared. The stored time stays, so the next step yields 1 either way.
        instance.getOrCreateTag().putInt(prefix, 0);
        instance.markDirty();
    }

    /** Shared text charge bar for toggled buffs. */
    protected Component chargeBar(String prefix, float ratio) {
        // 20 segments. A ratio of 0.35 fills 7 of them. At 1 or more, every segment keeps the
        // bright colour.
        int filled = (int) (ratio * 20);
        String color = ratio >= 1 ? "\u00a7a" : ratio >= 0.5f ? "\u00a7e" : "\u00a76";
        StringBuilder bar = new StringBuilder(color);
        for (int i = 0; i < 20; i++) {
            // The colour switches to dark grey at the first unfilled segment.
            if (i == filled) bar.append("\u00a78");
            bar.append("|");
        }
        // Truncated, so 0.999 shows 99%.
        int percent = (int) (ratio * 100);
        return Component.literal(prefix + " \u00a77[" + bar + "\u00a77] \u00a7f" + percent + "%");
    }

    /** Chain tuning: window in ticks, stack cap, per-stack bonus and payoff. */
    protected static final int CHAIN_WINDOW = 60;
    protected static final int CHAIN_MAX = 3;
    protected static final float CHAIN_PER_STACK = 0.08f;
    protected static final float CHAIN_PAYOFF = 0.55f;
}
