/*
 * Implements the Anathema unique skill on the server. onTick reapplies attribute modifiers and
 * hidden effects every tick according to the slot and toggle state, while the two damage hooks
 * rescale hits in both directions. onPressed sends mode 0 to cleave and mode 1 to nullField, and
 * each is guarded by a cooldown at the same index. Modifiers use the fixed ids below, so setAttr
 * adds each one at most once, and removeAttr, stripInSlot and clearOwnerPassives undo exactly what
 * was added. sever is the shared buff-stripping step used by the passive proc, Cleave and Null
 * Field.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Anathema — Unique.
 * <p>
 * Always: -75% magicule gain and -20% aura gain. While slotted: +30% attack
 * speed and Strengthen. Toggled "release" adds +20% attack speed, dodge
 * invulnerability and Resistance, draining aura and switching off when the
 * owner runs out. R: Antimagic Cleave — barrier- and resistance-piercing hit
 * that strips the target's buffs. T: Null Field — strips buffs from nearby
 * non-allies. Physical/battlewill hits deal 10% more with a 10% chance to
 * sever; other outgoing damage is reduced 65%, and non-physical damage taken
 * from an attacker is increased 20%.
 */
public class AnathemaSkill extends BaseUniqueSkill {

    /**
     * These are fixed modifier ids. setAttr skips an attribute that already holds a modifier with
     * the same id, so a changed amount takes effect only after the old modifier has been removed.
     */
    private static final ResourceLocation MAGICULE_GAIN_MOD = rl("anathema_magicule_gain");
    private static final ResourceLocation GROWTH_MOD = rl("anathema_growth");
    private static final ResourceLocation ATKSPD_MOD = rl("anathema_attack_speed");
    private static final ResourceLocation ATKSPD_RELEASE_MOD = rl("anathema_attack_speed_released");
    private static final ResourceLocation DODGE_MOD = rl("anathema_dodge");

    /**
     * These are energy thresholds passed as the second argument of EnergyHelper.isOutOfEnergy,
     * with zero as the third. When the check reports the owner out of energy, the ability or
     * toggle does nothing further.
     */
    private static final double CLEAVE_AURA = 400;
    private static final double FIELD_AURA = 500;
    private static final double TOGGLE_AURA = 100;

    /**
     * Cleave's cooldown is set on instance slot 0 and Null Field's on slot 1, matching the mode
     * numbers checked in onPressed.
     */
    private static final int CLEAVE_CD = 10;
    private static final int FIELD_CD = 25;

