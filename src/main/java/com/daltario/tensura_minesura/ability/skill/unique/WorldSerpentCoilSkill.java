/*
 * Implements a three-mode unique skill with a held coil (mode 0), a tide surge (mode 1) and a
 * serpent breath (mode 2). Each mode index also serves as its cooldown slot on the skill instance.
 * While the skill is in a slot, onTick keeps the owner water-breathing, and toggling it on adds
 * armor, a slowing aura and a poison cleanse at low health. onDamageEntity boosts water and poison
 * damage, turns this skill's own tide-surge hits into slow and burden, and stacks poison on other
 * physical hits. The coil writes a "coilHeld" tag while it runs, and onRelease reads that tag to
 * start the coil cooldown.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.extra.HakiSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.breath.BreathEntity;
import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.entity.projectile.magic.WaterBladeProjectile;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldSerpentCoilSkill extends BaseUniqueSkill {
    /**
     * Fixed modifier id: addOrReplacePermanentModifier on toggle-on and removeModifier on
     * toggle-off both look it up, so repeated toggles keep one +10 armor modifier.
     */
    private static final ResourceLocation HIDE_ARMOR = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "scaled_hide_armor");
    /**
     * Energy costs are checked and drawn through EnergyHelper.isOutOfEnergy; the coil cost is
     * charged once per pulse, on every fourth held tick.
     */
    private static final double SURGE_MP = 5000.0;
    private static final double COIL_MP_PER_TICK = 60.0;
    private static final double BREATH_MP = 1500.0;
    private static final double COIL_DMG = 15.0;
    /**
     * Cooldown amounts passed to setCoolDown, each paired with its mode index as the slot.
     */
    private static final int COIL_CD = 12;
    private static final int SURGE_CD = 16;
    private static final int BREATH_CD = 8;

    @Override
    public int getModes(ManasSkillInstance instance) { return 3; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // The index order here matches the mode numbers used by onPressed, onHeld and the cooldown
        // slots.
        return switch (mode) { case 0 -> "coil"; case 1 -> "tide_surge"; case 2 -> "serpent_breath"; default -> "default"; };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }
    /**
     * Both costs are zero because each mode charges its own energy inside coilHeld, serpentBreath
     * and tideSurge.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Learning this skill also grants poison resistance.
        SkillHelper.learnSkill(entity, (ManasSkill) ResistanceSkills.POISON_RESISTANCE.get());
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.addOrReplacePermanentModifier(new AttributeModifier(HIDE_ARMOR, 10.0, AttributeModifier.Operation.ADD_VALUE));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance armor = entity.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(HIDE_ARMOR);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // The water breathing from onTick has infinite duration (-1), so it has to be removed
        // explicitly when passives are cleared.
        removeInfiniteEffect(entity, MobEffects.WATER_BREATHING);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;

        // Matching sources deal 35% more, for example 20 becomes 27.
        if (source.is(TensuraDamageTypes.WATER_ELEMENTAL) || source.is(TensuraDamageTypes.POISONOUS_BREATH) || source.is(TensuraDamageTypes.FATAL_POISON)) {
            amount.set(amount.get() * 1.35F);
        }

        // Hits from this skill's tide surge (mode 1) slow and burden instead of poisoning
        var ts = (TensuraDamageSource)source;
        // The cast assumes every source is a TensuraDamageSource. Mode 1 matches the setSkill(...,
        // 1) call in tideSurge, and returning here keeps blade hits from also stacking poison.
        if (ts.tensura$getAbilityInstance() == instance && ts.tensura$getAbilityMode() == 1) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 100, 0));
            return true;
        }

        // Only physical or battlewill hits go on to the poison stacking below.
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;

        // Stack poison up to amplifier 4; at the cap the target is also paralysed
        MobEffectInstance current = target.getEffect(MobEffects.POISON);
        // Each hit raises the amplifier by one and resets the duration to 100 ticks, for example
        // none to 0 and 2 to 3. At 4 it stays at min(4, 5) = 4, so every further hit also
        // reapplies paralysis.
        int amp = current == null ? 0 : Math.min(4, current.getAmplifier() + 1);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, amp));

        if (amp >= 4) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 60, 0));
        }

        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Passive and aura work runs on the server only.
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);

        // Re-added every tick with infinite duration and hidden particles; clearOwnerPassives
        // removes it once the skill leaves the slot.
        entity.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, -1, 0, false, false, true));

        if (!instance.isToggled()) return;

        // The box extends 6 blocks on every side. The 40-tick slowness is refreshed each tick, so
        // it lasts while a target stays in range.
        AABB pressBox = entity.getBoundingBox().inflate(6.0);
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, pressBox, e -> e != entity && !e.isAlliedTo(entity))) {
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
        }

        // Cleanses both poisons below 30% of max health, for example under 12 health when max is
        // 40.
        if (entity.getHealth() < entity.getMaxHealth() * 0.3F) {
            entity.removeEffect(MobEffects.POISON);
            entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON));
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;

        if (mode == 0) {
            // Pressing mode 0 only resets the HakiID tag; the coil effect itself runs from onHeld.
            instance.getOrCreateTag().putInt("HakiID", 0);
            instance.markDirty();
        } else if (mode == 1) {
            // The cooldown slot index is the mode number, matching setCoolDown(SURGE_CD, 1) and
            // setCoolDown(BREATH_CD, 2).
            if (!instance.onCoolDown(1)) tideSurge(instance, entity);
        } else if (mode == 2) {
            if (!instance.onCoolDown(2)) serpentBreath(instance, entity);
        }
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only the coil has a held action; every other mode returns false.
        if (mode != 0) return false;
        return coilHeld(instance, entity, heldTicks);
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // "coilHeld" is written only after a successful energy charge, so releasing before the
        // first pulse starts no cooldown.
        if (mode == 0 && !entity.level().isClientSide && instance.getOrCreateTag().getBoolean("coilHeld")) {
            instance.getOrCreateTag().remove("coilHeld");
            instance.setCoolDown(COIL_CD, 0);
            instance.markDirty();
        }
    }

    private boolean coilHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        // A coil on cooldown returns false, so no pulse and no haki field.
        if (instance.onCoolDown(0)) return false;
        // The client returns true without doing any effect work.
        if (entity.level().isClientSide) return true;

        // Pulses on held ticks 0, 4, 8 and so on. Ticks 20, 40 and so on are also multiples of 4,
        // so the mastery check inside still fires every 20 ticks.
        if (heldTicks % 4 == 0) {
            // Running out of energy returns before the haki call as well, so that tick has no
            // field.
            if (EnergyHelper.isOutOfEnergy(entity, 0.0, COIL_MP_PER_TICK)) return false;

            instance.getOrCreateTag().putBoolean("coilHeld", true);
            instance.markDirty();

            AABB box = entity.getBoundingBox().inflate(10.0);
            for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && !e.isAlliedTo(entity))) {
                // The source carries mode 0 and the water-elemental type, which also matches the
                // 35% boost check in onDamageEntity.
                t.hurt(this.createSource(instance, entity, TensuraDamageTypes.WATER_ELEMENTAL, 0), (float)COIL_DMG);
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            }

            // The client already returned above, so this level is a ServerLevel here.
            var sl = (ServerLevel)entity.level();
            sl.sendParticles(ParticleTypes.ITEM_SLIME, entity.getX(), entity.getY() + 1.0, entity.getZ(), 8, 4.0, 0.5, 4.0, 0.05);

            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        }

        // Runs on every held tick, not only on pulse ticks, and its result becomes onHeld's return
        // value.
        return HakiSkill.summonHaki(instance, entity, 0, heldTicks, this, HakiField.HakiVariant.DEMON_LORD, 1.0);
    }

    private void serpentBreath(ManasSkillInstance instance, LivingEntity entity) {
        // Without enough energy nothing is spawned and no cooldown is set.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, BREATH_MP)) return;

        instance.getOrCreateTag().putInt("BreathEntity", 0);
        instance.markDirty();

        // Spawns the poisonous breath with 35.0F and mode 2, which tie its hits to this skill
        // instance.
        BreathEntity.spawnBreathEntity((EntityType)MiscEntityTypes.POISONOUS_BREATH.get(), entity, instance, 35.0F, this, 2);

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.BREATH_POISON.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(BREATH_CD, 2);
    }

    private void tideSurge(ManasSkillInstance instance, LivingEntity entity) {
        // Binds the server level used below for spawning and particles; the client stops here.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, SURGE_MP)) return;

        Vec3 look = entity.getLookAngle();
        var blade = new WaterBladeProjectile(level, entity);
        blade.setSpeed(1.8F);
        blade.setDamage(75.0F);
        // Mode 1 here is the value onDamageEntity checks to apply slow and burden instead of
        // poison.
        blade.setSkill(entity, instance, this, 1);
        blade.setNoGravity(true);

        // Starts the blade half the body width plus 0.5 blocks ahead horizontally, for example 0.8
        // blocks for a 0.6-wide entity, just below eye height.
        Vec3 offset = look.scale(entity.getBbWidth() / 2.0 + 0.5);
        blade.setPos(entity.getX() + offset.x, entity.getEyeY() - 0.1, entity.getZ() + offset.z);
        blade.shootFromRot(look);
        level.addFreshEntity(blade);

        level.sendParticles(ParticleTypes.FALLING_WATER, entity.getX(), entity.getEyeY(), entity.getZ(), 15, 0.3, 0.3, 0.3, 0.1);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.CAST_WATER.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(SURGE_CD, 1);
    }
}
