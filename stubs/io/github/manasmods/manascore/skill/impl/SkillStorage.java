// Stand-in for ManasCore's SkillStorage: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.storage.api.Storage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * The skills one entity has learned (id -> instance, in learning order), the skills whose key
 * is held, and the host-side handling of key presses, toggles, ticks and combat callbacks.
 */
public class SkillStorage extends Storage {
    private final LivingEntity owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<ManasSkillInstance> heldSkills = new ArrayList<>();
    private final Map<ManasSkillInstance, Held> heldStates = new IdentityHashMap<>();
    private int lastTick = Integer.MIN_VALUE;

    private static final class Held {
        final int keyNumber;
        final int mode;
        int ticks;

        Held(int keyNumber, int mode) {
            this.keyNumber = keyNumber;
            this.mode = mode;
        }
    }

    public SkillStorage(LivingEntity owner) {
        super(owner);
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    // ---- queries ----------------------------------------------------------------------

    /** A snapshot of the learned skills (safe to forget skills while iterating it). */
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(skills.values());
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : skills.get(id));
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return skill == null ? Optional.empty() : getSkill(skill.getRegistryName());
    }

    /** The instances whose key is currently held; removing one stops its holding. */
    public List<ManasSkillInstance> getHeldSkills() {
        return heldSkills;
    }

    // ---- learn / forget / update ------------------------------------------------------

    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance(), null);
    }

    /** Learns the instance unless it is unregistered, already known, or an UNLOCK_SKILL listener refuses. */
    public boolean learnSkill(ManasSkillInstance instance, @Nullable Component unlockMessage) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        Changeable<Component> message = Changeable.of(unlockMessage);
        for (SkillEvents.UnlockSkill listener : SkillEvents.UNLOCK_SKILL.listeners()) {
            EventResult result = listener.unlockSkill(instance, owner, message);
            if (result.interruptsFurtherEvaluation()) {
                if (result.isFalse()) return false;
                break;
            }
        }
        skills.put(id, instance);
        instance.markDirty();
        markDirty();
        instance.onLearnSkill(owner);
        if (message.get() != null) owner.sendSystemMessage(message.get());
        return true;
    }

    /** Puts the instance in (replacing the one with the same id) without any event. */
    public void updateSkill(ManasSkillInstance instance, boolean sync) {
        ResourceLocation id = instance.getSkillId();
        if (id == null) return;
        ManasSkillInstance old = skills.put(id, instance);
        if (old != null && old != instance) stopHolding(old);
        instance.markDirty();
        markDirty();
    }

    public boolean forgetSkill(ResourceLocation id, @Nullable Component forgetMessage) {
        ManasSkillInstance instance = id == null ? null : skills.remove(id);
        if (instance == null) return false;
        stopHolding(instance);
        markDirty();
        instance.onForgetSkill(owner);
        if (forgetMessage != null && !forgetMessage.getString().isEmpty()) owner.sendSystemMessage(forgetMessage);
        return true;
    }

    public boolean forgetSkill(ManasSkill skill, @Nullable Component forgetMessage) {
        return skill != null && forgetSkill(skill.getRegistryName(), forgetMessage);
    }

    public boolean forgetSkill(ManasSkillInstance instance) {
        return instance != null && forgetSkill(instance.getSkillId(), null);
    }

    /** A respawned (or returning) player keeps the old one's skills as they were: mastery, toggles, cooldowns, tags. */
    public void copyFrom(SkillStorage old) {
        for (ManasSkillInstance instance : old.getLearnedSkills()) skills.put(instance.getSkillId(), instance);
        markDirty();
    }

    // ---- keys (called by the host) ----------------------------------------------------

    /** Whether the mode may be used now: not on cooldown, or the skill may ignore its cooldown. */
    private boolean offCoolDown(ManasSkillInstance instance, int mode) {
        return !instance.onCoolDown(mode) || instance.canIgnoreCoolDown(owner, mode);
    }

    /** The skill's key is pressed in a mode (refused while the mode is on cooldown): ACTIVATE_SKILL, then onPressed, then it counts as held. */
    public boolean handleSkillPress(ResourceLocation id, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(id);
        if (instance == null || !offCoolDown(instance, mode)) return false;
        Changeable<ManasSkillInstance> changeable = Changeable.of(instance);
        for (SkillEvents.ActivateSkill listener : SkillEvents.ACTIVATE_SKILL.listeners()) {
            EventResult result = listener.activateSkill(changeable, owner, keyNumber, mode);
            if (result.interruptsFurtherEvaluation()) {
                if (result.isFalse()) return false;
                break;
            }
        }
        instance = changeable.get();
        if (instance == null) return false;
        instance.onPressed(owner, keyNumber, mode);
        if (!heldStates.containsKey(instance) && skills.containsValue(instance)) {
            heldSkills.add(instance);
            heldStates.put(instance, new Held(keyNumber, mode));
        }
        return true;
    }

    /** The skill's key is released: onRelease with the ticks it was held (not while the mode is on cooldown). */
    public boolean handleSkillRelease(ResourceLocation id, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(id);
        if (instance == null) return false;
        Held held = heldStates.get(instance);
        boolean wasHeld = held != null && heldSkills.contains(instance);
        stopHolding(instance);
        if (!wasHeld || !offCoolDown(instance, held.mode)) return false;
        instance.onRelease(owner, held.ticks, keyNumber, mode);
        return true;
    }

    /** Toggles the skill on or off (TOGGLE_SKILL first; only skills that can be toggled). */
    public boolean handleSkillToggle(ResourceLocation id) {
        ManasSkillInstance instance = skills.get(id);
        if (instance == null) return false;
        Changeable<ManasSkillInstance> changeable = Changeable.of(instance);
        for (SkillEvents.ToggleSkill listener : SkillEvents.TOGGLE_SKILL.listeners()) {
            EventResult result = listener.toggleSkill(changeable, owner);
            if (result.interruptsFurtherEvaluation()) {
                if (result.isFalse()) return false;
                break;
            }
        }
        instance = changeable.get();
        if (instance == null || !instance.canBeToggled(owner)) return false;
        if (instance.isToggled()) {
            instance.setToggled(false);
            instance.onToggleOff(owner);
        } else {
            instance.setToggled(true);
            instance.onToggleOn(owner);
        }
        markDirty();
        return true;
    }

    private void stopHolding(ManasSkillInstance instance) {
        heldSkills.remove(instance);
        heldStates.remove(instance);
    }

    // ---- tick (called by the host once per entity tick) -------------------------------

    public void tick() {
        if (owner.tickCount == lastTick) return;
        lastTick = owner.tickCount;
        boolean secondPassed = owner.tickCount % 20 == 0;
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (!skills.containsValue(instance)) continue;
            if (secondPassed) instance.decreaseCoolDowns();
            if (!runPreTick(instance)) continue;
            if (instance.canTick(owner)) instance.onTick(owner);
        }
        heldStates.keySet().removeIf(instance -> !heldSkills.contains(instance));
        for (ManasSkillInstance instance : new ArrayList<>(heldSkills)) {
            Held held = heldStates.get(instance);
            if (held == null || !skills.containsValue(instance)) {
                stopHolding(instance);
                continue;
            }
            if (held.ticks == 0 && !offCoolDown(instance, held.mode)) { // a hold starts only off cooldown
                stopHolding(instance);
                continue;
            }
            boolean keep = instance.onHeld(owner, held.ticks, held.mode);
            held.ticks++;
            keep = keep && held.ticks < instance.getSkill().getMaxHeldTime(instance, owner);
            if (!keep && heldStates.get(instance) == held) {
                stopHolding(instance);
                if (instance.getSkill().shouldTriggerReleaseOnHeldInterrupt(instance, owner, held.keyNumber, held.mode)) {
                    instance.onRelease(owner, held.ticks, held.keyNumber, held.mode);
                }
            }
        }
    }

    private boolean runPreTick(ManasSkillInstance instance) {
        for (SkillEvents.SkillTick listener : SkillEvents.SKILL_PRE_TICK.listeners()) {
            EventResult result = listener.tick(instance, owner);
            if (result.interruptsFurtherEvaluation()) return !result.isFalse();
        }
        return true;
    }

    // ---- combat callbacks (called by the host's damage / death / effect events) -------

    public boolean onBeingDamaged(DamageSource source, float amount) {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (!instance.onBeingDamaged(owner, source, amount)) return false;
        }
        return true;
    }

    public boolean onTakenDamage(DamageSource source, Changeable<Float> amount) {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (!instance.onTakenDamage(owner, source, amount)) return false;
        }
        return true;
    }

    public boolean onDamageEntity(LivingEntity target, DamageSource source, Changeable<Float> amount) {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (!instance.onDamageEntity(owner, target, source, amount)) return false;
        }
        return true;
    }

    /** Each skill's onDeath in turn until one returns false; a skill that revives the owner restores its health. */
    public boolean onDeath(DamageSource source) {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (!instance.onDeath(owner, source)) return false;
        }
        return true;
    }

    public boolean onEffectAdded(@Nullable Entity source, Changeable<MobEffectInstance> effect) {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (!instance.onEffectAdded(owner, source, effect)) return false;
        }
        return true;
    }

    public void onRespawn(ServerPlayer player, boolean conqueredEnd) {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            instance.onRespawn(player, conqueredEnd);
        }
    }
}
