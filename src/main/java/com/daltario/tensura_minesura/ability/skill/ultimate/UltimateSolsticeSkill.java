/*
 * Implements an ultimate skill for a living entity with three modes: an area burst that heals
 * allies and strikes foes, a held light beam, and a charged piercing shot. While the skill is
 * slotted, its passive hooks block Blindness, Darkness and Fear, amplify the owner's holy and
 * light damage, reduce incoming darkness damage, and keep regeneration and night vision running
 * from onTick. Toggling the skill adds permanent self buffs and refreshes short buffs on nearby
 * allies. The charged shot is split across calls: onHeld sets an NBT flag on the instance, and
 * onRelease consumes that flag before fireOneShot does the damage.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Every one of the three modes reports zero aura and magicule cost here, so each action instead
 * checks energy through EnergyHelper.isOutOfEnergy with its own amount.
 */
public class UltimateSolsticeSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 6000.0;
    /**
     * Cooldowns passed to setCoolDown/beamRelease alongside the mode index they block: 0 for
     * rekindle, 1 for the beam, 2 for the shot.
     */
    private static final int REKINDLE_CD = 24, BEAM_CD = 10, ONESHOT_CD = 90;
    private static final double GUIDING_MP = 100.0;
    /**
     * ONESHOT_BASE is the damage at full charge, scaled linearly by charge ratio; ONESHOT_RANGE
     * caps the block raycast distance.
     */
    private static final float ONESHOT_BASE = 1000.0F, ONESHOT_RANGE = 44.0F;
    /**
     * Ticks held for full charge, and the minimum ticks below which a release fires nothing; 12 of
     * 40 gives a 0.3 minimum ratio.
     */
    private static final int ONESHOT_CHARGE = 40, ONESHOT_MIN = 12;

    @Override public int getModes(ManasSkillInstance i) { return 3; }
    @Override public String getModeId(ManasSkillInstance i, int m) { return switch (m) { case 0 -> "rekindle_the_world"; case 1 -> "solar_lance"; case 2 -> "one_shot_sunrise"; default -> "default"; }; }
    @Override public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    @Override
    public boolean onEffectAdded(ManasSkillInstance i, LivingEntity e, Entity src, Changeable<MobEffectInstance> eff) {
        if (isInSlot(e) && !eff.isEmpty()) {
            MobEffectInstance ei = eff.get();
            // Returning false refuses the effect, so these three never land on an owner who has
            // the skill in a slot.
            if (ei.is(MobEffects.BLINDNESS) || ei.is(MobEffects.DARKNESS) || ei.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))) return false;
        }
        return true;
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance i, LivingEntity e, LivingEntity t, DamageSource s, Changeable<Float> a) {
        if (!isInSlot(e)) return true;
        // Example: a 100-damage holy or light-elemental hit becomes 250.
        if (s.is(TensuraDamageTypes.HOLY_DAMAGE) || s.is(TensuraDamageTypes.LIGHT_ELEMENTAL)) a.set(a.get() * 2.5F);
        return true;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance i, LivingEntity e, DamageSource s, Changeable<Float> a) {
        // Example: 100 darkness-elemental damage is reduced to 60.
        if (isInSlot(e) && s.is(TensuraDamageTypes.DARKNESS_ELEMENTAL)) a.set(a.get() * 0.6F);
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance i, LivingEntity e) {
        if (e.level().isClientSide) return;
        // Leaving the slot strips every effect the passives or toggle may have added, so no
        // infinite effect outlives the skill.
        if (!isInSlot(e)) { removeResistanceDegrade(e); removeSharedBuffs(e); removeUltraRegen(e); removeGuidingSelf(e); removeInfiniteEffect(e, MobEffects.NIGHT_VISION); return; }
        applyResistanceDegrade(e);
        applyEnergyRegen(e, 0.4, 0.5);
        regenTick(e, 0.03F);
        // Duration -1 makes the effect infinite; the false flags hide its particles and icon. The
        // hasEffect check avoids re-adding it every tick.
        if (!e.hasEffect(MobEffects.NIGHT_VISION)) e.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, false));
        auraDust(e, 1F, 0.95F, 0.6F, 3);
        // Passives above run whether or not the skill is toggled; everything below needs the
        // toggle.
        if (!i.isToggled()) { removeGuidingSelf(e); return; }
        // Only every 20th tick checks energy against GUIDING_MP; when it fails, the toggle is
        // turned off and synced, and the self buffs are removed.
        if (e.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(e, 0, GUIDING_MP)) { i.setToggled(false); i.markDirty(); removeGuidingSelf(e); return; }
        applyGuidingSelf(e);
        // Allies within 16 blocks get 60-tick buffs re-applied every tick, so they lapse about
        // three seconds after leaving range or after the toggle ends.
        for (LivingEntity a : e.level().getEntitiesOfClass(LivingEntity.class, e.getBoundingBox().inflate(16), x -> x != e && x.isAlliedTo(e))) {
            a.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 1, false, false, true));
            a.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, false, false, true));
            a.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 0, false, false, true));
        }
    }

    /**
     * Same cleanup as the unslotted branch of onTick, except night vision is removed
     * unconditionally rather than through removeInfiniteEffect.
     */
    @Override protected void clearOwnerPassives(ManasSkillInstance i, LivingEntity e) { removeResistanceDegrade(e); removeSharedBuffs(e); removeUltraRegen(e); removeGuidingSelf(e); e.removeEffect(MobEffects.NIGHT_VISION); }

    private void applyGuidingSelf(LivingEntity e) {
        // Each buff is added only when absent, so a stronger or timed effect the owner already has
        // is left as it is.
        if (!e.hasEffect(MobEffects.REGENERATION)) e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, -1, 1, false, false, true));
        if (!e.hasEffect(MobEffects.DAMAGE_RESISTANCE)) e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 0, false, false, true));
        if (!e.hasEffect(MobEffects.DAMAGE_BOOST)) e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 0, false, false, true));
    }
    private void removeGuidingSelf(LivingEntity e) { removeInfiniteEffect(e, MobEffects.REGENERATION); removeInfiniteEffect(e, MobEffects.DAMAGE_RESISTANCE); removeInfiniteEffect(e, MobEffects.DAMAGE_BOOST); }

    @Override public void onToggleOn(ManasSkillInstance i, LivingEntity e) { e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1, 1.5F); }
    /**
     * Turning the toggle off removes the self buffs at once instead of waiting for the next tick.
     */
    @Override public void onToggleOff(ManasSkillInstance i, LivingEntity e) { removeGuidingSelf(e); e.level().playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.DEFENCE_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1, 1.5F); }

    @Override
    public void onPressed(ManasSkillInstance i, LivingEntity e, int k, int m) {
        if (e.level().isClientSide) return;
        // Mode 0 acts on press if its cooldown is clear; a press in mode 1 only resets beam state,
        // and the beam itself is driven by onHeld/onRelease.
        if (m == 0 && !i.onCoolDown(0)) rekindle(i, e);
        else if (m == 1) resetBeam(i);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticks, int mode) {
        if (mode == 1) {
            // The ticks argument after the charge values is 8 when the skill is mastered and 20
            // otherwise.
            boolean charging = beamHold(entity, instance, 1, MiscEntityTypes.SOLAR_BEAM.get(),
                    MagicCircleVariant.LIGHT, 120.0F, 34.0F, 900.0, 200.0,
                    instance.isMastered(entity) ? 8 : 20, ticks, "§eSolar Lance");
            // Once the beam tag reports it has fired, a cast sound repeats every 8 held ticks,
            // server side only.
            if (!entity.level().isClientSide && instance.getOrCreateTag().getBoolean("beamFired")
                    && ticks % 8 == 0)
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.7F);
            return charging;
        }
        if (mode == 2) return oneShotHeld(instance, entity, ticks);
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int ticks, int keyNumber, int mode) {
        if (mode == 1) { beamRelease(entity, instance, 1, BEAM_CD); return; }
        if (mode == 2) {
            if (entity.level().isClientSide) return;
            CompoundTag nbt = instance.getOrCreateTag();
            // Without the flag set by oneShotHeld, for example when held began during cooldown,
            // release does nothing.
            if (!nbt.getBoolean("oneShotCharging")) return;
            // The flag is cleared before the cooldown and charge checks so a rejected release
            // cannot leave it set for the next one.
            nbt.remove("oneShotCharging");
            instance.markDirty();
            if (instance.onCoolDown(2)) return;
            // Example: releasing at 10 ticks shows the warning and spends no energy or cooldown.
            if (ticks < ONESHOT_MIN) {
                if (entity instanceof Player p) p.displayClientMessage(
                        Component.literal("§eNot enough charge!"), true);
                return;
            }
            // Example: 20 ticks gives ratio 0.5; 60 ticks is capped at 1.0.
            fireOneShot(instance, entity, Math.min(1F, ticks / (float) ONESHOT_CHARGE));
        }
    }

    private void rekindle(ManasSkillInstance i, LivingEntity e) {
        // If the 2000 energy check fails, nothing happens and no cooldown starts.
        if (EnergyHelper.isOutOfEnergy(e, 0, 2000)) return;
        for (LivingEntity t : e.level().getEntitiesOfClass(LivingEntity.class, e.getBoundingBox().inflate(12), x -> x != e)) {
            if (t.isAlliedTo(e)) { mend(t); }
            else {
                // Invulnerability frames are zeroed so this hit is not absorbed by a recent one,
                // then restored afterwards.
                int tt = t.invulnerableTime; t.invulnerableTime = 0;
                t.hurt(createSource(i, e, TensuraDamageTypes.HOLY_DAMAGE, 0), 220.0F);
                t.invulnerableTime = tt;
                t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 0));
            }
        }
        // The caster is healed separately because the entity query above excludes it.
        mend(e);
        if (e.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, e.getX(), e.getY() + 1, e.getZ(), 60, 5, 1.5, 5, 0.25);
            sl.sendParticles(ParticleTypes.END_ROD, e.getX(), e.getY() + 1, e.getZ(), 60, 6, 1.5, 6, 0.1);
        }
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.PLAYER_LEVELUP, TensuraSkill.ABILITY_SOUND, 1, 1.2F);
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), ModSounds.HOLY_IMPACT.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 1);
        shake(e, 12, 0.04F, 12);
        i.addMasteryPoint(e);
        i.setCoolDown(REKINDLE_CD, 0);
    }

    private void mend(LivingEntity t) {
        t.heal(t.getMaxHealth() * 0.6F);
        t.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 2, false, false, true));
        // Harmful effects are removed from a copy of the active list, since removing them while
        // iterating the live collection could fail.
        for (MobEffectInstance ei : List.copyOf(t.getActiveEffects()))
            if (ei.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                t.removeEffect(ei.getEffect());
    }

    private boolean oneShotHeld(ManasSkillInstance instance, LivingEntity entity, int ticks) {
        if (instance.onCoolDown(2)) return false;
        // Ratio rises linearly from 0 to 1 over ONESHOT_CHARGE ticks; example: 20 ticks gives 0.5.
        float ratio = Math.min(1F, ticks / (float) ONESHOT_CHARGE);
        if (entity instanceof Player p)
            p.displayClientMessage(chargeBar("§eOne Shot: Sunrise", ratio), true);
        if (!entity.level().isClientSide) {
            // This flag is what onRelease requires before it will fire.
            instance.getOrCreateTag().putBoolean("oneShotCharging", true);
            instance.markDirty();
            // Every third tick emits 2 + ratio*10 particles, so 7 particles with speed 0.045 at
            // half charge.
            if (entity.level() instanceof ServerLevel sl && ticks % 3 == 0)
                sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getEyeY(), entity.getZ(),
                        2 + (int) (ratio * 10), 0.4, 0.4, 0.4, 0.02 + ratio * 0.05);
        }
        return true;
    }

    private void fireOneShot(ManasSkillInstance i, LivingEntity e, float ratio) {
        if (!(e.level() instanceof ServerLevel sl)) return;
        // The 8000 energy check happens before any damage; a failure skips the shot and leaves
        // cooldown 2 unset.
        if (EnergyHelper.isOutOfEnergy(e, 0, 8000)) return;
        // Example: ratio 0.5 gives 500 damage.
        float dmg = ONESHOT_BASE * ratio;
        DamageSource src = createSource(i, e, TensuraDamageTypes.HOLY_DAMAGE, 2);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(2);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2);
        Vec3 start = e.getEyePosition();
        Vec3 dir = e.getLookAngle().normalize();
        // The ray stops at the first block within 44 blocks; len is the distance to that hit
        // point.
        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(sl, e, ClipContext.Fluid.NONE, ONESHOT_RANGE);
        // Sampling starts at 1 block and steps by 1, so len 10.5 samples ten points and targets
        // closer than about 1 block minus the box half-width may be missed.
        double len = hit.getLocation().distanceTo(start);
        Set<Integer> hurt = new HashSet<>();
        // walk the ray block by block up to the first solid hit, damaging each target only once
        for (double d = 1; d <= len; d += 1.0) {
            Vec3 p = start.add(dir.scale(d));
            sl.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 6, 0.15, 0.15, 0.15, 0);
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, p.x, p.y, p.z, 2, 0.1, 0.1, 0.1, 0.01);
            // Each sample searches a 2.4-block cube around it; overlapping cubes are why the hurt
            // set is needed.
            for (LivingEntity t : sl.getEntitiesOfClass(LivingEntity.class,
                    new AABB(p.x - 1.2, p.y - 1.2, p.z - 1.2, p.x + 1.2, p.y + 1.2, p.z + 1.2),
                    x -> x != e && !x.isAlliedTo(e) && !hurt.contains(x.getId()))) {
                // Invulnerability frames are zeroed just for this hit and then restored, as in
                // rekindle.
                int tt = t.invulnerableTime; t.invulnerableTime = 0;
                t.hurt(src, dmg);
                t.invulnerableTime = tt;
                applyBrimstone(t);
                // Entity ids are recorded so a target inside several sample cubes takes damage and
                // the effect once.
                hurt.add(t.getId());
            }
        }
        sl.playSound(null, e.getX(), e.getY(), e.getZ(), TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 1.6F, 0.7F);
        sl.playSound(null, e.getX(), e.getY(), e.getZ(), ModSounds.HOLY_CAST.get(), TensuraSkill.ABILITY_SOUND, 1.3F, 0.9F);
        sl.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.BEACON_DEACTIVATE, TensuraSkill.ABILITY_SOUND, 0.9F, 1.5F);
        shake(e, 16, 0.05F, 16);
        i.addMasteryPoint(e);
        i.setCoolDown(ONESHOT_CD, 2);
    }

    private void applyBrimstone(LivingEntity t) {
        // The effect is looked up by id at each hit; when the lookup gives null, no extra effect
        // is added.
        MobEffect me = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.fromNamespaceAndPath("mysticism", "brimstone_flames"));
        if (me != null) t.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(me), 200, 1));
    }
}
