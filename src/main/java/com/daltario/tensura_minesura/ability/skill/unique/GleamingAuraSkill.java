/*
 * Gives its holder a light-themed skill with two pressed modes: an area holy burst in mode 0 and a
 * held, charged solar beam in mode 1. While the skill is in a slot it also strengthens holy and
 * light damage dealt, adds a small holy hit to physical attacks, and keeps blindness off the
 * holder. When toggled on, it adds two more effects: a barrier that spends magicules to cancel
 * hits from weaker living attackers and reflects part of each cancelled hit, and a chance each
 * tick to blind nearby non-allies. Beam state is carried in the instance tag between calls:
 * onPressed writes BeamID, solarBeamHeld sets beamFired once the cast completes, and onRelease
 * consumes beamFired to start cooldown slot 1.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GleamingAuraSkill extends BaseUniqueSkill {

    // Tunáveis
    private static final double BURST_MP              = 5000;
    /**
     * Given as the second element of the start and upkeep pairs passed to spawnLastingBeam; the
     * first element is 0 in both pairs.
     */
    private static final double BEAM_MP_START         = 1000;
    private static final double BEAM_MP_UPKEEP        = 300;
    /**
     * Magicules charged per point of negated damage: a 10-damage hit costs 80.
     */
    private static final double NEGATE_MP_PER_DMG     = 8.0;
    /**
     * An attacker whose EP is at or above this fraction of the owner's EP gets through the
     * barrier: with the owner at 10000 EP, an attacker at 7500 passes and one at 7499 is blocked.
     */
    private static final double BYPASS_EP_RATIO       = 0.75;

    private static final float  BEAM_DAMAGE           = 25f;
    private static final float  BEAM_RANGE            = 30f;

    /**
     * The second argument of setCoolDown is the mode index, so the burst uses slot 0 and the beam
     * uses slot 1, matching the onCoolDown checks.
     */
    private static final int    BURST_CD              = 25;
    private static final int    BEAM_CD               = 10;

    /**
     * Mode indices 0 and 1 map to the two ids below; any other index falls back to "default".
     */
    @Override public int getModes(ManasSkillInstance i) {
        return 2;
    }
    @Override public String getModeId(ManasSkillInstance i, int m) {
        return switch (m) {
            case 0 -> "solar_burst";
            case 1 -> "solar_beam";
            default -> "default";
        };
    }

    /**
     * The toggle state gates only the barrier in onBeingDamaged and the blinding aura in onTick;
     * the damage bonus and blindness immunity need only the slot.
     */
    @Override public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) {
        return true;
    }
    @Override public boolean canTick   (ManasSkillInstance i, LivingEntity e) {
        return true;
    }

    // Sem custo passivo
    @Override public double getAuraCost      (LivingEntity e, ManasSkillInstance i, int m) {
        return 0;
    }
    @Override public double getMagiculeCost  (LivingEntity e, ManasSkillInstance i, int m) {
        return 0;
    }

    // --------- ToggleOn: som de ativação -----------
    @Override
    public void onToggleOn(ManasSkillInstance inst, LivingEntity user) {
        // A null player argument means no listener is excluded, so the holder also hears the
        // activation sound.
        user.level().playSound(
                null,
                user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.DEFENCE_ACTIVATE.get(),
                TensuraSkill.ABILITY_SOUND,
                1.0f, 1.3f
        );
    }

    // ---------- Barreira ----------
    @Override
    public boolean onBeingDamaged(ManasSkillInstance inst, LivingEntity owner, DamageSource src, float amount) {
        // Every early true return skips the barrier; false is returned only after the magicule
        // cost has been checked and charged.
        if (!isInSlot(owner) || !inst.isToggled()) return true;
        if (src.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY))      return true;
        if (src.is(TensuraTags.DamageTypes.BYPASS_DISTORTION_FIELD))                 return true;
        // Assumes every damage source also implements TensuraDamageSource; bypass level 2 or
        // higher ignores the barrier.
        if (((TensuraDamageSource) src).tensura$getBarrierBypassLevel() >= 2)        return true;

        // Only hits from a living attacker other than the owner can be negated; environmental and
        // self-inflicted damage pass through.
        if (!(src.getEntity() instanceof LivingEntity attacker) || attacker == owner) {
            return true;
        }

        IExistence myEx   = TensuraStorages.getExistenceFrom(owner);
        IExistence atkEx  = TensuraStorages.getExistenceFrom(attacker);
        if (myEx == null || atkEx == null) return true;

        // The strength check compares total EP, not magicules.
        if (atkEx.getEP() >= myEx.getEP() * BYPASS_EP_RATIO) return true;

        double cost = amount * NEGATE_MP_PER_DMG;
        // Without enough magicules the whole hit passes; there is no partial absorption.
        if (myEx.getMagicule() < cost) return true;

        // The result is ignored because the check above already confirmed the magicule balance
        // covers the cost.
        EnergyHelper.isOutOfEnergy(owner, 0, cost);


        // Reflexo holy
        attacker.hurt(createSource(inst, owner, TensuraDamageTypes.HOLY_DAMAGE, 1), amount * 0.3f);

        // Particles are sent only from the server level; on the client this step is skipped.
        if (owner.level() instanceof ServerLevel sl) {
            sl.sendParticles(
                    ParticleTypes.END_ROD,
                    owner.getX(), owner.getY() + 1.0D, owner.getZ(),
                    12, 0.5D, 0.8D, 0.5D, 0.1D
            );
        }
        owner.level().playSound(
                null,
                owner.getX(), owner.getY(), owner.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(),
                TensuraSkill.ABILITY_SOUND,
                0.7f, 1.6f
        );

        return false;
    }

    // Amplifica dano Holy
    @Override
    public boolean onDamageEntity(ManasSkillInstance i, LivingEntity owner, LivingEntity target, DamageSource src, Changeable<Float> amount) {
        // Unlike the barrier, the damage bonus needs only the slot, not the toggle.
        if (!isInSlot(owner)) return true;

        if (src.is(TensuraDamageTypes.HOLY_DAMAGE)
                || src.is(TensuraDamageTypes.LIGHT_ELEMENTAL)) {
            // Holy or light damage is multiplied by 1.5, so a 20-damage hit becomes 30.
            amount.set(amount.get() * 1.5f);
        }
        if (TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) {
            // The bonus is read after any multiplication above; a purely physical 20-damage hit
            // adds a separate holy hit of 3.
            bonusElementalHit(i, owner, target, TensuraDamageTypes.HOLY_DAMAGE, 1, amount.get() * 0.15f);
        }
        return true;
    }

    // ---------- Cegueira ----------
    @Override
    public boolean onEffectAdded(ManasSkillInstance i, LivingEntity e, Entity src, Changeable<MobEffectInstance> eff) {
        // Rejects only blindness; an empty effect or any other effect is allowed.
        if (isInSlot(e) && !eff.isEmpty()) {
            return !eff.get().is(MobEffects.BLINDNESS);
        }
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance i, LivingEntity e) {
        // Runs only on the server.
        if (e.level().isClientSide || !isInSlot(e)) return;
        // Clears blindness that is already active each tick, complementing the rejection in
        // onEffectAdded.
        e.removeEffect(MobEffects.BLINDNESS);

        if (i.isToggled()) {
            // Searches 10 blocks out in every direction from the holder's bounding box.
            AABB box = e.getBoundingBox().inflate(10);
            for (LivingEntity t : e.level().getEntitiesOfClass(LivingEntity.class, box,
                    k -> k != e && !k.isAlliedTo(e))) {
                // An independent 5% roll per target per tick; a success applies 60 ticks of
                // level-one blindness.
                if (e.getRandom().nextFloat() < 0.05f) {
                    t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                }
            }
        }
    }

    // ---------- Click ----------
    @Override
    public void onPressed(ManasSkillInstance inst, LivingEntity user, int key, int mode) {
        if (user.level().isClientSide) return;
        if (mode == 0) { // Burst
            // Cost and cooldown are both handled inside solarBurst, so only slot 0 is checked
            // here.
            if (!inst.onCoolDown(0)) solarBurst(inst, user);
        } else if (mode == 1) { // Inicia Beam
            // Pressing in beam mode only resets BeamID; the beam itself starts in onHeld.
            inst.getOrCreateTag().putInt("BeamID", 0);
            inst.markDirty();
        }
    }

    // Segurar botão: se for Beam, delega para seu helper e devolve o retorno;
