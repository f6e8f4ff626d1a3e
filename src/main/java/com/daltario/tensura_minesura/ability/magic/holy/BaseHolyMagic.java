package com.daltario.tensura_minesura.ability.magic.holy;

import com.daltario.tensura_minesura.event.HolyMagicHandler;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Foundation for the Holy magics. Every Holy spell shares the same plumbing — a gold name colour,
 * EP requirements, a prerequisite chain, cooldowns and the held casting magic circle — so we
 * centralise that here so the individual spells only describe their actual effect.
 *
 * <p>All Holy magics are {@link MagicType#MISC}; blasts may optionally bypass resistances via
 * {@link TensuraDamageSource#tensura$setResistanceBypassLevel}.</p>
 */
public abstract class BaseHolyMagic extends Magic {

    /** Signature gold. */
    private static final int HOLY_GOLD = 0xFFD24B;

    public BaseHolyMagic() {
        super(MagicType.MISC);
    }

    /** The EP a player needs to even know this magic. */
    protected abstract double getRequiredEP();

    /** Cast cooldown (drives {@link ManasSkillInstance#setCoolDown}). */
    protected abstract int getCooldown();

    /** The previous Holy magic required before this one becomes learnable. */
    @Nullable
    protected abstract ManasSkill getPrerequisite();

    @Override
    public boolean checkAcquiringRequirement(Player player, double ep) {
        // Acquisition fails below the EP threshold, whatever prerequisites the player has
        // mastered.
        if (ep < getRequiredEP()) return false;
        ManasSkill prev = getPrerequisite();
        // When a prerequisite exists, only that one spell must be mastered; the solar checks below
        // are skipped.
        if (prev != null) return SkillUtils.isSkillMastered(player, prev);
        // A spell without a prerequisite (the start of the chain) needs all four solar spiritual
        // magics mastered.
        return SkillUtils.isSkillMastered(player, SpiritualMagics.SOLAR_BEAM.get())
                && SkillUtils.isSkillMastered(player, SpiritualMagics.SOLAR_WAVE.get())
                && SkillUtils.isSkillMastered(player, SpiritualMagics.SOLAR_RAIN.get())
                && SkillUtils.isSkillMastered(player, SpiritualMagics.SOLAR_FLARE.get());
    }

    @Override
    public int getMaxMastery() {
        return 2500;
    }

    @Override
    public @Nullable MutableComponent getColoredName() {
        MutableComponent base = super.getName();
        return base == null ? null : base.withColor(HOLY_GOLD);
    }

    @Override
    public @Nullable ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        String path = id == null ? "unknown" : id.getPath();
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/" + path + ".png");
    }

    /**
     * Gate a release on the cast actually completing and on the magic being available.
     */
    protected boolean ready(ManasSkillInstance instance, LivingEntity entity, int castingTicks, int keyNumber) {
        // Releases never run on the client, so every effect, sound and scheduled task after this
        // is server-side.
        if (entity.level().isClientSide) return false;
        // An early release does nothing: no magicule check, no cooldown and no mastery.
        if (castingTicks < getCastingTime(instance, entity)) return false;
        // The fail sound is broadcast with a null player, so everyone nearby hears it, including
        // the caster.
        if (instance.onCoolDown(keyNumber)) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            return false;
        }
        // This is the last gate, so the cast goes ahead only if the energy check says energy
        // remains.
        return !EnergyHelper.isOutOfEnergy(entity, instance, keyNumber);
    }

    /** Shared post-cast bookkeeping: mastery, cooldown and persistence. */
    protected void finish(ManasSkillInstance instance, LivingEntity entity, int keyNumber) {
        // Runs once per successful release, so one cast adds one mastery point. Marking the
        // instance dirty last covers the mastery and cooldown changes.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(getCooldown(), keyNumber);
        instance.markDirty();
    }

    /** A holy sigil shown while charging. */
    protected void holyCircle(ManasSkillInstance instance, Player entity, int keyNumber, float radius) {
        // Unlike the flash and world sigils, this one uses the skill's own tag and carries the
        // spell's magicule cost.
        MagicCircle.castMagicCircle(radius, 25, MagicCircleVariant.HOLY, entity,
                instance.getOrCreateTag(), 0.75F, Vec3.ZERO, instance, keyNumber,
                Pair.of(0.0, getMagiculeCost(entity, instance, keyNumber)));
    }

    /** A free, brief sigil at a fixed offset from the caster. */
    protected void flashCircle(ManasSkillInstance instance, LivingEntity e, int keyNumber, float radius, Vec3 offset) {
        // Uses a fresh tag and zero cost, so it never reads or writes the skill instance's data.
        // It lasts 20 ticks.
        MagicCircle.castMagicCircle(radius, 20, MagicCircleVariant.HOLY, e,
                new CompoundTag(), 0.0F, offset, instance, keyNumber, Pair.of(0.0, 0.0));
    }

    /**
     * A sigil rooted in the <em>world</em> at {@code worldPos}: it does not follow the
     * caster, lives a while, and can spin.
     */
    protected void worldCircle(ManasSkillInstance instance, LivingEntity e, int keyNumber, float radius, Vec3 worldPos,
                               int lifeTicks, boolean spin) {
        MagicCircle c = MagicCircle.castMagicCircle(radius, lifeTicks, MagicCircleVariant.HOLY, e,
                new CompoundTag(), 0.0F, Vec3.ZERO, instance, keyNumber, Pair.of(0.0, 0.0));
        // Nothing is placed if no circle was created.
        if (c != null) {
            // Following is turned off before positioning, so the circle stays at worldPos and is
            // not pulled back to the caster.
            c.setFollowPosition(false);
            c.setSpinning(spin);
            c.setPos(worldPos.x, worldPos.y, worldPos.z);
        }
    }

    /** The target's Tensura EP. */
    protected static double epOf(LivingEntity e) {
        IExistence ex = TensuraStorages.getExistenceFrom(e);
        // An entity without existence storage counts as 0 EP.
        return ex == null ? 0 : ex.getEP();
    }

    // ----------------------------------------------------------------- damage

    /**
     * Radiate holy damage across a full sphere around {@code center}, optionally bypassing
     * resistances and barriers. Allies and the caster are spared.
     *
     * <p>If the caster is in {@link HolyMagicHandler#sanctityActive sanctity}, the damage doubles.</p>
     */
    protected void holyBlast(ManasSkillInstance instance, LivingEntity owner, Vec3 center, double radius,
                             int keyNumber, float damage, boolean finalHit,
                             Consumer<LivingEntity> onHit) {
        // Sanctity is checked once for the whole blast, so every target takes the same amount,
        // e.g. 12 becomes 24.
        if (HolyMagicHandler.sanctityActive(owner)) damage *= 2.0F;
        // The box is a cube; the distance check in the filter trims it to a true sphere.
        AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
        // This compares squared distances, e.g. radius 7.5 allows up to 56.25. The caster and its
        // allies are never hit.
        for (LivingEntity t : owner.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && !e.isAlliedTo(owner) && e.distanceToSqr(center) <= radius * radius)) {
            // Each target gets its own source, so the bypass levels set below apply to that hit
            // only.
            DamageSource src = createSource(instance, owner, TensuraDamageTypes.HOLY_DAMAGE, keyNumber);
            // A final hit bypasses resistances at level 2 and barriers at level 1. Other hits use
            // the plain holy source.
            if (finalHit) {
                ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2f);
                ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(1f);
            }
            // Invulnerability frames are cleared so the hit lands even right after other damage,
            // such as a previous pulse. They are restored afterwards so later damage still sees
            // them.
            int old = t.invulnerableTime;
            t.invulnerableTime = 0;
            t.hurt(src, damage);
            t.invulnerableTime = old;
            // onHit runs whether or not hurt applied any damage.
            if (onHit != null) onHit.accept(t);
        }
    }

    /** Apply spirit disintegration damage with resistance bypass level 1. */
    protected void spiritualHit(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                int keyNumber, float amount) {
        // Resistance bypass is level 1 and barriers are not bypassed. Sanctity does not double
        // this damage.
        DamageSource src = createSource(instance, owner, TensuraDamageTypes.DISINTEGRATION, keyNumber);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(1f);
        // Same frame reset as in the blast, so this can land on the same tick as a holy hit.
        int old = target.invulnerableTime;
        target.invulnerableTime = 0;
        target.hurt(src, amount);
        target.invulnerableTime = old;
    }

    /** Living allies and the caster inside the sphere. */
    protected List<LivingEntity> alliesIn(LivingEntity owner, Vec3 center, double radius) {
        AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
        // Unlike the blast, this includes the caster, and the same squared-distance sphere
        // applies.
        return owner.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> (e == owner || e.isAlliedTo(owner)) && e.distanceToSqr(center) <= radius * radius);
    }
}
