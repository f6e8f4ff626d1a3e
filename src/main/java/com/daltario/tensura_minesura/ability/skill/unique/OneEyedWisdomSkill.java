/*
 * A unique skill that grants passive bonuses while it sits in an ability slot and offers three
 * active modes. The server tick either applies or strips the passive attributes, depending on the
 * slot check. It also resolves a delayed buff whose due time is stored as a game-time value under
 * "insightActivateAt" in the instance tag. Pressing the key runs mode 0 (a charged buff) or mode 1
 * (a health and max-magicule sacrifice). Holding the key runs mode 2, which charges and fires a
 * lance. Each mode has its own cooldown slot, numbered like the mode, and its own energy check.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.projectile.magic.ThunderLanceProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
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
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * Unique — the one-eyed wisdom. While in a slot it grants Analysis, Presence Sense, extra learning gain,
 * auto-evasion, a spear damage boost and immunity to blindness, nausea and darkness; while toggled on it
 * keeps Haste and Night Vision active. Three active modes.
 * <p>
 * <b>Runic Lance</b> — hold to charge a lightning lance (reusing {@link ThunderLanceProjectile}); it is
 * fired ahead once fully charged.
 * <p>
 * <b>Allfather's Insight</b> — a charge under an Illusion magic circle beneath the wielder, followed by
 * a set of strong buffs.
 * <p>
 * <b>Wisdom's Price</b> — sacrifice half current HP and 15% of max magicules to grant 50 mastery points
 * to every other equipped ability.
 * <p>
 * Each action has its own energy cost ({@link EnergyHelper#isOutOfEnergy}) and its own cooldown.
 */
