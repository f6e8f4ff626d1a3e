/*
 * Gives a slotted ability passive buffs each server tick, strips them once it leaves the slot, and
 * runs three pressed modes, each with its own cooldown index and energy check. onPressed sends
 * each mode to grandArcanum, ironBarrage or gateOfTruth. Each of these first checks energy, then
 * calls clap, deals damage, spawns particles and sounds, adds mastery and sets the cooldown at the
 * index that onPressed checks. While slotted, the owner's hits bypass resistances, physical hits
 * may strip a buff and add debuffs, and incoming blindness and fragility are refused.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Alchemy themed ultimate skill with three active modes (Grand Arcanum, Iron Barrage, Gate of Truth)
 * and a set of passive buffs while it is in a skill slot.
 */
public class UltimateEquivalenceSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 6000;
    /**
     * Cooldowns for modes 0, 1 and 2. Each goes to setCoolDown with the same index that onPressed
     * passes to onCoolDown, so the two must stay paired.
     */
    private static final int ARCANUM_CD = 12;
    private static final int BARRAGE_CD = 14;
    private static final int GATE_CD = 35;

    /**
     * Builds ids in the mod's namespace. The passive modifier ids come from here, and setAttr and
     * removeAttr look modifiers up by these exact ids.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }
    /**
     * Id of the chant speed modifier. removeAttr finds the modifier only by this id, so changing
     * it would leave modifiers already added on entities behind.
     */
    private static final ResourceLocation CLAP_CHANT = rl("ultimate_equivalence_chant");

    private static final ResourceLocation AUTOMAIL_ARMOR = rl("ultimate_equivalence_armor");

    /** Spark particle used for the skill's transmutation effects. */
    public static final DustParticleOptions ALCHEMY_SPARK =
            new DustParticleOptions(new Vector3f(0.35F, 0.75F, 1.0F), 1.2F); // transmutation cyan

    /**
     * Mode indices 0 to 2 must match the cases in getModeId and the branches in onPressed.
     */
    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any index outside 0 to 2 falls through to "default", and onPressed ignores such modes.
        return switch (mode) {
            case 0 -> "grand_arcanum";
            case 1 -> "iron_barrage";
            case 2 -> "gate_of_truth";
            default -> "default";
        };
    }

    /**
     * Returns true unconditionally so onTick keeps running after the skill leaves the slot, which
     * is where passives get removed.
     */
    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * No aura cost here; each mode instead checks energy itself through
     * EnergyHelper.isOutOfEnergy.
     */
    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity src,
                                 Changeable<MobEffectInstance> effect) {
        // When not slotted, or when the effect holder is empty, every effect is accepted.
        if (!isInSlot(entity) || effect.isEmpty()) {
            return true;
        }
        MobEffectInstance inst = effect.get();
        // Returns false for blindness and fragility and true for every other effect.
        return !inst.is(MobEffects.BLINDNESS) && !inst.is(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY));
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // The skill's hits are changed only while it is slotted.
        if (!isInSlot(owner)) {
            return true;
        }

        ((io.github.manasmods.tensura.damage.TensuraDamageSource) source).tensura$setResistanceBypassLevel(2);// lets the hit bypass resistances
        // Physical or battlewill hits proc with a 0.35 chance. A proc removes only the first
        // beneficial effect found, then applies fragility at amplifier 1 for 160 ticks and
        // corrosion for 100 ticks.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner) && owner.getRandom().nextFloat() < 0.35F) {
            target.getActiveEffects().stream()
                    .filter(inst -> inst.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL)
                    .findFirst().ifPresent(inst -> target.removeEffect(inst.getEffect()));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 160, 1));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 100, 0));
            if (owner.level() instanceof ServerLevel server) {
                server.sendParticles(ALCHEMY_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                        target.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
            }
        }
        // Always returns true and never changes amount, so the hit always proceeds at its original
        // damage.
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Passives and modifiers change only on the server side.
        if (entity.level().isClientSide) {
            return;
        }
        // Runs on every tick while unslotted, so the removal calls must be harmless when nothing
        // is present.
        if (!isInSlot(entity)) {
            clearOwnerPassives(instance, entity);
            return;
        }
        applyResistanceDegrade(entity);
        applyThoughtAccel(entity);
        applyDodge(entity, 0.25, 0.25);
        applyEnergyRegen(entity, 0.4, 0.5);
        // setAttr adds a modifier only when it is missing, so calling it every tick keeps a single
        // +1.5 chant speed and +6 armor instead of stacking.
        setAttr(entity, TensuraAttributes.CHANT_SPEED, CLAP_CHANT, 1.5);
        setAttr(entity, Attributes.ARMOR, AUTOMAIL_ARMOR, 6);
        if (entity instanceof ServerPlayer sp) {
            // Only players get analysis attributes; clearOwnerPassives removes them for the same
            // case.
            AttributeHelper.addAnalysisAttributes(sp, 2, 40);
        }
        auraDust(entity, 0.35F, 0.75F, 1.0F, 1);    // transmutation cyan
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        removeResistanceDegrade(entity);
        removeDodge(entity);
        removeSharedBuffs(entity);
        removeAttr(entity, TensuraAttributes.CHANT_SPEED, CLAP_CHANT);
        removeAttr(entity, Attributes.ARMOR, AUTOMAIL_ARMOR);
        if (entity instanceof ServerPlayer sp) {
            AttributeHelper.removeAnalysisAttributes(sp, false, true, true);
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        if (entity.level().isClientSide) {
            return;
        }
        // Each mode checks only its own cooldown index. A press during cooldown, or with a mode
        // outside 0 to 2, does nothing.
        if (mode == 0 && !instance.onCoolDown(0)) {
            grandArcanum(instance, entity);
        } else if (mode == 1 && !instance.onCoolDown(1)) {
            ironBarrage(instance, entity);
        } else if (mode == 2 && !instance.onCoolDown(2)) {
            gateOfTruth(instance, entity);
        }
    }

    // ---------------------------------------------------------------- transmutation core ----------------------------------------------------------------

    /** Clap that starts every mode. Spawns a short transmutation circle at the feet. */
    private void clap(ManasSkillInstance instance, LivingEntity entity, int mode) {
        entity.swing(InteractionHand.MAIN_HAND, true);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModSounds.EQUIVALENCE_CLAP.get(),
                TensuraSkill.ABILITY_SOUND, 1.3F, 0.9F);
        // Offset of minus eye height plus 0.1. For an eye height of 1.62 that gives -1.52,
        // dropping the circle to just above the feet.
        Vec3 circlePos = new Vec3(0, -entity.getEyeHeight() + 0.1, 0);
        io.github.manasmods.tensura.entity.magic.MagicCircle.castMagicCircle(1.6F, 14,
                io.github.manasmods.tensura.entity.variant.MagicCircleVariant.EARTH, entity, new CompoundTag(), 0,
                circlePos, instance, mode, com.mojang.datafixers.util.Pair.of(0D, 0D));
        if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(ALCHEMY_SPARK, entity.getX(), entity.getY() + 1.2, entity.getZ(), 14, 0.6, 0.5, 0.6, 0.03);
        }
    }

    /** Grand Arcanum: earth damage in an area ahead that also launches the targets upwards. */
    private void grandArcanum(ManasSkillInstance instance, LivingEntity entity) {
        // The energy check comes before clap, so a failed check plays no effects and sets no
        // cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1600)) {
            return;
        }
        clap(instance, entity, 0);
        Vec3 dir = entity.getLookAngle().normalize();
        // The look vector is normalized, so the center is exactly 5 blocks away. Looking down or
        // up moves it along the pitch as well.
        Vec3 center = entity.position().add(dir.scale(5));
        aoeHurt(instance, entity, center, 6, TensuraDamageTypes.EARTH_ELEMENTAL, 0, 300);
        // The launch box is a cube with half-size 6, so its corners reach about 10.4 blocks (6
        // times the square root of 3) from the center.
        java.util.List<LivingEntity> nearby = entity.level().getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(center.x - 6, center.y - 6, center.z - 6, center.x + 6, center.y + 6, center.z + 6),
                e -> e != entity && !e.isAlliedTo(entity));
        for (LivingEntity e : nearby) {
            // Replaces vertical velocity with 1.1 and keeps horizontal motion. hurtMarked makes
            // the server send the new velocity to clients.
            e.setDeltaMovement(e.getDeltaMovement().x, 1.1, e.getDeltaMovement().z);
            e.hurtMarked = true;
        }
        if (entity.level() instanceof ServerLevel server) {
            // crit burst + cyan transmutation burst + earth dust on the rupture
            server.sendParticles(ParticleTypes.CRIT, center.x, center.y + 1, center.z, 40, 3.0, 1.0, 3.0, 0.1);
            server.sendParticles(ALCHEMY_SPARK, center.x, center.y + 1, center.z, 30, 3.0, 1.0, 3.0, 0.05);
            server.sendParticles(new DustParticleOptions(new Vector3f(0.55F, 0.45F, 0.4F), 2.0F),
                    center.x, center.y + 1, center.z, 40, 3.0, 1.0, 3.0, 0.02);
        }
        entity.level().playSound(null, center.x, center.y, center.z, TensuraSoundEvents.CAST_EARTH.get(),
                TensuraSkill.ABILITY_SOUND, 1.4F, 0.7F);
        entity.level().playSound(null, center.x, center.y, center.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                TensuraSkill.ABILITY_SOUND, 1.0F, 0.6F);
        shake(entity, 12.0, 0.04F, 12);
        instance.addMasteryPoint(entity);
        // The cooldown is set last, so it only starts once the cast has fully run.
        instance.setCoolDown(ARCANUM_CD, 0);
    }

    /** Iron Barrage: fires a fan of nine earth aura bullets. */
    private void ironBarrage(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, 1400)) {
            return;
        }
        clap(instance, entity, 1);
        Vec3 look = entity.getLookAngle();
        // Runs i from -4 to 4: nine bullets 6 degrees apart, covering 24 degrees each side. yRot
        // turns around the vertical axis, so the look pitch is kept.
        for (int i = -4; i <= 4; i++) {
            Vec3 dir = look.yRot((float) Math.toRadians(i * 6));
            shootAuraBulletDir(entity, instance, 1, io.github.manasmods.tensura.ability.magic.Element.EARTH, 70, 0.7F, dir, 2.4F);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                net.minecraft.sounds.SoundEvents.IRON_GOLEM_REPAIR, TensuraSkill.ABILITY_SOUND, 1.1F, 1.2F);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_EARTH.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(BARRAGE_CD, 1);
    }

    /** Gate of Truth: space damage in a sphere ahead, ignoring barriers, resistances and dodge. */
    private void gateOfTruth(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, 2600)) {
            return;
        }
        clap(instance, entity, 2);
        // A space circle is added on top of the earth circle that clap already cast.
        castCircle(entity, io.github.manasmods.tensura.entity.variant.MagicCircleVariant.SPACE, instance, 2);
        // position() gives the feet position, so the rift center is 6 blocks along the look from
        // the feet, not from the eyes.
        Vec3 eyes = entity.position();
        Vec3 dir = entity.getLookAngle();
        Vec3 far = eyes.add(dir.scale(6)); // center of the rift, 6 blocks ahead
        // One source with barrier, resistance and dodge bypass is built once and reused for every
        // target in the loop.
        DamageSource gate = createSource(instance, entity, TensuraDamageTypes.SPACE_ELEMENTAL, 2);
        ((io.github.manasmods.tensura.damage.TensuraDamageSource) gate).tensura$setBarrierBypassLevel(2);
        ((io.github.manasmods.tensura.damage.TensuraDamageSource) gate).tensura$setResistanceBypassLevel(2);
        ((io.github.manasmods.tensura.damage.TensuraDamageSource) gate).tensura$setDodgeBypass();
        // Box of half-size 12, narrowed by the distance check below.
        java.util.List<LivingEntity> line = entity.level().getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(far.x - 12, far.y - 12, far.z - 12, far.x + 12, far.y + 12, far.z + 12),
                e -> e != entity && !e.isAlliedTo(entity));
        for (LivingEntity target : line) {
            // 144 is 12 squared, which turns the box into a sphere of radius 12. A target 10
            // blocks away (100) is hit; one 13 blocks away (169) is skipped.
            if (target.distanceToSqr(far) > 144) {
                continue;
            }
            // Clearing invulnerableTime lets the 380 damage land even on a target hit moments ago.
            // Restoring the old value afterwards leaves its existing hit cooldown unchanged for
            // other sources.
            int prevInv = target.invulnerableTime;
            target.invulnerableTime = 0;
            target.hurt(gate, 380);
            target.invulnerableTime = prevInv;
        }
        if (entity.level() instanceof ServerLevel server) {
            // dimensional rift: portal vortex + reverse-portal inward collapse + cyan transmutation core
            server.sendParticles(ParticleTypes.PORTAL, far.x, far.y + 1.5, far.z, 120, 3.0, 2.0, 3.0, 0.4);
            server.sendParticles(ParticleTypes.REVERSE_PORTAL, far.x, far.y + 1.5, far.z, 60, 2.0, 1.5, 2.0, 0.2);
            server.sendParticles(ALCHEMY_SPARK, far.x, far.y + 1.5, far.z, 40, 2.0, 1.5, 2.0, 0.05);
        }
        entity.level().playSound(null, far.x, far.y, far.z, TensuraSoundEvents.CAST_SPACE.get(),
                TensuraSkill.ABILITY_SOUND, 1.5F, 0.6F);
        entity.level().playSound(null, far.x, far.y, far.z, net.minecraft.sounds.SoundEvents.WARDEN_SONIC_BOOM,
                TensuraSkill.ABILITY_SOUND, 1.1F, 0.7F);
        shake(entity, 18.0, 0.055F, 18);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(GATE_CD, 2);
    }

    /**
     * Skips entities without the attribute. An existing modifier with this id is never updated, so
     * a new amount only takes effect after removeAttr.
     */
    private void setAttr(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                         ResourceLocation id, double amount) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst != null && inst.getModifier(id) == null) {
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Removes by id only, so calling it when the modifier is absent or the attribute is missing
     * does nothing.
     */
    private void removeAttr(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                            ResourceLocation id) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst != null) {
            inst.removeModifier(id);
        }
    }
}