    private static ResourceLocation rl(String s) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", s);
    }

    @Override
    public int getModes(ManasSkillInstance i) {
        // Indexes 0 and 1 map to the ids in getModeId and to the branches of onPressed, and the
        // base nextMode wraps between them.
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance i, int mode) {
        return switch (mode) {
            case 0 -> "antimagic_cleave";
            case 1 -> "null_field";
            default -> "default";
        };
    }

    /**
     * Returning true lets the owner switch on the release state that onTick reads through
     * isToggled.
     */
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) {
        return true;
    }

    public boolean canTick(ManasSkillInstance i, LivingEntity e) {
        return true;
    }

    /**
     * Both costs are zero because each ability checks energy itself through
     * EnergyHelper.isOutOfEnergy, and only after its own preconditions pass.
     */
    public double getAuraCost(net.minecraft.world.entity.LivingEntity entity, ManasSkillInstance i, int mode) {
        return 0;
    }

    public double getMagiculeCost(net.minecraft.world.entity.LivingEntity entity, ManasSkillInstance i, int mode) {
        return 0;
    }

    /**
     * Turns a registry supplier into the holder that MobEffectInstance and getEffect expect.
     */
    private Holder<MobEffect> eff(RegistrySupplier<MobEffect> s) {
        return TensuraMobEffects.getReference(s);
    }

    public boolean onEffectAdded(ManasSkillInstance i, LivingEntity e, Entity src, Changeable<MobEffectInstance> newEff) {
        // Returning true lets the effect through, so an unslotted owner or an empty change is
        // never blocked, and only Anti-Skill gets a false result.
        if (!this.isInSlot(e) || newEff.isEmpty()) return true;
        // While slotted, the owner is immune to Anti-Skill.
        return !newEff.get().is(eff(TensuraMobEffects.ANTI_SKILL));
    }

    public boolean onDamageEntity(ManasSkillInstance i, LivingEntity owner, LivingEntity target, DamageSource src, Changeable<Float> amount) {
        // Only the physical or battlewill bonus needs the skill slotted, while the 0.35 factor on
        // every other damage applies whenever this hook runs. For example, a 20 damage sword hit
        // becomes 22, and a 20 damage spell becomes 7.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) {
            if (this.isInSlot(owner)) {
                amount.set(amount.get() * 1.10f);
                // Each qualifying hit rolls on its own, so about one hit in ten strips the
                // target's beneficial effects and applies Anti-Skill.
                if (owner.getRandom().nextFloat() < 0.10f) this.sever(target);
            }
        } else {
            amount.set(amount.get() * 0.35f);
        }
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance i, LivingEntity e, DamageSource src, Changeable<Float> amount) {
        // Requires an attacking entity, so non-physical damage without a source entity keeps its
        // amount. For example, 10 magic damage from a mob becomes 12. No slot check is made here.
        if (!TensuraDamageHelper.isPhysicalAttack(src) && src.getEntity() != null) {
            amount.set(amount.get() * 1.20f);
        }
        return true;
    }

    public void onTick(ManasSkillInstance i, LivingEntity e) {
        if (e.level().isClientSide) return;

        // The gain penalties are applied before the slot check, so they stay while unslotted and
        // only clearOwnerPassives removes them. ADD_MULTIPLIED_TOTAL scales the final value, so a
        // magicule gain of 1.0 becomes 0.25 and an aura gain of 1.0 becomes 0.8.
        this.setAttr(e, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_MOD, -0.75,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        this.setAttr(e, TensuraAttributes.AURA_GAIN, GROWTH_MOD, -0.20,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // When unslotted, the slot-only bonuses are stripped every tick, which is harmless when
        // none are present, and the toggle logic is skipped.
        if (!this.isInSlot(e)) {
            this.stripInSlot(e);
            return;
        }

        this.setAttr(e, Attributes.ATTACK_SPEED, ATKSPD_MOD, 0.30, AttributeModifier.Operation.ADD_VALUE);
        boolean toggled = i.isToggled();
        // Refreshed each tick with a 200 tick duration, using amplifier 1 while released and 0
        // otherwise. The hidden flags are the ones removeOwnEffect later looks for.
        e.addEffect(new MobEffectInstance(eff(TensuraMobEffects.STRENGTHEN), 200, toggled ? 1 : 0, false, false, false));

        if (toggled) {
            // Energy is checked only once every 20 ticks. When it reports out of energy, the
            // toggle is cleared, synced with markDirty and its bonuses removed, and the return
            // skips reapplying them this tick.
            if (e.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(e, TOGGLE_AURA, 0)) {
                i.setToggled(false);
                i.markDirty();
                this.onToggleOff(i, e);
                return;
            }
            // The release bonuses use separate ids, so they stack on the base modifier. Attack
            // speed gets 0.30 plus 0.20, and dodge invulnerability gets 0.5.
            this.setAttr(e, Attributes.ATTACK_SPEED, ATKSPD_RELEASE_MOD, 0.20, AttributeModifier.Operation.ADD_VALUE);
            this.setAttr(e, TensuraAttributes.DODGE_INVULNERABILITY, DODGE_MOD, 0.5, AttributeModifier.Operation.ADD_VALUE);
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, false, false, false));
        } else {
            // This repeats the cleanup on every untoggled tick, so the release bonuses cannot
            // outlast the toggle whatever turned it off.
            this.removeAttr(e, Attributes.ATTACK_SPEED, ATKSPD_RELEASE_MOD);
            this.removeAttr(e, TensuraAttributes.DODGE_INVULNERABILITY, DODGE_MOD);
            this.removeOwnEffect(e, MobEffects.DAMAGE_RESISTANCE);
        }
    }

    /**
     * Only plays a sound, since the release bonuses are applied by onTick on its next server tick.
     */
    public void onToggleOn(ManasSkillInstance i, LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.6f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance i, LivingEntity e) {
        // Also reached from onTick when energy runs out and from the base onForgetSkill. It
        // removes Resistance directly with removeEffect rather than through removeOwnEffect.
        this.removeAttr(e, Attributes.ATTACK_SPEED, ATKSPD_RELEASE_MOD);
        this.removeAttr(e, TensuraAttributes.DODGE_INVULNERABILITY, DODGE_MOD);
        e.removeEffect(MobEffects.DAMAGE_RESISTANCE);
    }

    /**
     * Undoes everything the slotted branch of onTick applies, but leaves the two gain penalties in
     * place.
     */
    private void stripInSlot(LivingEntity e) {
        this.removeAttr(e, Attributes.ATTACK_SPEED, ATKSPD_MOD);
        this.removeAttr(e, Attributes.ATTACK_SPEED, ATKSPD_RELEASE_MOD);
        this.removeAttr(e, TensuraAttributes.DODGE_INVULNERABILITY, DODGE_MOD);
        this.removeOwnEffect(e, eff(TensuraMobEffects.STRENGTHEN));
        this.removeOwnEffect(e, MobEffects.DAMAGE_RESISTANCE);
    }

    private void removeOwnEffect(LivingEntity e, Holder<MobEffect> effect) {
        MobEffectInstance inst = e.getEffect(effect);
        // Only an instance that is non-ambient, without particles and without an icon matches,
        // which are the flags this skill uses. An instance with particles or an icon is therefore
        // kept.
        if (inst != null && !inst.isAmbient() && !inst.isVisible() && !inst.showIcon()) {
            e.removeEffect(effect);
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance i, LivingEntity e) {
        // Removes the gain penalties that stripInSlot keeps, then all the slot-only bonuses.
        this.removeAttr(e, TensuraAttributes.MAGICULE_GAIN, MAGICULE_GAIN_MOD);
        this.removeAttr(e, TensuraAttributes.AURA_GAIN, GROWTH_MOD);
        this.stripInSlot(e);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity self, int keyNumber, int mode) {
        if (self.level().isClientSide) return;
        switch (mode) {
            // The cooldown index equals the mode, and any other mode value does nothing.
            case 0 -> { if (!instance.onCoolDown(0)) cleave(instance, self); }
            case 1 -> { if (!instance.onCoolDown(1)) nullField(instance, self); }
        }
    }

    private void cleave(ManasSkillInstance instance, LivingEntity self) {
        // Picks the entity the owner is aiming at within 6 blocks. With no target, no energy
        // check, mastery or cooldown happens.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(self, 6.0, true, false);
        if (target == null) return;
        if (EnergyHelper.isOutOfEnergy(self, CLEAVE_AURA, 0)) return;

        // Hit through barriers and resistances, then strip the target's buffs.
        this.pierce(instance, self, target, 0, 50.0f);
        // sever runs after the 50 damage, so the target's beneficial effects are still present
        // during that hit.
        this.sever(target);
        if (self.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1, target.getZ(), 30, 0.5, 0.6, 0.5, 0.4);
        }
        self.level().playSound(null, self.getX(), self.getY(), self.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT, TensuraSkill.ABILITY_SOUND, 1.0f, 0.7f);
        // Mastery and the cooldown of 10 are recorded only after the hit and strip have happened.
        instance.addMasteryPoint(self);
        instance.setCoolDown(CLEAVE_CD, 0);
    }

    private void nullField(ManasSkillInstance instance, LivingEntity self) {
        // Energy is the only precondition, so mastery and the cooldown of 25 are applied even when
        // nobody is in range.
        if (EnergyHelper.isOutOfEnergy(self, FIELD_AURA, 0)) return;

        // inflate(8) grows the owner's box by 8 on every side, so a 0.6 wide owner gets a box 16.6
        // wide. The owner and anything isAlliedTo the owner are excluded.
        var nearby = self.level().getEntitiesOfClass(LivingEntity.class,
                self.getBoundingBox().inflate(8), e -> e != self && !e.isAlliedTo(self));
        for (LivingEntity e : nearby) {
            this.sever(e);
        }
        if (self.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SCULK_SOUL, self.getX(), self.getY() + 1, self.getZ(), 60, 6, 1.5, 6, 0.05);
            sl.sendParticles(ParticleTypes.SQUID_INK, self.getX(), self.getY() + 1, self.getZ(), 40, 6, 1.5, 6, 0.02);
        }
        self.level().playSound(null, self.getX(), self.getY(), self.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, TensuraSkill.ABILITY_SOUND, 1.0f, 1.2f);
        instance.addMasteryPoint(self);
        instance.setCoolDown(FIELD_CD, 1);
    }

    /**
     * Remove every beneficial effect from the target and apply Anti-Skill
     * for 100 ticks.
     */
    private void sever(LivingEntity e) {
        // Iterates a copy because removeEffect changes the collection that getActiveEffects
        // returns.
        for (MobEffectInstance inst : List.copyOf(e.getActiveEffects())) {
            if (inst.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) {
                e.removeEffect(inst.getEffect());
            }
        }
        // Added after the loop so the removal pass cannot touch it. It lasts 100 ticks with
        // amplifier 0.
        e.addEffect(new MobEffectInstance(eff(TensuraMobEffects.ANTI_SKILL), 100, 0));
    }

    /**
     * Deal damage that bypasses barriers and resistances, ignoring the
     * target's invulnerability frames for this hit.
     */
    private void pierce(ManasSkillInstance instance, LivingEntity self, LivingEntity target, int mode, float amount) {
        // Bypass level 2 is then set for both barriers and resistances through the
        // TensuraDamageSource interface.
        DamageSource src = this.createSource(instance, self, DamageTypes.MOB_ATTACK, mode);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(2f);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2f);
        // invulnerableTime is zeroed so the hit lands even right after other damage. It is then
        // restored, so this hit neither clears nor extends the target's existing frames.
        int iframes = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(src, amount);
        target.invulnerableTime = iframes;
    }

    private void setAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        // A null instance means the entity lacks the attribute. An existing modifier with this id
        // makes the call a no-op, so calling it every tick adds the modifier once.
        if (inst == null || inst.getModifier(id) != null) return;
        inst.addOrReplacePermanentModifier(new AttributeModifier(id, amount, op));
    }

    private void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(attr);
        // Removing an absent id is harmless, so cleanup can run every tick.
        if (inst != null) inst.removeModifier(id);
    }
}