public class OneEyedWisdomSkill extends BaseUniqueSkill {
    /**
     * Fixed modifier ids, so that the per-tick add can find an existing modifier and the removal
     * paths can take off exactly these ones.
     */
    private static final ResourceLocation FORESIGHT_MELEE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "foresight_melee");
    private static final ResourceLocation FORESIGHT_PROJ = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "foresight_proj");
    private static final ResourceLocation LORE_LEARNING = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "allfather_lore");

    // Tunables
    private static final double WISDOM_MP = 5000.0;
    /**
     * Energy each action needs, passed to EnergyHelper.isOutOfEnergy; the base magicule and aura
     * costs below are zero, so these checks are the only price.
     */
    private static final double LANCE_MP = 1500.0;
    private static final double INSIGHT_MP = 3000.0;
    /**
     * Cooldown values go to instance.setCoolDown; WISDOM_CD works out to 120, and the penalty
     * effects in wisdomsPrice last five times that, 600 ticks.
     */
    private static final int INSIGHT_CD = 50;
    private static final int WISDOM_CD = 1200 / 10;
    private static final int LANCE_CD = 8;
    /**
     * Ticks the key must be held before the lance fires, checked against heldTicks in lanceHeld.
     */
    private static final int LANCE_CHARGE = 20;
    /**
     * Damage multiplier for spear hits; a 10-point hit becomes 13.5.
     */
    private static final float SPEAR_BOOST = 1.35f;
    /**
     * Game ticks between pressing Insight and its buffs landing; the same value sets the magic
     * circle's duration so it lasts the whole charge.
     */
    private static final int INSIGHT_CHARGE = 30;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Matches the three ids below; onPressed handles indexes 0 and 1 and onHeld handles index
        // 2.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "allfathers_insight";
            case 1 -> "wisdoms_price";
            case 2 -> "runic_lance";
            default -> "default";
        };
    }

    // Toggleable, always ticking, no activation cost.
    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) { return true; }
    @Override public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }
    @Override public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0; }
    @Override public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0.0; }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Duration -1 makes these effects infinite, so they stay until removeInfiniteEffect takes
        // them off in onToggleOff or clearOwnerPassives.
        entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, -1, 0, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeInfiniteEffect(entity, MobEffects.DIG_SPEED);
        removeInfiniteEffect(entity, MobEffects.NIGHT_VISION);
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        // block blindness/nausea/darkness while the unique is in your slots
        if (isInSlot(entity) && !effect.isEmpty()) {
            // Only runs when the Changeable holds an effect; returning false rejects the effect,
            // and every other effect, or any effect while the skill is out of the slots, passes
            // with true.
            MobEffectInstance mi = effect.get();
            if (mi.is(MobEffects.BLINDNESS) || mi.is(MobEffects.CONFUSION) || mi.is(MobEffects.DARKNESS)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attribute and effect changes are made only on the server.
        if (entity.level().isClientSide) return;

        // gated on the owner actually wielding the unique
        if (!isInSlot(entity)) {
            if (entity instanceof ServerPlayer sp) {
                AttributeHelper.removeAnalysisAttributes(sp, false, true, true);
            }
            // This branch mirrors clearOwnerPassives but leaves the infinite effects alone;
            // because it returns early, a queued Insight stays pending until the skill is back in
            // a slot.
            AttributeHelper.removePresenceSense(entity, 25);
            removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LORE_LEARNING);
            removeForesight(entity);
            return;
        }

        if (entity instanceof ServerPlayer sp) {
            AttributeHelper.addAnalysisAttributes(sp, 2, 25);
        }
        AttributeHelper.addPresenceSense(entity, 25);
        // Learning gain: +5 -> learn abilities much faster.
        setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LORE_LEARNING, 5, AttributeModifier.Operation.ADD_VALUE);
        // Foresight: +35% chance to auto-evade melee hits and incoming projectiles.
        applyForesight(entity);

        // keep the infinite buffs alive while toggled on
        if (instance.isToggled()) {
            // Re-added each tick so the infinite effects return if something else removes them
            // while the toggle is on.
            entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, -1, 0, false, false, true));
            entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
        }

        // resolve queued Allfather's Insight (charge)
        long activateAt = instance.getOrCreateTag().getLong("insightActivateAt");
        // Zero means nothing is queued; clearing the tag before activating stops the buffs from
        // firing again on the next tick.
        if (activateAt > 0 && entity.level().getGameTime() >= activateAt) {
            instance.getOrCreateTag().putLong("insightActivateAt", 0L);
            activateInsight(instance, entity);
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (mode == 0) {
            // Cooldown slots match the mode numbers, so Insight and Wisdom's Price run on separate
            // timers.
            if (!instance.onCoolDown(0)) startInsight(instance, entity);
        } else if (mode == 1) {
            if (!instance.onCoolDown(1)) wisdomsPrice(instance, entity);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The lance's return value decides whether holding goes on; other modes stop at once.
        if (mode == 2) return lanceHeld(instance, entity, heldTicks);
        return false;
    }

    private static final TagKey<Item> TENSURA_SPEARS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("tensura", "spears"));

    // Spear mastery: physical/Battlewill hits with a spear in the main hand deal more damage.
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // Non-physical damage, or damage while out of the slots, passes through unchanged; the
        // method always returns true, so it never cancels the hit.
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;
        var held = owner.getMainHandItem();
        boolean isSpear = held.is(TENSURA_SPEARS);
        if (isSpear) amount.set(amount.get() * SPEAR_BOOST);
        return true;
    }

    // ----- Allfather's Insight: charge -> magic circle -> empowered buff -----
    private void startInsight(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.getOrCreateTag().getLong("insightActivateAt") > 0) return; // already charging
        // An entity that is out of energy gets no charge, no circle, no sound and no cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0, INSIGHT_MP)) return;
        long now = entity.level().getGameTime();
        // Stores the due time as an absolute game time; for example, pressing at tick 1000 makes
        // onTick activate at tick 1030.
        instance.getOrCreateTag().putLong("insightActivateAt", now + INSIGHT_CHARGE);
        instance.markDirty();

        // Taking off the eye height puts the circle 0.1 blocks above the feet when the offset is
        // measured from eye level, as the lance's offset is.
        Vec3 feet = new Vec3(0, -entity.getEyeHeight() + 0.1d, 0);
        MagicCircle.castMagicCircle(2.0F, INSIGHT_CHARGE, MagicCircleVariant.ILLUSION, entity,
                instance.getOrCreateTag(), 0.0F, feet, instance, 0, Pair.of(0.0D, 0.0D));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.GENERIC_CAST.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
    }

    private void activateInsight(ManasSkillInstance instance, LivingEntity entity) {
        // All these buffs last 600 ticks at amplifier 1, while the slowness below runs 40 ticks
        // longer at amplifier 0.
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 600, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 600, 1, false, false, true));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600 + 40, 0, false, false, true));
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 60, 1.0, 1.5, 1.0, 0.4);
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(), 30, 0.8, 1.5, 0.8, 0.1);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
        // The cooldown starts only when the buffs land, not when charging begins, so it covers
        // only the time after the charge.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(INSIGHT_CD, 0);
    }

    // ----- Wisdom's Price: sacrifice half HP and max magicules for mastery on every other equipped ability -----
    private void wisdomsPrice(ManasSkillInstance instance, LivingEntity entity) {
        float sacrifice = entity.getHealth() * 0.50f;
        // Refuses when the remaining health would drop below 1; at 1.8 health the sacrifice of 0.9
        // leaves 0.9, so nothing happens, while 2.0 leaves exactly 1.0 and goes ahead.
        if (entity.getHealth() - sacrifice < 1.0f) return;
        // The health check comes before the energy check, so a low-health refusal never reaches
        // isOutOfEnergy.
        if (EnergyHelper.isOutOfEnergy(entity, 0, WISDOM_MP)) return;
        entity.setHealth(entity.getHealth() - sacrifice);
        double maxMP = EnergyHelper.getMaxMagicule(entity);
        // Lowers the maximum itself, not the current pool; 20000 max magicules become 17000, and
        // repeated use keeps shrinking it.
        EnergyHelper.setMaxMagicule(entity, maxMP * 0.85);

        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, WISDOM_CD * 5, 1));
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, WISDOM_CD * 5, 0));

        // grant 50 mastery points to every other ability in the slots
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // Empty slots and this skill are skipped; each other slotted skill is looked up by
        // registry name in the owner's skill storage, and a skill the storage lacks is passed
        // over.
        for (AbilitySlot slot : ability.getAbilitySlots()) {
            if (slot.isEmpty()) continue;
            ManasSkill slotSkill = slot.getSkill();
            if (slotSkill == this) continue;
            storage.getSkill(slotSkill.getRegistryName()).ifPresent(inst -> {
                // Mastery is added one point per call, 50 calls per slot, so a skill in two slots
                // gets 100.
                for (int i = 0; i < 50; i++) inst.addMasteryPoint(entity);
            });
        }

        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getY() + 1.5, entity.getZ(), 60, 1.0, 1.0, 1.0, 0.5);
            sl.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(), 20, 0.5, 1.0, 0.5, 0.1);
        }
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.ENERGY_DRAIN.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.7F);
        // Only the cooldown is set here; unlike Insight and the lance, this mode adds no mastery
        // to its own instance.
        instance.setCoolDown(WISDOM_CD, 1);
    }

    // ----- Runic Lance: charge a lightning lance, fired once fully charged -----
    private boolean lanceHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks) {
        // Returning false while on cooldown ends the hold, so no circle is drawn.
        if (instance.onCoolDown(2)) return false;
        // The client keeps the hold going but does no casting, since all the work is on the
        // server.
        if (entity.level().isClientSide) return true;

        // Places the circle at three quarters of the body height by moving it from eye level; it
        // is recast on every held tick until the lance fires.
        Vec3 offset = new Vec3(0, entity.getBbHeight() * 3 / 4 - entity.getEyeHeight(), 0);
        MagicCircle.castMagicCircle(1.2F, 25, MagicCircleVariant.LIGHTNING, entity,
                instance.getOrCreateTag(), 0.5F, offset, instance, 2, Pair.of(0.0D, 0.0D));

        // Before 20 held ticks the method only keeps charging.
        if (heldTicks < LANCE_CHARGE) return true;

        if (entity.level() instanceof ServerLevel level) {
            // When energy runs out at the moment of firing, the hold ends with no lance, no
            // cooldown and no mastery.
            if (EnergyHelper.isOutOfEnergy(entity, 0, LANCE_MP)) return false;
            Vec3 look = entity.getLookAngle();
            ThunderLanceProjectile lance = new ThunderLanceProjectile(level, entity);
            lance.noPhysics = false;
            lance.setSkill(entity, instance, this, 2);
            lance.setSize(0.25F);
            lance.setSpeed(2.0F);
            lance.setNoGravity(true);
            lance.setDamage(100.0F);
            lance.setLife(80);
            // Spawns the lance just outside the body along the look direction; a width of 0.6
            // gives 0.8 blocks ahead. Only the horizontal parts are used, and the height is 0.1
            // below the eyes.
            Vec3 off = look.scale((double) entity.getBbWidth() / 2.0d + 0.5d);
            lance.setPos(entity.getX() + off.x, entity.getEyeY() - 0.1d, entity.getZ() + off.z);
            lance.shootFromRot(look);
            level.addFreshEntity(lance);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);

            instance.addMasteryPoint(entity);
            instance.setCoolDown(LANCE_CD, 2);
            // Returning false after firing ends the hold, so one hold fires one lance.
            return false;
        }
        return false;
    }

    // ----- cleanup when dropping out of a slot -----
    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Undoes everything onTick and onToggleOn apply, including the infinite effects that the
        // out-of-slot branch of onTick leaves in place.
        if (entity instanceof ServerPlayer sp) {
            AttributeHelper.removeAnalysisAttributes(sp, false, true, true);
        }
        AttributeHelper.removePresenceSense(entity, 25);
        removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LORE_LEARNING);
        removeForesight(entity);
        removeInfiniteEffect(entity, MobEffects.DIG_SPEED);
        removeInfiniteEffect(entity, MobEffects.NIGHT_VISION);
    }

    private void applyForesight(LivingEntity entity) {
        setAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, FORESIGHT_MELEE, 0.35, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, FORESIGHT_PROJ, 0.35, AttributeModifier.Operation.ADD_VALUE);
    }

    private void removeForesight(LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, FORESIGHT_MELEE);
        removeAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, FORESIGHT_PROJ);
    }

    private void setAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double val, AttributeModifier.Operation op) {
        AttributeInstance inst = entity.getAttribute(attr);
        // An existing modifier with the same id is left untouched, so a changed value would not
        // take effect until the old modifier is removed; entities without the attribute are
        // skipped.
        if (inst != null && inst.getModifier(id) == null) {
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, val, op));
        }
    }

    private void removeAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = entity.getAttribute(attr);
        // Entities without the attribute are skipped.
        if (inst != null) inst.removeModifier(id);
    }
}
