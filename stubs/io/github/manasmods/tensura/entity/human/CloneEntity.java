// Stand-in for Tensura Reincarnated's CloneEntity: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;

/** A copy of an entity: its stats, gear, effects and (some) skills; an illusion vanishes when hit. */
public class CloneEntity extends PlayerLikeEntity {
    private static final List<Holder<Attribute>> COPIED_STATS = List.of(Attributes.MAX_HEALTH,
            Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MOVEMENT_SPEED);

    private ManasSkillInstance skill;
    private boolean illusion;
    private int life;
    private ResolvableProfile profile;

    public CloneEntity(EntityType<? extends CloneEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    /** Copies the source's stats (base values), health and, for ALL, every skill it has learned. */
    public void copyStatsAndSkills(LivingEntity source, CopySkill copySkill, boolean copyHealth) {
        for (Holder<Attribute> stat : COPIED_STATS) {
            AttributeInstance from = source.getAttribute(stat);
            AttributeInstance to = this.getAttribute(stat);
            if (from != null && to != null) to.setBaseValue(from.getBaseValue());
        }
        this.setHealth(copyHealth ? Math.min(source.getHealth(), this.getMaxHealth()) : this.getMaxHealth());
        if (copySkill == CopySkill.ALL) {
            SkillStorage mine = SkillAPI.getSkillsFrom(this);
            for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(source).getLearnedSkills())) {
                mine.learnSkill(instance.getSkill().createDefaultInstance(), null);
            }
        }
    }

    /** Copies the source's equipment (each slot's stack). */
    public void copyEquipments(LivingEntity source) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setItemSlot(slot, source.getItemBySlot(slot).copy());
        }
    }

    public static void copyEffects(LivingEntity source, CloneEntity clone) {
        for (MobEffectInstance instance : new ArrayList<>(source.getActiveEffects())) {
            clone.addEffect(new MobEffectInstance(instance));
        }
    }

    public static void copyRotation(LivingEntity source, CloneEntity clone) {
        clone.setYRot(source.getYRot());
        clone.setXRot(source.getXRot());
        clone.setYHeadRot(source.getYHeadRot());
        clone.yBodyRot = source.yBodyRot;
    }

    /** Gives the clone this skill instance (it is the clone's skill and is learned by it). */
    public void setSkill(ManasSkillInstance instance) {
        this.skill = instance;
        if (instance != null) SkillAPI.getSkillsFrom(this).learnSkill(instance, null);
    }

    public ManasSkillInstance getSkill() {
        return skill;
    }

    public boolean isIllusion() {
        return illusion;
    }

    public void setIllusion(boolean illusion) {
        this.illusion = illusion;
    }

    /** Ticks left before it vanishes (0: lasts). */
    public void setLife(int life) {
        this.life = life;
    }

    public int getLife() {
        return life;
    }

    public ResolvableProfile getProfile() {
        return profile;
    }

    public void setProfile(ResolvableProfile profile) {
        this.profile = profile;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (illusion && !this.level().isClientSide()) {
            this.discard();
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() != null && !this.level().isClientSide() && life > 0 && --life == 0) {
            this.discard();
        }
    }

    public static enum CopySkill {
        NONE,
        ALL;
    }
}
