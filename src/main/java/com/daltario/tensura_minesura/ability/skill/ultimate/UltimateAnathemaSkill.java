/*
 * Implements a three-mode darkness ultimate skill: defensive and damage hooks, a per-tick passive
 * loop, a toggle, and three pressed attacks. The effect, damage and tick hooks act only while
 * isInSlot holds; off-slot, onTick and clearOwnerPassives strip the same set of passive effects.
 * onPressed picks a mode from its state argument, and each mode checks its own energy, acts,
 * awards mastery and sets the cooldown at its own mode index. The toggle adds growth and the
 * strengthen/resistance pair each tick and is dropped when energy runs out. sever is the shared
 * debuff used by physical hits and by all three modes.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Anátema — skill ultimate de darkness.
 *
 * <h3>3 modos</h3>
 * <ol>
 * <li><b>Demon Slayer</b> — corte de aura + AOE darkness a frente + severing em area.</li>
 * <li><b>Null Ruin</b> — círculo escuro + AOE darkness + severing e {@code silence} em area.</li>
 * <li><b>Black Meteor</b> — teleporta ate o alvo e golpeia ignorando barreira e resistencia.</li>
 * </ol>
 * <h3>Toggle</h3>
 * crescimento + strengthen/resistance continuos; desliga quando a energia acaba.
 */
public class UltimateAnathemaSkill extends BaseUltimateSkill {

    public static final double EVOLVE_MP = 5_000.0D;

    // cooldowns dos modos
    private static final int SLAYER_CD = 10;
    /**
     * These values go to setCoolDown with the mode's index (0, 1 or 2), so each mode has its own
     * cooldown slot.
     */
    private static final int RUIN_CD = 22;
    private static final int METEOR_CD = 20;
    // custo de energia checado a cada segundo com o toggle ligado
    private static final double TOGGLE_AP = 100.0D;

