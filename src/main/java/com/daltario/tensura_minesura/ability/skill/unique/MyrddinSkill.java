/*
 * Defines the Myrddin unique skill, which has passive buffs, a toggled regeneration aura, a
 * channelled beam and a skill-engraving menu. onTick applies the attribute modifiers and infinite
 * effects whenever the skill is slotted, and clearOwnerPassives removes them when it is unslotted.
 * Mode 0 is driven by onHeld: a magic circle charges up, then a lasting beam fires, and onRelease
 * starts the cooldown. Mode 1 is driven by onPressed, which opens the creation menu from
 * IAbilityCreator with the owner's mastered magic. The chosen skill's id under TAG_ENGRAVED is
 * what MyrddinEvents reads for its 1.5x bonus.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MyrddinSkill extends BaseUniqueSkill implements IAbilityCreator {

    /**
     * This tag key is shared with MyrddinEvents, so renaming it breaks the engraved damage bonus.
     */
    public static final String TAG_ENGRAVED = "CreatedSkill";

    /**
     * Each fixed modifier id lets setAttr detect an existing modifier and lets removeAttr remove
     * exactly that one.
     */
    private static final ResourceLocation FONT_REGEN = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "myrddin_regen");
    private static final ResourceLocation CELERITY_CHANT = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "myrddin_chant");
    private static final ResourceLocation CELERITY_COST = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "myrddin_cost");
    private static final ResourceLocation PIERCE_DEGRADE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "myrddin_pierce");
    private static final ResourceLocation HOLLOW_AURA = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "myrddin_hollow_aura");

    /**
     * These two energy values are passed as the second element of the start and upkeep pairs given
     * to spawnLastingBeam.
     */
    private static final double HORIZON_MP_START = 2000.0;
    private static final double HORIZON_MP_UPKEEP = 700.0;
    private static final float HORIZON_DAMAGE = 60.0F;
    private static final float HORIZON_RANGE = 30.0F;
    private static final int HORIZON_BEAM_TICKS = 60;
    /**
     * This cooldown is set on mode 0 by onRelease, but only after the beam has actually fired.
     */
    private static final int HORIZON_CD = 10;
    private static final int ENGRAVE_CD = 60;
    private static final double FONT_UPKEEP_PER_SEC = 100.0;

    @Override public int getModes(ManasSkillInstance instance) { return 2; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "infinite_horizon";
            case 1 -> "mastery_of_magic";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) { return true; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }
    @Override public int getMaxMastery() { return 1500; }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        // The hold limit is the cast time plus the beam duration: 20 + 60 = 80 ticks when
        // mastered, or 40 + 60 = 100 otherwise.
        return (instance.isMastered(entity) ? 20 : 40) + HORIZON_BEAM_TICKS;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        // Unslotting removes the passives and skips everything else, including the toggle upkeep.
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);

        // Passives apply while the skill is in a slot; no toggle needed.
        setAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, FONT_REGEN, 2.0, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, TensuraAttributes.CHANT_SPEED, CELERITY_CHANT, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);       // 2x faster
        // The value -0.15 is added to the magic cost multiplier attribute.
        setAttr(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, CELERITY_COST, -0.15, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, PIERCE_DEGRADE, 1.0, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, HOLLOW_AURA, -0.5, AttributeModifier.Operation.ADD_VALUE);
        // A duration of -1 makes the effect infinite; it is re-added each tick, and
        // clearOwnerPassives removes it on unslot.
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), -1, 0, false, false, true));

        // Font of Magicule is the toggle: while active the owner and nearby allies get a weaker
        // regeneration and an upkeep check runs every second; running out turns it off.
        // While inactive the owner alone gets a stronger regeneration.
        if (instance.isToggled()) {
            // Upkeep is checked once every 20 ticks against FONT_UPKEEP_PER_SEC. When it cannot be
            // met, the toggle turns off and the infinite regeneration is removed.
            if (entity.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, 0.0, FONT_UPKEEP_PER_SEC)) {
                instance.setToggled(false);
                instance.markDirty();
                removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION));
                // Returning here keeps this tick from re-adding the amplifier-1 regeneration; the
                // next tick falls into the untoggled branch instead.
                return;
            }
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION), -1, 1, false, false, true));
            // inflate grows the box by the radius on every side, so a mastered owner covers allies
            // up to 15 blocks away on each axis.
            double radius = instance.isMastered(entity) ? 15.0 : 10.0;
            AABB area = entity.getBoundingBox().inflate(radius);
            for (LivingEntity ally : entity.level().getEntitiesOfClass(LivingEntity.class, area,
                    e -> e != entity && e.isAlive() && isFontAlly(entity, e))) {
                // Allies get a 100-tick effect that is renewed each tick while they are in range,
                // so it can outlast leaving the area or the toggle by up to 100 ticks.
                ally.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION), 100, 1, false, false, true));
            }
        } else {
            // Without the toggle, the owner alone gets amplifier 3 instead of 1.
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION), -1, 3, false, false, true));
        }
    }

    /** Tensura subordinates (isAlly) plus tamed pets owned by the owner. */
    private static boolean isFontAlly(LivingEntity owner, LivingEntity other) {
        // Allies are subordinates according to SubordinateHelper, plus tamed animals owned by the
        // owner.
        if (SubordinateHelper.isAlly(owner, other)) return true;
        return other instanceof TamableAnimal pet && pet.isOwnedBy(owner);
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // The infinite amplifier-3 regeneration is removed first, so that onTick can replace it
        // with the weaker amplifier-1 version, which would not override a stronger effect already
        // present.
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // The infinite amplifier-1 effect is dropped so that the next tick grants the amplifier-3
        // version.
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // These remove exactly the modifiers and infinite effects added in onTick. Timed
        // regeneration already given to allies is left to run out.
        removeAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, FONT_REGEN);
        removeAttr(entity, TensuraAttributes.CHANT_SPEED, CELERITY_CHANT);
        removeAttr(entity, TensuraAttributes.MAGIC_COST_MULTIPLIER, CELERITY_COST);
        removeAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, PIERCE_DEGRADE);
        removeAttr(entity, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, HOLLOW_AURA);
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER));
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_REGENERATION));
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        // Mode 0 does nothing on press; it is handled entirely by onHeld.
        if (mode == 1) openMasteryOfMagic(instance, entity);
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode == 0) return horizonHeld(instance, entity, heldTicks);
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        CompoundTag tag = instance.getOrCreateTag();
        // The flag is set only once the beam has spawned, so releasing during the charge starts no
        // cooldown.
        if (mode == 0 && tag.getBoolean("horizonFired")) {
            tag.remove("horizonFired");
            instance.setCoolDown(HORIZON_CD, 0);
            instance.markDirty();
        }
    }

    private boolean horizonHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        // While the cooldown is running, returning false reports that the hold did nothing.
        if (instance.onCoolDown(0)) return false;
        // The client returns true at once, so the circle, beam and tag changes happen only on the
        // server.
        if (entity.level().isClientSide) return true;

        CompoundTag tag = instance.getOrCreateTag();
        int castTime = instance.isMastered(entity) ? 20 : 40;
        // The offset moves the circle from eye height to three quarters of the body height. For a
        // height of 1.8 and an eye height of 1.62, the offset is 1.35 - 1.62 = -0.27.
        Vec3 offset = new Vec3(0, entity.getBbHeight() * 3.0f / 4.0f - entity.getEyeHeight(), 0);
        MagicCircle.castMagicCircle(1.6F, castTime, MagicCircleVariant.SPACE, entity, tag, 0.6F, offset,
                instance, 0, Pair.of(0.0, 0.0));

        // From castTime on, spawnLastingBeam is called on every held tick, using heldTicks, with
        // damage 60 and range 30.
        if (heldTicks >= castTime) {
            BeamProjectile.spawnLastingBeam((EntityType) MiscEntityTypes.SPATIAL_RAY.get(),
                    HORIZON_DAMAGE, 1.0F, HORIZON_RANGE, entity, instance, 0,
                    Pair.of(0.0, HORIZON_MP_START), Pair.of(0.0, HORIZON_MP_UPKEEP), heldTicks);
            // The beam is looked up through the BeamID entry in the skill tag and marked as
            // non-elemental.
            if (entity.level().getEntity(tag.getInt("BeamID")) instanceof TensuraProjectile beam) {
                beam.setElementalAttack(false);
            }
            // Slowness at amplifier 2 lasts 15 ticks and is renewed each tick, so it stays on only
            // while the beam is held.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 2, false, false));
            // The sound plays on the first firing tick and then on every multiple of 40. A
            // mastered owner hears it at 20, 40 and 80; an unmastered owner hears it at 40 and 80.
            if (heldTicks == castTime || heldTicks % 40 == 0) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.CAST_SPACE.get(), TensuraSkill.ABILITY_SOUND, 0.8F, 0.8F);
            }
            tag.putBoolean("horizonFired", true);
            // A mastery point is added every 20 held ticks during firing, including the first
            // firing tick when castTime is 20 or 40.
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        }
        instance.markDirty();
        return true;
    }

    private void openMasteryOfMagic(ManasSkillInstance instance, LivingEntity entity) {
        // Only server players can open the menu, and they need Myrddin mastered and mode 1 off
        // cooldown.
        if (!(entity instanceof ServerPlayer player)) return;
        if (instance.onCoolDown(1)) return;
        if (!instance.isMastered(player)) {
            player.displayClientMessage(Component.translatable("tensura_minesura.myrddin.not_mastered")
                    .withStyle(ChatFormatting.RED), true);
            player.playNotifySound(TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
            return;
        }
        List<ResourceLocation> mastered = new ArrayList<>();
        // Only learned skills that are Magic and mastered by the player are offered; any without a
        // registry name are skipped.
        for (ManasSkillInstance owned : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (owned.getSkill() instanceof Magic && owned.isMastered(player)) {
                ResourceLocation id = owned.getSkill().getRegistryName();
                if (id != null) mastered.add(id);
            }
        }
        if (mastered.isEmpty()) {
            player.displayClientMessage(Component.translatable("tensura_minesura.myrddin.no_mastered_magic")
                    .withStyle(ChatFormatting.RED), true);
            player.playNotifySound(TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
            return;
        }
        // The list of ids and mode 1 are passed to the creation menu; an empty list is rejected
        // above with a message and a fail sound.
        openSkillCreationMenu(instance, player, 1, mastered);
    }

    /**
     * Engraving uses a cooldown of ENGRAVE_CD and a created-skill timer of 0. Each creation grants
     * one mastery point, and choosing an already-owned skill is allowed.
     */
    public int getCreationCooldown(ManasSkillInstance instance, Player player) { return ENGRAVE_CD; }
    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) { return 0; }
    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) { instance.addMasteryPoint(player); }
    public boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill) { return true; }

    public void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance chosen) {
        // Passing false sends the message to chat rather than the action bar, unlike the failure
        // messages above.
        player.displayClientMessage(Component.translatable("tensura_minesura.myrddin.engraved", chosen.getSkill().getName())
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    private void setAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double val, AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        // A modifier is added only when none with the same id exists, so changing a constant has
        // no effect on an entity that still carries the old modifier until removeAttr runs.
        // Entities without the attribute are skipped.
        if (inst != null && inst.getModifier(id) == null) inst.addOrReplacePermanentModifier(new AttributeModifier(id, val, op));
    }

    private void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }
}