// se não for Beam, não faz nada (equivalente a "false")
    @Override
    public boolean onHeld(ManasSkillInstance inst, LivingEntity user, int tick, int mode) {
        // Holding in any mode other than 1 does nothing and returns false.
        if (mode == 1) {
            return solarBeamHeld(inst, user, tick);
        }
        return false;
    }

    // Soltar botão
    @Override
    public void onRelease(ManasSkillInstance inst, LivingEntity user, int tick, int key, int mode) {
        if (user.level().isClientSide) return;

        CompoundTag tag = inst.getOrCreateTag();

        // Cooldown applies only if the beam actually fired; releasing before castTime costs no
        // cooldown, and removing the flag keeps a later release from reapplying it.
        if (mode == 1 && tag.getBoolean("beamFired")) {
            tag.remove("beamFired");
            inst.setCoolDown(BEAM_CD, 1);
            inst.markDirty();
        }
    }

    private boolean solarBeamHeld(ManasSkillInstance inst, LivingEntity user, int tick) {

        // While slot 1 is cooling down, false is returned; on the client, true is returned without
        // doing any work.
        if (inst.onCoolDown(1)) return false;
        if (user.level().isClientSide) return true;

        CompoundTag tag = inst.getOrCreateTag();

        // Tempo de cast (com mestria reduzido)
        int castTime = inst.isMastered(user) ? 10 : 30;

        // Partículas de magic circle
        float magicCircleSize     = 1.5f;
        int   particlesPerSide    = 25;
        // The vertical offset is three quarters of the body height minus the eye height; for
        // height 1.8 and eye height 1.62, that is 1.35 − 1.62 = −0.27.
        Vec3  centerOffset        = new Vec3(
                0,
                (user.getBbHeight() * 3f / 4f) - user.getEyeHeight(),
                0
        );

        // Called on every held tick, including the charge-up ticks before castTime.
        MagicCircle.castMagicCircle(
                magicCircleSize,
                particlesPerSide,
                MagicCircleVariant.LIGHT,
                user,
                tag,
                0.5f,
                centerOffset,
                inst,
                1,
                Pair.of(0D, 0D)
        );

        // Após o cast completo, mantém o beam enquanto o botão estiver pressionado
        if (tick >= castTime) {
            // Once the cast is complete, this runs on every held tick with the current tick passed
            // through.
            BeamProjectile.spawnLastingBeam(
                    MiscEntityTypes.SOLAR_BEAM.get(),
                    BEAM_DAMAGE,
                    1.0f,
                    BEAM_RANGE,
                    user,
                    inst,
                    1,
                    Pair.of(0.0, BEAM_MP_START),   // MP inicial
                    Pair.of(0.0, BEAM_MP_UPKEEP),  // MP de manutenção
                    tick
            );


            // Som de disparo
            user.level().playSound(
                    null,
                    user.getX(), user.getY(), user.getZ(),
                    TensuraSoundEvents.CAST_LIGHT.get(),
                    TensuraSkill.ABILITY_SOUND,
                    0.8f,
                    0.5f
            );

            // onRelease reads this flag to decide whether to start the beam cooldown.
            tag.putBoolean("beamFired", true);

            // Ganha mestria a cada segundo (20 ticks)
            if (tick % 20 == 0) {
                // The first mastery point comes at tick 40 when unmastered, since the cast ends at
                // 30, or at tick 20 when mastered, since the cast ends at 10.
                inst.addMasteryPoint(user);
            }
        }

        inst.markDirty();
        return true;
    }


    // ---------- Burst ----------
    private void solarBurst(ManasSkillInstance inst, LivingEntity user) {
        Level lvl = user.level();
        // If the energy check fails, the burst aborts before any damage, mastery or cooldown.
        if (EnergyHelper.isOutOfEnergy(user, 0, BURST_MP)) return;

        // Searches 12 blocks out from the holder's bounding box and skips allies.
        AABB big = user.getBoundingBox().inflate(12);
        for (LivingEntity t : lvl.getEntitiesOfClass(LivingEntity.class, big,
                k -> k != user && !k.isAlliedTo(user))) {
            // A flat 80 holy damage per target, independent of the holder's stats.
            t.hurt(createSource(inst, user, TensuraDamageTypes.HOLY_DAMAGE, 0), 80f);
            // Only the first beneficial effect found on each target is removed, not all of them.
            t.getActiveEffects().stream()
                    .filter(mi -> mi.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL)
                    .findFirst()
                    .ifPresent(mi -> t.removeEffect(mi.getEffect()));
        }

        if (lvl instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    user.getX(), user.getY() + 1, user.getZ(), 60, 5, 2, 5, .3);
            sl.sendParticles(ParticleTypes.END_ROD,
                    user.getX(), user.getY() + 1, user.getZ(), 40, 8, 2, 8, .1);
        }
        lvl.playSound(null,
                user.getX(), user.getY(), user.getZ(),
                TensuraSoundEvents.CAST_LIGHT.get(),
                TensuraSkill.ABILITY_SOUND,
                1.2f, .9f);
        // Mastery and cooldown are granted only after a burst that passed the energy check.
        inst.addMasteryPoint(user);
        inst.setCoolDown(BURST_CD, 0);
    }
}