    /**
     * This count must match the three ids in getModeId and the three branches in onPressed.
     */
    @Override
    public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode indices map 0, 1 and 2 to ids, and any other index falls back to "default".
        return switch (mode) {
            case 0 -> "demon_slayer";
            case 1 -> "null_ruin";
            case 2 -> "black_meteor";
            default -> "default";
        };
    }

    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
    @Override public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    /**
     * Both costs are zero because each mode checks its own amount through
     * EnergyHelper.isOutOfEnergy: 400 for Demon Slayer, 700 for Null Ruin and 900 for Black
     * Meteor.
     */
    @Override public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }
    @Override public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    // defesas

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        // Off-slot or with an empty effect, the result is true; it is false only for an incoming
        // anti-skill effect, which is the same effect sever puts on enemies.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        // imune a anti-skill
        return !effect.get().is(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL));
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource damageSource,
                                 Changeable<Float> damage) {
        // Physical attacks and damage with no attacking entity keep their full amount.
        if (!isInSlot(entity) || TensuraDamageHelper.isPhysicalAttack(damageSource)
                || damageSource.getEntity() == null) return true;
        // dano nao fisico com atacante reduzido a 25%
        damage.set(damage.get() * 0.25f);
        return true;
    }

    // dano fisico/battlewill

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        if (!isInSlot(entity) || !TensuraDamageHelper.isPhysicalOrBattlewill(source, entity)) return true;
        // For example, a 20 damage hit becomes 30 before the severing roll.
        damage.set(damage.get() * 1.5f);
        // chance de severing maior com o toggle ligado
        float chance = instance.isToggled() ? 0.55f : 0.30f;
        // A single roll against 0.55 while toggled or 0.30 otherwise, so a toggled owner severs on
        // just over half of qualifying hits.
        if (entity.getRandom().nextFloat() < chance) sever(target);
        // bypass de resistencia nivel 2
        ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(2.0f);
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Effects are only changed on the server.
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            // These five removals match clearOwnerPassives, so both off-slot paths leave the owner
            // in the same state.
            removeResistanceDegrade(entity);
            removeDodge(entity);
            removeGrowth(entity);
            removeUnion(entity);
            removeSharedBuffs(entity);
            return;
        }
        // passivas enquanto no slot
        applyResistanceDegrade(entity);
        // Slot passives are re-applied every tick; the toggle part below runs only after them.
        applyThoughtAccel(entity);
        applyDodge(entity, 0.25, 0.25);
        applyEnergyRegen(entity, 0.4, 0.4);
        auraDust(entity, 0.25F, 0.0F, 0.35F, 2);
        // toggle: crescimento + uniao; desliga sem energia
        if (!instance.isToggled()) {
            // An untoggled skill keeps its slot passives but drops the toggle-only growth and
            // union.
            removeGrowth(entity);
            removeUnion(entity);
            return;
        }
        // applyUnion adds each effect only when it is missing, so calling it every tick does not
        // stack or reset the effects.
        applyGrowth(entity, 0.40);
        applyUnion(entity);
        // The check runs once every 20 ticks, about once a second, against TOGGLE_AP.
        if (entity.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, TOGGLE_AP, 0.0)) {
            // Turning the toggle off here and marking the instance dirty saves the change; the
            // removals take effect now rather than on the next tick.
            instance.setToggled(false);
            instance.markDirty();
            removeGrowth(entity);
            removeUnion(entity);
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Keep this list in step with the off-slot branch of onTick.
        removeResistanceDegrade(entity);
        removeDodge(entity);
        removeGrowth(entity);
        removeUnion(entity);
        removeSharedBuffs(entity);
    }

    /** strengthen II + damage_resistance continuos */
    private void applyUnion(LivingEntity entity) {
        Holder<MobEffect> strength = TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN);
        if (!entity.hasEffect(strength)) {
            // A duration of -1 makes the effect infinite, and amplifier 1 gives level II
            // strengthen.
            entity.addEffect(new MobEffectInstance(strength, -1, 1, false, false, false));
        }
        // Resistance uses amplifier 0, which is level I.
        if (!entity.hasEffect(MobEffects.DAMAGE_RESISTANCE)) {
            entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 0, false, false, false));
        }
    }

    private void removeUnion(LivingEntity entity) {
        // Removal goes through removeInfiniteEffect.
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN));
        removeInfiniteEffect(entity, MobEffects.DAMAGE_RESISTANCE);
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Union is added at once only when in slot; the sound plays either way.
        if (isInSlot(entity)) applyUnion(entity);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.TRANSFORM_BERSERKER.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Cleanup runs without a slot check, so toggling off always strips growth and union.
        removeGrowth(entity);
        removeUnion(entity);
    }

    // ativacao por modo

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int state) {
        if (entity.level().isClientSide) return;
        // The mode comes from state, not key, and each branch checks only its own cooldown index,
        // so one mode cooling down does not block another.
        if (state == 0 && !instance.onCoolDown(0)) demonSlayer(instance, entity);
        else if (state == 1 && !instance.onCoolDown(1)) nullRuin(instance, entity);
        else if (state == 2 && !instance.onCoolDown(2)) blackMeteor(instance, entity);
    }

    /** Demon Slayer. corte de aura + AOE darkness a frente + severing em area */
    private void demonSlayer(ManasSkillInstance instance, LivingEntity entity) {
        // When energy is short, the method returns before any effect, mastery or cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 400, 0)) return;
        shootAuraSlash(entity, instance, 0, 260.0F, 3.0F, 1.6F);
        // The impact point lies 4 blocks along the look direction, and the damage area has a
        // radius of 6 around that point.
        Vec3 thrust = entity.position().add(entity.getLookAngle().scale(4.0));
        aoeHurt(instance, entity, thrust, 6.0,
                TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, 260.0F);
        // severing AOE
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(6.0), o -> o != entity && !o.isAlliedTo(entity))) sever(t);
        if (entity.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.SQUID_INK,
                thrust.x, thrust.y + 1.0, thrust.z, 40, 2.0, 1.0, 2.0, 0.02);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PLAYER_ATTACK_CRIT,
                TensuraSkill.ABILITY_SOUND, 1.2F, 0.6F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.1F, 0.8F);
        shake(entity, 8.0, 0.03F, 8);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(SLAYER_CD, 0);
    }

    /** Null Ruin. circulo escuro + AOE darkness + severing e silence em area */
    private void nullRuin(ManasSkillInstance instance, LivingEntity entity) {
        // When energy is short, nothing happens and no cooldown is set.
        if (EnergyHelper.isOutOfEnergy(entity, 700, 0)) return;
        castCircle(entity, MagicCircleVariant.DARK, instance, 1);
        // Damage is centred on the caster with a radius of 8 and mode index 1.
        aoeHurt(instance, entity, entity.position(), 8.0,
                TensuraDamageTypes.DARKNESS_ELEMENTAL, 1, 180.0F);
        // The box is grown by 8 on every axis, so enemies near its corners can be farther than 8
        // blocks away and still be severed and silenced.
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(8.0), o -> o != entity && !o.isAlliedTo(entity))) {
            sever(t);
            // Silence lasts 120 ticks, about six seconds, at level I.
            t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 120, 0));
        }
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    70, 7.0, 1.5, 7.0, 0.05);
            sl.sendParticles(ParticleTypes.SQUID_INK, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    50, 7.0, 1.5, 7.0, 0.02);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, TensuraSkill.ABILITY_SOUND, 1.2F, 0.9F);
        shake(entity, 14.0, 0.04F, 14);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(RUIN_CD, 1);
    }

    /** Black Meteor. teleporta ate o alvo e golpeia ignorando barreira e resistencia */
    private void blackMeteor(ManasSkillInstance instance, LivingEntity entity) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 14.0, true, false);
        // With no target within 14 blocks, only the fail sound plays. The method returns before
        // the energy check, and no cooldown is set.
        if (target == null) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 900, 0)) return;
        // toward is the unit direction from caster to target, and the caster lands 1.2 blocks
        // short of the target along it. For example, a caster at (0,64,0) and a target at
        // (10,64,0) give toward (1,0,0) and a landing point of (8.8,64,0).
        Vec3 toward = target.position().subtract(entity.position()).normalize();
        Vec3 stand = target.position().subtract(toward.scale(1.2));
        entity.teleportTo(stand.x, stand.y, stand.z);
        DamageSource src = createSource(instance, entity, DamageTypes.MOB_ATTACK, 2);
        TensuraDamageSource tensuraSource = (TensuraDamageSource) src;
        // Barrier and resistance bypass are both set to level 2 on this source.
        tensuraSource.tensura$setBarrierBypassLevel(2.0f);
        tensuraSource.tensura$setResistanceBypassLevel(2.0f);
        // Saving and zeroing the invulnerability timer lets the 420 damage land even if the target
        // was just hit.
        int inv = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(src, 420.0F);
        // Restoring the old value means this strike does not give the target fresh hit immunity.
        target.invulnerableTime = inv;
        // sever runs after the damage, so the target's beneficial effects are still active while
        // the hit is resolved.
        sever(target);
        if (entity.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.SONIC_BOOM, target.getX(),
                target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 2, 0.1, 0.1, 0.1, 0.0);
        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                TensuraSoundEvents.INSTANT_MOVE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.9F);
        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, TensuraSkill.ABILITY_SOUND, 1.1F, 1.0F);
        entity.swing(InteractionHand.MAIN_HAND, true);
        shake(entity, 12.0, 0.045F, 12);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(METEOR_CD, 2);
    }

    // severing

    /** limpa efeitos beneficentes e aplica anti-skill */
    private void sever(LivingEntity target) {
        // Iterating over a copy lets effects be removed without changing the collection being
        // looped over.
        for (MobEffectInstance mi : List.copyOf(target.getActiveEffects())) {
            // Only beneficial effects are removed; neutral and harmful ones stay.
            if (mi.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) {
                target.removeEffect(mi.getEffect());
            }
        }
        // Anti-skill lasts 120 ticks, about six seconds, and is added even when the target had
        // nothing to remove.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 120, 0));
    }
}
