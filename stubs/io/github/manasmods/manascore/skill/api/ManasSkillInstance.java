// Stand-in for ManasCore's ManasSkillInstance: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/** One entity's copy of a skill: toggle state, mastery, cooldown per mode and a free CompoundTag. */
public class ManasSkillInstance {
    private final ManasSkill skill;
    private final Map<Integer, Integer> coolDowns = new TreeMap<>();
    private boolean toggled;
    private double mastery;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    @Nullable
    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    // ---- tag / dirty ------------------------------------------------------------------

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
        markDirty();
    }

    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        this.dirty = false;
    }

    // ---- toggle -----------------------------------------------------------------------

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    // ---- mastery ----------------------------------------------------------------------

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = Math.max(0.0D, mastery);
        markDirty();
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= getMaxMastery();
    }

    public void addMasteryPoint(LivingEntity entity) {
        addMasteryPoint(entity, 1.0D);
    }

    public void addMasteryPoint(LivingEntity entity, double points) {
        if (points <= 0.0D || isMastered(entity)) return;
        setMastery(Math.min(getMaxMastery(), mastery + points));
    }

    // ---- cooldowns (per mode, in seconds) ---------------------------------------------

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public void setCoolDown(int coolDown, int mode) {
        if (coolDown <= 0) coolDowns.remove(mode);
        else coolDowns.put(mode, coolDown);
        markDirty();
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) {
        return skill.canIgnoreCoolDown(this, entity, mode);
    }

    /** The cooldowns still running, mode -> seconds left. */
    public Map<Integer, Integer> getCoolDowns() {
        return java.util.Collections.unmodifiableMap(coolDowns);
    }

    /** Counts every running cooldown down by one (the host calls it once a second). */
    public void decreaseCoolDowns() {
        if (coolDowns.isEmpty()) return;
        coolDowns.replaceAll((mode, left) -> left - 1);
        coolDowns.values().removeIf(left -> left <= 0);
    }

    // ---- callbacks, forwarded to the skill --------------------------------------------

    public int getModes() {
        return skill.getModes(this);
    }

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public boolean canTick(LivingEntity entity) {
        return skill.canTick(this, entity);
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return skill.onHeld(this, entity, heldTicks, mode);
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void onLearnSkill(LivingEntity entity) {
        skill.onLearnSkill(this, entity);
    }

    public void onForgetSkill(LivingEntity entity) {
        skill.onForgetSkill(this, entity);
    }

    public boolean onBeingDamaged(LivingEntity owner, DamageSource source, float amount) {
        return skill.onBeingDamaged(this, owner, source, amount);
    }

    public boolean onDamageEntity(LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        return skill.onDamageEntity(this, owner, target, source, amount);
    }

    public boolean onTakenDamage(LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        return skill.onTakenDamage(this, owner, source, amount);
    }

    public boolean onDeath(LivingEntity owner, DamageSource source) {
        return skill.onDeath(this, owner, source);
    }

    public boolean onEffectAdded(LivingEntity owner, @Nullable Entity source, Changeable<MobEffectInstance> effect) {
        return skill.onEffectAdded(this, owner, source, effect);
    }

    public void onRespawn(ServerPlayer owner, boolean conqueredEnd) {
        skill.onRespawn(this, owner, conqueredEnd);
    }

    @Override
    public String toString() {
        return skill + "{mastery=" + mastery + ", toggled=" + toggled + ", coolDowns=" + coolDowns + "}";
    }
}
