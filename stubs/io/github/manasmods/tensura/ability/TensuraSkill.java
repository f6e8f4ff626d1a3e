// Stand-in for Tensura Reincarnated's TensuraSkill: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Tensura's skill base: modes, energy costs, mode learning, ability slots. */
public class TensuraSkill extends ManasSkill {
    /** Sound category used for ability sounds. */
    public static final SoundSource ABILITY_SOUND = SoundSource.PLAYERS;
    public static final BaseConfig BASE_CONFIG = new BaseConfig();
    /** The loaded skill config (the stand-in loads the defaults at once). */
    public static final BaseConfig SKILL_CONFIG = BASE_CONFIG;
    /** Learning points a mode needs before it can be used. */
    public static final double MODE_LEARN_POINTS = 100.0D;
    /** Learning points one use adds. */
    public static final double MODE_LEARN_STEP = 10.0D;
    /** Instance tag flag: the skill costs no magicule. */
    public static final String NO_MAGICULE_COST = "NoMagiculeCost";

    /** Tensura's base skill config, with its defaults. */
    public static class BaseConfig {
        public final MasteryConfig Mastery = new MasteryConfig();
    }

    public static class MasteryConfig {
        /** Ticks a key must be held for one mastery point. */
        public int masteryHoldTick = 20;
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    // ---- modes ------------------------------------------------------------------------

    /** Id of a mode (used as its key for mode learning). */
    public String getModeId(ManasSkillInstance instance, int mode) {
        ResourceLocation id = getRegistryName();
        String base = id == null ? "skill" : id.getPath();
        return mode == 0 ? base : base + "_" + mode;
    }

    /** The mode after (or before, reverse) the given one, cycling through getModes. */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = Math.max(1, getModes(instance));
        return Math.floorMod(reverse ? mode - 1 : mode + 1, modes);
    }

    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return true;
    }

    /** Whether this skill is in one of the entity's ability slots. */
    public boolean isInSlot(LivingEntity entity) {
        for (AbilitySlot slot : TensuraStorages.getAbilityFrom(entity).getAbilitySlots()) {
            if (slot.getSkill() == this) return true;
        }
        return false;
    }

    /** Whether this skill is in one of the entity's ability slots (the instance is this skill's). */
    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance) {
        return isInSlot(entity);
    }

    /** A damage source of the given type caused by the skill's owner. */
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity owner, ResourceKey<DamageType> type, int mode) {
        return owner.damageSources().source(type, owner);
    }

    /**
     * Adds learning points to a mode. Returns true while the mode is not yet learned (the use
     * went into learning), false once it is learned.
     */
    public boolean learnMode(ManasSkillInstance instance, LivingEntity entity, int mode, double amount, boolean sendMessage) {
        String key = getModeId(instance, mode);
        CompoundTag tag = instance.getOrCreateTag();
        double progress = tag.getDouble(key);
        if (progress >= MODE_LEARN_POINTS) return false;
        progress = Math.min(MODE_LEARN_POINTS, progress + Math.max(0.0D, amount));
        tag.putDouble(key, progress);
        instance.markDirty();
        if (progress >= MODE_LEARN_POINTS && sendMessage) {
            entity.sendSystemMessage(Component.translatable("tensura.skill.mode_learned", key));
        }
        return true;
    }

    public boolean learnMode(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return learnMode(instance, entity, mode, MODE_LEARN_STEP, true);
    }

    // ---- costs ------------------------------------------------------------------------

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    /** Pays this mode's costs (magicule times multiplier); true when the entity cannot. */
    public boolean isOutOfEnergy(LivingEntity entity, ManasSkillInstance instance, int mode, float multiplier) {
        double aura = getAuraCost(entity, instance, mode);
        double magicule = getMagiculeCost(entity, instance, mode) * multiplier;
        if (instance.getTag() != null && instance.getTag().getBoolean(NO_MAGICULE_COST)) magicule = 0.0D;
        return EnergyHelper.isOutOfEnergy(entity, aura, magicule);
    }

    /** Whether an entity reaching newEP would acquire this skill. */
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        return false;
    }

    // ---- display ----------------------------------------------------------------------

    @Nullable
    public MutableComponent getColoredName() {
        return getName();
    }

    @Nullable
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        if (id == null) return null;
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }
}
