/*
 * Defines an ultimate skill with three modes, built on BaseUltimateSkill. On each server tick
 * while isInSlot holds, onTick applies passive bonuses and dodge-chance modifiers. Once the skill
 * leaves the slot, clearOwnerPassives strips them. While slotted it also filters four incoming
 * effects and scales outgoing damage, sometimes applying anti-skill. Pressing mode 0 or 1 runs
 * decree or sacrifice, and holding mode 2 charges and then fires spear. Each mode uses the
 * cooldown index equal to its own number.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.projectile.magic.ThunderLanceProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

public class UltimateOdinSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 5000.0D;

    /**
     * Fixed modifier ids let setAttr detect a modifier it already added and let removeAttr remove
     * exactly that one.
     */
    private static final ResourceLocation DODGE_M = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "odin_dodge_melee");
    private static final ResourceLocation DODGE_P = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "odin_dodge_proj");

    /**
     * Passed to setCoolDown along with the index of the mode they belong to.
     */
    private static final int DECREE_CD = 54;
    private static final int SACRIFICE_CD = 150;
    private static final int SPEAR_CD = 9;

    @Override
    public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode outside 0 to 2 maps to "default".
        return switch (mode) {
            case 0 -> "gungnirs_decree";
            case 1 -> "allfathers_sacrifice";
            case 2 -> "spear_of_destiny";
            default -> "default";
        };
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0D; }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0D; }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity effectSource, Changeable<MobEffectInstance> effect) {
        // Returns true when the skill is not slotted or the effect is empty. While slotted, it
        // returns false only for blindness, nausea (CONFUSION), darkness or silence.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        MobEffectInstance e = effect.get();
        return !(e.is(MobEffects.BLINDNESS) || e.is(MobEffects.CONFUSION)
                || e.is(MobEffects.DARKNESS) || e.is(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE)));
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // The passives are only handled on the logical server.
        if (entity.level().isClientSide) return;
        // This runs on every tick while unslotted, so the removal calls must tolerate modifiers
        // that are already gone.
        if (!isInSlot(entity)) { clearOwnerPassives(instance, entity); return; }
        if (entity instanceof ServerPlayer sp) AttributeHelper.addAnalysisAttributes(sp, 2, 40);
        AttributeHelper.addPresenceSense(entity, 40.0D);
        // Adds 0.55 to melee and 0.70 to projectile dodge chance through ADD_VALUE modifiers.
        setAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M, 0.55D);
        setAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P, 0.70D);
        applyResistanceDegrade(entity);
        applyEnergyRegen(entity, 0.40D, 0.60D);
        auraDust(entity, 1.0F, 0.85F, 0.20F, 3);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer sp) AttributeHelper.removeAnalysisAttributes(sp, false, true, true);
        AttributeHelper.removePresenceSense(entity, 40.0D);
        removeAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M);
        removeAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P);
        removeResistanceDegrade(entity);
        removeSharedBuffs(entity);
    }

    private void setAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double val) {
        AttributeInstance i = e.getAttribute(attr);
        // Skips entities that lack the attribute. It also skips when the id is already present, so
        // a changed value only reaches an entity after removeAttr has cleared the old modifier.
        if (i == null || i.getModifier(id) != null) return;
        i.addOrReplacePermanentModifier(new AttributeModifier(id, val, AttributeModifier.Operation.ADD_VALUE));
    }

    private void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance i = e.getAttribute(attr);
        if (i != null) i.removeModifier(id);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> damage) {
        if (!isInSlot(owner)) return true;
        // Scales every hit by a quarter while slotted; for example, 20 damage becomes 25.
        damage.set(damage.get() * 1.25F);
        // nextFloat is uniform in 0 to 1, so this branch runs on roughly one hit in four.
        // Anti-skill then lasts 200 ticks at amplifier 0.
        if (owner.getRandom().nextFloat() < 0.25F) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 200, 0));
            owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 0.6F);
            // The particles sit at 60% of the target's bounding-box height, near its upper body.
            if (owner.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(), 10, 0.3, 0.4, 0.3, 0.05);
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyIndex, int mode) {
        if (entity.level().isClientSide) return;
        // Only modes 0 and 1 act on press. Mode 2 is handled in onHeld. Each mode checks the
        // cooldown slot matching its number.
        if (mode == 0 && !instance.onCoolDown(0)) decree(instance, entity);
        else if (mode == 1 && !instance.onCoolDown(1)) sacrifice(instance, entity);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int mode) {
        if (mode != 2) return false;
        if (instance.onCoolDown(2)) return false;
        // While charging returns true the hold continues and nothing fires. The first call that
        // returns false falls through to firing.
        if (charging(entity, instance, 2, 20, ticksHeld, "§9Spear of Destiny", ParticleTypes.ELECTRIC_SPARK)) return true;
        if (entity.level().isClientSide) return false;
        spear(instance, entity);
        // Returns false after firing, and also in every blocked case.
        return false;
    }

    private void decree(ManasSkillInstance instance, LivingEntity entity) {
        // If EnergyHelper reports the 1750 cost cannot be paid, it returns before any effect,
        // mastery or cooldown, so a failed press leaves the mode ready.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, 1750.0D)) return;
        // Each effect runs for 20 * 45 = 900 ticks. Amplifier 3 is level IV and amplifier 2 is
        // level III.
        selfEffects(entity,
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 20 * 45, 3, false, false, true),
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 45, 3, false, false, true),
                new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 45, 3, false, false, true),
                new MobEffectInstance(MobEffects.REGENERATION, 20 * 45, 3, false, false, true),
                new MobEffectInstance(MobEffects.DIG_SPEED, 20 * 45, 3, false, false, true),
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PROTECTION), 20 * 45, 2, false, false, true),
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 20 * 45, 0, false, false, true),
                new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SELF_REGENERATION), 20 * 45, 2, false, false, true));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.70F);
        instance.addMasteryPoint(entity);
        // The cooldown is set last, after the buffs, sound and mastery point.
        instance.setCoolDown(DECREE_CD, 0);
    }

    private void sacrifice(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, 2500.0D)) return;
        // Refuses when health is below 45% of max. At 100 max health, 44 is refused, while 80
        // drops to 48.
        if (entity.getHealth() < entity.getMaxHealth() * 0.45F) return;
        // Because the gate is 45%, the result is never below 0.45 * 0.60 = 27% of max health, so
        // this step alone cannot kill.
        entity.setHealth(entity.getHealth() * 0.60F);
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20 * 20, 2));
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20 * 20, 0));
        IAbility cap = TensuraStorages.getAbilityFrom(entity);
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // Each non-empty slot holding a different skill gets 150 mastery points for that skill. A
        // skill occupying two slots is looked up twice and gains 300. This skill itself gains none
        // here.
        for (AbilitySlot slot : cap.getAbilitySlots()) {
            if (slot.isEmpty()) continue;
            ManasSkill owned = slot.getSkill();
            if (owned == this) continue;
            // Skills in a slot that the SkillStorage does not hold are skipped silently by
            // ifPresent.
            storage.getSkill(owned.getRegistryName()).ifPresent(inst -> {
                for (int k = 0; k < 150; k++) inst.addMasteryPoint(entity);
            });
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.ENERGY_DRAIN.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.6F);
        // The cooldown goes on index 1 only after the health cost, debuffs and mastery grant have
        // all gone through.
        instance.setCoolDown(SACRIFICE_CD, 1);
    }

    private void spear(ManasSkillInstance instance, LivingEntity entity) {
        // Binds the ServerLevel needed to construct and add the projectile.
        if (!(entity.level() instanceof ServerLevel sl)) return;
        // Checks the 900 cost before building the lance. Returning here leaves the mode off
        // cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0D, 900.0D)) return;
        Vec3 look = entity.getLookAngle();
        ThunderLanceProjectile lance = new ThunderLanceProjectile(sl, entity);
        lance.setSkill(entity, instance, this, 2);
        lance.setSpeed(2.5F);
        lance.setNoGravity(true);
        lance.setDamage(1100.0F);
        lance.setLife(80);
        // Pushes the spawn point half the entity's width plus 0.5 along the look direction; at
        // width 0.6 that is 0.8. Only the x and z parts are used, and the height comes from the
        // eyes minus 0.1.
        Vec3 off = look.scale(entity.getBbWidth() / 2.0 + 0.5);
        lance.setPos(entity.getX() + off.x, entity.getEyeY() - 0.1, entity.getZ() + off.z);
        // The lance is aimed along the same look vector that was used for the offset.
        lance.shootFromRot(look);
        sl.addFreshEntity(lance);
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.00F);
        instance.addMasteryPoint(entity);
        // Cooldown index 2 is what onHeld checks before it starts charging again.
        instance.setCoolDown(SPEAR_CD, 2);
    }
}
