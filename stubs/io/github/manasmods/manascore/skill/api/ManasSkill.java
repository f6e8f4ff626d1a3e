// Stand-in for ManasCore's ManasSkill: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * A skill type, registered in {@code manascore_skill:skills}. Per-entity state lives in its
 * {@link ManasSkillInstance}; the host calls the callbacks below where the game would.
 */
public class ManasSkill {

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    /** Id of this skill in the skill registry, or null when it is not registered. */
    @Nullable
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        if (id == null) return null;
        return Component.translatable(id.getNamespace() + ".skill." + id.getPath());
    }

    /** The name as shown in chat: in brackets. */
    public MutableComponent getChatDisplayName(boolean withDescription) {
        MutableComponent name = getName();
        MutableComponent shown = Component.literal("[");
        shown.append(name == null ? Component.literal("?") : name);
        shown.append("]");
        return shown;
    }

    // ---- properties -------------------------------------------------------------------

    public int getMaxMastery() {
        return 100;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    /** Longest the key may be held before the host releases it (ticks). */
    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return 72000;
    }

    /** Whether onRelease runs when holding ends because onHeld returned false. */
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        return false;
    }

    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    // ---- callbacks --------------------------------------------------------------------

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    /** Called every tick while the key is held; false stops holding. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    /** The owner is about to be damaged; false cancels the damage. */
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity owner, DamageSource source, float amount) {
        return true;
    }

    /** The owner damages target; the amount may be changed; false cancels the damage. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        return true;
    }

    /** The owner takes damage; the amount may be changed; false cancels the damage. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        return true;
    }

    /** The owner dies; false stops the later skills' onDeath. A skill keeps the owner alive by restoring its health. */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity owner, DamageSource source) {
        return true;
    }

    /** An effect is about to be added to the owner; false refuses it. */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity owner, @Nullable Entity source, Changeable<MobEffectInstance> effect) {
        return true;
    }

    public void onRespawn(ManasSkillInstance instance, ServerPlayer owner, boolean conqueredEnd) {
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
