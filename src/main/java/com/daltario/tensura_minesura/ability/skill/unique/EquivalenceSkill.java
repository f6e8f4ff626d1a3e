/*
 * Implements a unique skill with four key-triggered modes and an always-on passive. Timed mode
 * state is kept in the skill instance's tag, and world effects such as spikes, the dome and limb
 * sync are handed to EquivalenceHandler. Each server tick reapplies the ownership attribute
 * modifiers and lets the handler settle an expired sacrifice. onPressed sends each mode through
 * its own cooldown slot to a method that checks energy, claps, applies its effect, grants a
 * mastery point and starts the cooldown. Carbon Blade and One Is All store end times in game
 * ticks, which onDamageEntity reads to change outgoing hits.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.event.EquivalenceHandler;
import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Equivalence: every mode starts with a clap and an earth transmutation circle.
 * <ul>
 *   <li><b>Earthen Lance</b> - launches a line of earth spikes.</li>
 *   <li><b>Earthen Dome</b> - raises a dome around the owner.</li>
 *   <li><b>Carbon Blade</b> - bonus physical damage for 15 s.</li>
 *   <li><b>One Is All</b> - mastery only; sacrifices 30% max health, x1.6 damage for
 *       non-physical or own-ability hits, resistance/barrier bypass, +2 degradation,
 *       50% dodge bypass on physical hits, 30 s.</li>
 * </ul>
 * Owns the timed state ({@code bladeUntil} / {@code oneIsAllUntil})
 * and drives the effects via {@link EquivalenceHandler}.
 */
public class EquivalenceSkill extends BaseUniqueSkill {

    /**
     * Energy each mode's EnergyHelper check requires; when that check reports the owner out of
     * energy, the mode does nothing at all.
     */
    private static final double LANCE_MP = 1500D;
    private static final double WALL_MP = 200D;
    private static final double BLADE_MP = 2500D;
    private static final double ONE_MP = 5000D;

    /**
     * Cooldowns passed to setCoolDown, each into the slot whose index matches its mode.
     */
    private static final int LANCE_CD = 8;
    private static final int WALL_CD = 6;
    private static final int BLADE_CD = 20 + 2;
    private static final int ONE_CD = 80 + 5;

    /**
     * Damage handed to EquivalenceHandler.launchSpikeLine for the spike line.
     */
    private static final float LANCE_DMG = 75F;

    /**
     * Durations in game ticks at 20 per second: 300 ticks for the blade, 600 for One Is All.
     */
    private static final int BLADE_DURATION = 15 * 20;
    public static final int ONE_DURATION = 30 * 20;

    /**
     * Light blue dust at scale 1.0, shared by the clap, blade hits, fragility procs and the
     * sacrifice end.
     */
    public static final DustParticleOptions ALCHEMY_SPARK =
            new DustParticleOptions(new Vector3f(0.35f, 0.75f, 1.0f), 1.0f);

    /**
     * Each modifier has its own id, so setAttr and removeAttr can add or remove each one without
     * touching the others.
     */
    private static final ResourceLocation CLAP_CHANT =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_chant");
    private static final ResourceLocation TOLL_HP =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_toll");
    private static final ResourceLocation AUTOMAIL_ARMOR =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_automail");
    /**
     * Public, and endSacrifice checks for it to tell whether a sacrifice is still in force.
     */
    public static final ResourceLocation SACRIFICE_HP =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_sacrifice");
    private static final ResourceLocation SACRIFICE_DEGRADE =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "equivalence_degrade");

    // ---- modes & gating ----

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Indexes 0 to 3 match the ids in getModeId, and each index is also that mode's cooldown
        // slot.
        return 4;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "earthen_lance";
            case 1 -> "earthen_dome";
            case 2 -> "carbon_blade";
            case 3 -> "one_is_all";
            // Any index outside 0..3 gets "default", and onPressed ignores such a mode.
            default -> "default";
        };
    }

    // ================================ always-on passive ============================

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // The passive cannot be switched off; canTick returning true keeps onTick running while
        // the skill is owned.
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Zero here because each mode method runs its own energy check with its own amount.
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    /** The toll of owning the skill: faster chanting, analysis, -5% max health, +5 armor. */
    private void applyToll(LivingEntity entity) {
        // Called every tick, but setAttr skips ids already present, so each modifier is added only
        // once.
        setAttr(entity, TensuraAttributes.CHANT_SPEED, CLAP_CHANT, 1.0D, AttributeModifier.Operation.ADD_VALUE);
        if (entity instanceof ServerPlayer sp) AttributeHelper.addAnalysisAttributes(sp, 2, 25);
        // ADD_MULTIPLIED_TOTAL scales the final maximum by 0.95, so a base of 20 becomes 19.
        setAttr(entity, Attributes.MAX_HEALTH, TOLL_HP, -0.05D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setAttr(entity, Attributes.ARMOR, AUTOMAIL_ARMOR, 5.0D, AttributeModifier.Operation.ADD_VALUE);
        // Keeps current health within the lowered maximum once the toll applies.
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
    }

    private void removeToll(LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.CHANT_SPEED, CLAP_CHANT);
        removeAttr(entity, Attributes.MAX_HEALTH, TOLL_HP);
        removeAttr(entity, Attributes.ARMOR, AUTOMAIL_ARMOR);
        if (entity instanceof ServerPlayer sp) AttributeHelper.removeAnalysisAttributes(sp, false, true, true);
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attribute and tag changes are made only on the server.
        if (entity.level().isClientSide) return;
        applyToll(entity);
        // Runs each tick so a One Is All window whose end time has passed gets settled.
        EquivalenceHandler.settleSacrificeIfExpired(instance, entity);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Sacrifice modifiers are removed as well, so losing the skill mid-window leaves no cut
        // max health or extra degradation.
        removeToll(entity);
        removeAttr(entity, Attributes.MAX_HEALTH, SACRIFICE_HP);
        removeAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, SACRIFICE_DEGRADE);
    }

    /** The owner is immune to blindness. */
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        // An empty effect holder is accepted unchanged.
        if (effect.isEmpty()) return true;
        // Returning false rejects blindness; every other effect is accepted.
        return !effect.get().is(MobEffects.BLINDNESS);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Whether the hit is physical is decided once, before any change to the damage.
        boolean physical = TensuraDamageHelper.isPhysicalOrBattlewill(source, owner);
        if (oneIsAllActive(instance, owner)) {
            ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(2.0F);
            ((TensuraDamageSource) source).tensura$setBarrierBypassLevel(1.0F);
            // The multiplier runs before the blade bonus below, so the bonus is not scaled: a
            // physical own-ability hit of 10 becomes 16, then 24 with the unmastered blade.
            if (!physical || isOwnAbility(source)) amount.set(amount.get() * 1.6F);
            // The dodge bypass is a 50% roll, and only physical hits get it.
            if (physical && owner.getRandom().nextFloat() < 0.5F)
                ((TensuraDamageSource) source).tensura$setDodgeBypass();
        }
        // Non-physical hits stop here, so the blade bonus and fragility proc apply only to
        // physical or battlewill hits.
        if (!physical) return true;
        if (isInSlot(owner) && bladeActive(instance, owner)) {
            // A flat bonus, 15 once mastered and 8 before, so a 10-damage hit becomes 25 or 18.
            amount.set(amount.get() + (instance.isMastered(owner) ? 15F : 8F));
            if (owner.level() instanceof ServerLevel sl) {
                sl.sendParticles(TensuraParticleTypes.LIGHTNING_SPARK.get(),
                        target.getX(), target.getY() + target.getBbHeight() * 0.6D, target.getZ(), 5, 0.25D, 0.35D, 0.25D, 0.02D);
                sl.sendParticles(ALCHEMY_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.6D,
                        target.getZ(), 6, 0.3D, 0.4D, 0.3D, 0.04D);
            }
            owner.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ANVIL_LAND,
                    TensuraSkill.ABILITY_SOUND, 0.45F, 1.9F);
        }
        // An independent 20% roll on each physical hit while isInSlot holds.
        if (isInSlot(owner) && owner.getRandom().nextFloat() < 0.2F) {
            // Only the first beneficial effect in the target's active-effect iteration order is
            // stripped, if there is one.
            target.getActiveEffects().stream()
                    .filter(mi -> mi.getEffect().value().getCategory() ==
                            MobEffectCategory.BENEFICIAL)
                    .findFirst().ifPresent(mi -> target.removeEffect(mi.getEffect()));
            // Fragility lasts 160 ticks at amplifier 0 and is applied even when nothing was
            // stripped.
            target.addEffect(new MobEffectInstance(TensuraMobEffects
                    .getReference(TensuraMobEffects.FRAGILITY), 8 * 20, 0));
            owner.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GRINDSTONE_USE,
                    TensuraSkill.ABILITY_SOUND, 0.6F, 1.6F);
            if (owner.level() instanceof ServerLevel sl) {
                sl.sendParticles(ALCHEMY_SPARK, target.getX(), target.getY() + target.getBbHeight() * 0.5D,
                        target.getZ(), 8, 0.3D, 0.5D, 0.3D, 0.02D);
            }
        }
        // Always returns true; this skill only changes the amount and the source.
        return true;
    }

    private boolean isOwnAbility(DamageSource source) {
        // Compares by identity, so hits from another skill's instance, or sources with no ability
        // instance, do not count.
        ManasSkillInstance src = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        return src != null && src.getSkill() == this;
    }

    // ================================ key dispatch ================================

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Key handling runs only on the server, where cooldowns and tags are authoritative.
        if (entity.level().isClientSide) return;
        switch (mode) {
            case 0 -> {
                // Each mode reads the cooldown slot equal to its index; a press during cooldown is
                // ignored silently.
                if (!instance.onCoolDown(0)) earthenLance(instance, entity);
            }
            case 1 -> {
                if (!instance.onCoolDown(1)) earthenDome(instance, entity);
            }
            case 2 -> {
                if (!instance.onCoolDown(2)) carbonBlade(instance, entity);
            }
            case 3 -> {
                if (!instance.onCoolDown(3)) oneIsAll(instance, entity);
            }
            default -> {
            }
        }
    }

    /** Every Equivalence effect begins with the signature clap + its transmutation circle. */
    private void clap(ManasSkillInstance instance, LivingEntity entity, int mode) {
        entity.swing(InteractionHand.MAIN_HAND, true);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.EQUIVALENCE_CLAP.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 1.0F);
        // Offset below the entity origin by eye height minus 0.1; an eye height of 1.62 gives
        // -1.52.
        Vec3 feet = new Vec3(0.0D, -entity.getEyeHeight() + 0.1D, 0.0D);
        // The mode index goes to the circle so it is tied to the mode being cast.
        MagicCircle.castMagicCircle(1.5F, 12, MagicCircleVariant.EARTH, entity, new CompoundTag(), 0.0F,
                feet, instance, mode, Pair.of(0.0D, 0.0D));
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(TensuraParticleTypes.LIGHTNING_SPARK.get(),
                    entity.getX(), entity.getY() + 1.2D, entity.getZ(), 8, 0.5D, 0.5D, 0.5D, 0.02D);
            sl.sendParticles(ALCHEMY_SPARK, entity.getX(), entity.getY() + 1.2D, entity.getZ(),
                    12, 0.6D, 0.5D, 0.6D, 0.03D);
        }
    }

    // ================================ Earthen Lance ==================================

    private void earthenLance(ManasSkillInstance instance, LivingEntity entity) {
        // Checked before the clap, so a failed check plays nothing, grants no mastery and starts
        // no cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0, LANCE_MP)) return;
        clap(instance, entity, 0);
        EquivalenceHandler.launchSpikeLine(this, instance, entity, LANCE_DMG);
        instance.addMasteryPoint(entity);
        // Cooldown slot 0 matches the check in onPressed.
        instance.setCoolDown(LANCE_CD, 0);
    }

    // ================================ Earthen Dome ==================================

    private void earthenDome(ManasSkillInstance instance, LivingEntity entity) {
        // A failed energy check skips the clap, dome, mastery point and cooldown alike.
        if (EnergyHelper.isOutOfEnergy(entity, 0, WALL_MP)) return;
        clap(instance, entity, 1);
        EquivalenceHandler.raiseDome(entity);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(WALL_CD, 1);
    }

    // ================================ Carbon Blade ==================================

    private void carbonBlade(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0, BLADE_MP)) return;
        clap(instance, entity, 2);
        // Stores an absolute end tick: a cast at game time 1000 gives 1300, and bladeActive holds
        // for ticks 1000 to 1299.
        instance.getOrCreateTag().putLong("bladeUntil", entity.level().getGameTime() + BLADE_DURATION);
        // Marks the instance changed so the tag update is kept.
        instance.markDirty();
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.IRON_GOLEM_REPAIR, TensuraSkill.ABILITY_SOUND, 1.0F, 1.3F);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(TensuraParticleTypes.LIGHTNING_SPARK.get(),
                    entity.getX(), entity.getY() + 1.1D, entity.getZ(), 10, 0.3D, 0.5D, 0.3D, 0.03D);
        }
        // Limb sync goes only to server players.
        if (entity instanceof ServerPlayer sp) EquivalenceHandler.syncLimbs(sp);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(BLADE_CD, 2);
    }

    public boolean bladeActive(ManasSkillInstance instance, LivingEntity entity) {
        // A missing key reads as 0, so the blade is inactive until Carbon Blade first sets it.
        return entity.level().getGameTime() < instance.getOrCreateTag().getLong("bladeUntil");
    }

    // ================================ One Is All ==================================

    private void oneIsAll(ManasSkillInstance instance, LivingEntity entity) {
        // Only available once Equivalence is mastered.
        if (!instance.isMastered(entity)) {
            // Non-players are refused silently; players see the message on the action bar.
            if (entity instanceof Player p)
                p.displayClientMessage(Component
                        .literal("§cOne is All demands complete mastery of Equivalence."), true);
            return;
        }
        // Recasting during a window would store a cut of 0 over the real one, so an active window
        // blocks the cast.
        if (oneIsAllActive(instance, entity)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, ONE_MP)) return;

        clap(instance, entity, 3);

        // Sacrifice: cut 30% of the owner's max health for the duration.
        float before = entity.getHealth();
        // Stacks on the toll's 0.95: a base of 40 becomes 38, then 26.6.
        setAttr(entity, Attributes.MAX_HEALTH, SACRIFICE_HP, -0.30D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
        // The cut is what the clamp removed: health 38 drops to 26.6, storing 11.4. At health 20
        // nothing is clamped, the cut is 0, and nothing is healed back later.
        float cut = before - entity.getHealth();
        setAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, SACRIFICE_DEGRADE, 2.0D, AttributeModifier.Operation.ADD_VALUE);

        CompoundTag tag = instance.getOrCreateTag();
        // Same absolute-tick scheme as the blade; oneIsAllActive compares against it.
        tag.putLong("oneIsAllUntil", entity.level().getGameTime() + ONE_DURATION);
        tag.putFloat("oneIsAllHeal", cut);
        instance.markDirty();
        // The handler also schedules the end, besides the per-tick expiry check in onTick.
        EquivalenceHandler.scheduleSacrificeEnd(entity, ONE_DURATION);

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.6F);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(TensuraParticleTypes.LIGHTNING_SPARK.get(),
                    entity.getX(), entity.getY() + 1.0D, entity.getZ(), 20, 0.8D, 1.0D, 0.8D, 0.05D);
            sl.sendParticles(new DustParticleOptions(new Vector3f(0.85f, 0.1f, 0.15f), 1.4f),
                    entity.getX(), entity.getY() + 1.0D, entity.getZ(), 40, 0.8D, 1.0D, 0.8D, 0.05D);
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(ONE_CD, 3);
    }

    /**
     * Reads 0 when the key is missing or after endSacrifice resets it, so it is false then.
     */
    public boolean oneIsAllActive(ManasSkillInstance instance, LivingEntity entity) {
        return entity.level().getGameTime() < instance.getOrCreateTag().getLong("oneIsAllUntil");
    }

    /** Called when the Sacrifice window ends; restores max health and clears the One Is All state. */
    public static void endSacrifice(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance hp = entity.getAttribute(Attributes.MAX_HEALTH);
        // With no sacrifice modifier there is nothing to settle, so repeat calls from either end
        // path return early.
        if (hp == null || hp.getModifier(SACRIFICE_HP) == null) return;
        hp.removeModifier(SACRIFICE_HP);
        AttributeInstance deg = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        if (deg != null) deg.removeModifier(SACRIFICE_DEGRADE);
        CompoundTag tag = instance.getOrCreateTag();
        float heal = tag.getFloat("oneIsAllHeal");
        // Heal back the sacrificed portion if the owner survived the window.
        if (heal > 0 && entity.isAlive()) entity.heal(heal);
        // Zeroing both keys ends oneIsAllActive and stops a later call from healing again.
        tag.putLong("oneIsAllUntil", 0L);
        tag.putFloat("oneIsAllHeal", 0F);
        instance.markDirty();
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ALCHEMY_SPARK, entity.getX(), entity.getY() + 1.0D, entity.getZ(),
                    15, 0.5D, 0.8D, 0.5D, 0.03D);
        }
    }

    private static void setAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double val,
                                AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        // Added only when the id is absent, so a changed value for an existing id is not applied;
        // the permanent modifier is saved with the entity.
        if (inst != null && inst.getModifier(id) == null)
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, val, op));
    }

    private static void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(attr);
        // A missing attribute is skipped, and removing an absent id is harmless.
        if (inst != null) inst.removeModifier(id);
    }
}
