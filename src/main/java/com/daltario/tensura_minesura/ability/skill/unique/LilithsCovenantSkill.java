/*
 * Implements a unique skill whose passive effects and four active modes all run on the server.
 * onTick keeps attribute modifiers in step with slot and toggle state and adds regeneration at
 * night. onDamageEntity and onTakenDamage scale the damage amount in place. onPressed sends modes
 * 1 to 3 to their handlers once past each mode's own cooldown, while mode 0 runs through onHeld
 * and onRelease, which share a "lanceFired" flag in the instance tag. Mode 3 stores the receiver's
 * UUID in that tag before opening the creation menu, and onCreateAbility reads and clears it to
 * deliver the chosen skill.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Lilith's Covenant. Night boosts outgoing damage and grants regeneration; holy and
 * light damage hurt more. Four modes: a held blood lance, an area bloom, a draining
 * toll that may steal a skill, and gifting a created skill to another being.
 */
public class LilithsCovenantSkill extends BaseUniqueSkill implements IAbilityCreator {
    /**
     * Builds ids in this mod's namespace; the modifier ids made here let
     * addOrReplacePermanentModifier replace this skill's own modifier each tick instead of
     * stacking a new one.
     */
    private static ResourceLocation rl(String p) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p);
    }

    private static final ResourceLocation REGEN_ID = rl("lilith_magicule_regen");
    private static final ResourceLocation LEARNING_ID = rl("lilith_learning");
    private static final ResourceLocation MASTERY_ID = rl("lilith_mastery");
    /**
     * Tag key written by offerBlood and read, then removed, by onCreateAbility; it is the only
     * link between choosing a receiver and delivering the created skill.
     */
    private static final String TAG_GIFT_TARGET = "LilithGiftTarget";

    /**
     * Brighter red dust of scale 1.3, used for trails, rings and ambient bursts; the deep variant
     * below is darker and larger.
     */
    private static final DustParticleOptions BLOOD_DUST =
            new DustParticleOptions(new Vector3f(0.55f, 0.02f, 0.05f), 1.3f);
    private static final DustParticleOptions BLOOD_DUST_DEEP =
            new DustParticleOptions(new Vector3f(0.28f, 0.0f, 0.02f), 1.7f);

    // ---- Covenant tunables ----
    private static final float DARKNESS_BOOST = 1.6f;          // darkness-element outgoing
    private static final float HOLY_VULNERABILITY = 1.75f;     // holy / light incoming
    private static final float NIGHT_BOOST = 1.25f;            // all outgoing at night
    /**
     * Added through an ADD_VALUE modifier, so 4.0 is added to the attribute's value rather than
     * multiplying it.
     */
    private static final double REGEN_MULTIPLIER = 4.0;        // Magicule regeneration

    /**
     * Energy amounts per mode, each passed next to a 0.0 companion value: lance cost and upkeep go
     * to spawnLastingBeam, the rest to isOutOfEnergy.
     */
    private static final double LANCE_MP = 2000.0;
    private static final double LANCE_UPKEEP = 400.0;
    private static final double BLOOM_MP = 3000.0;
    private static final double TOLL_MP = 2500.0;
    private static final double GIFT_MP = 5000.0;

    /**
     * Cooldowns set on the cooldown index equal to the mode number; GIFT_CD is not set directly
     * but returned from getCreationCooldown.
     */
    private static final int LANCE_CD = 10;
    private static final int BLOOM_CD = 18;
    private static final int TOLL_CD = 25;
    private static final int GIFT_CD = 60;

    private static final float LANCE_DAMAGE = 70.0f;
    private static final float LANCE_RANGE = 32.0f;
    private static final float BLOOM_DAMAGE = 220.0f;
    /**
     * Used to inflate the caster's bounding box, so the bloom reaches a box extending 8 blocks
     * past each face, corners included, not a sphere.
     */
    private static final double BLOOM_RADIUS = 8.0;
    private static final float TOLL_DAMAGE = 90.0f;
    private static final double TOLL_RANGE = 8.0;
    /**
     * Compared against nextFloat(), which is in [0, 1), so a steal is attempted on roughly one
     * toll in four.
     */
    private static final float TOLL_STEAL_CHANCE = 0.25f;

    @Override
    public int getModes(ManasSkillInstance instance) { return 4; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode outside 1 to 3, negatives included, falls through to the lance id.
        return switch (mode) {
            case 1 -> "crimson_bloom";   // AoE corrosion nova
            case 2 -> "covenants_toll";  // single-target drain
            case 3 -> "offer_blood";     // create skill & gift to target
            default -> "blood_lance";    // mode 0 — hold beam
        };
    }

    /**
     * Toggling matters only to onTick, where it switches the learning and mastery bonuses on and
     * off.
     */
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) { return true; }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }

    /**
     * Zero because each mode charges its own energy through EnergyHelper or the beam spawn, not
     * through these hooks.
     */
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0.0; }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        // When unslotted, all three modifiers are stripped and night regeneration is skipped, so
        // nothing from this skill lingers.
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }

        markPassivesApplied(instance);

        // Magicule regeneration while slotted
        setAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, REGEN_ID, REGEN_MULTIPLIER);

        // Boosted mastery/learning while toggled
        if (instance.isToggled()) {
            // Re-applied every tick with a fixed id, so the bonus stays at 9.0 rather than growing
            // by 9.0 per tick.
            setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID, 9.0);
            setAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID, 9.0);
        } else {
            // Runs every tick while untoggled, so the bonuses vanish on the first tick after
            // toggling off.
            removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID);
            removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID);
        }

        // Regeneration at night
        if (isNight(entity) && entity.tickCount % 40 == 0) {
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, true));
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(BLOOD_DUST, entity.getX(), entity.getY() + 1.2, entity.getZ(),
                        3, 0.4, 0.5, 0.4, 0.0);
            }
        }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, REGEN_ID);
        removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID);
        removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID);
    }

    private static boolean isNight(LivingEntity e) {
        // Day time keeps counting past one day, so it is reduced modulo 24000 first; 37000 gives
        // 13000, which counts as night, and the bounds are inclusive.
        long t = e.level().getDayTime() % 24000L;
        return t >= 13000L && t <= 23000L;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Unslotted owners deal unmodified damage; the hook still returns true.
        if (!isInSlot(owner)) return true;
        // The two boosts multiply: darkness damage at night is scaled by 1.6 × 1.25 = 2.0, so 100
        // becomes 200.
        if (source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL)) amount.set(amount.get() * DARKNESS_BOOST);
        if (isNight(owner)) amount.set(amount.get() * NIGHT_BOOST);
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source,
                                 Changeable<Float> amount) {
        // This check does not depend on slot state; 40 holy or light damage becomes 70.
        if (source.is(TensuraDamageTypes.HOLY_DAMAGE) || source.is(TensuraDamageTypes.LIGHT_ELEMENTAL)) {
            amount.set(amount.get() * HOLY_VULNERABILITY);
        }
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        // Each active mode checks the cooldown index matching its number; mode 0 does nothing on
        // press because the lance is driven by onHeld.
        switch (mode) {
            case 1 -> { if (!instance.onCoolDown(1)) crimsonBloom(instance, entity); }
            case 2 -> { if (!instance.onCoolDown(2)) covenantsToll(instance, entity); }
            case 3 -> { if (!instance.onCoolDown(3)) offerBlood(instance, entity); }
            default -> { /* hold mode */ }
        }
    }

    // ------------------------------------------------------------------
    // Mode 0 — Blood Lance (hold)
    // ------------------------------------------------------------------
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false for other modes or while the lance cooldown runs means no circle or beam
        // this tick.
        if (mode != 0) return false;
        if (instance.onCoolDown(0)) return false;
        if (entity.level().isClientSide) return true;

        CompoundTag tag = instance.getOrCreateTag();
        // Mastery halves the wind-up from 40 to 20 ticks, which is also when the beam first
        // appears.
        int castTime = instance.isMastered(entity) ? 20 : 40;
        // Shifts the circle from eye height to three quarters of body height; for height 1.8 and
        // eye 1.62 the offset is 1.35 − 1.62 = −0.27.
        Vec3 offset = new Vec3(0.0, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0.0);
        MagicCircle.castMagicCircle(1.6F, castTime, MagicCircleVariant.DARK,
                entity, tag, 0.6F, offset, instance, 0, Pair.of(0.0, 0.0));

        // From castTime onward the beam is spawned again on every held tick, with heldTicks passed
        // along.
        if (heldTicks >= castTime) {
            BeamProjectile.spawnLastingBeam(MiscEntityTypes.BLOOD_RAY.get(), LANCE_DAMAGE, 1.1F,
                    LANCE_RANGE, entity, instance, 0, Pair.of(0.0, LANCE_MP), Pair.of(0.0, LANCE_UPKEEP), heldTicks);

            // Reads the beam's entity id from "BeamID" in the same tag; if that id does not
            // resolve to a TensuraProjectile, the element overrides are skipped.
            Entity beamEnt = entity.level().getEntity(tag.getInt("BeamID"));
            if (beamEnt instanceof TensuraProjectile beam) {
                beam.setElementalAttack(false);
                beam.setElement(Element.DARKNESS);
            }

            // Only the exact first firing tick plays the sounds and shake, so they occur once per
            // hold.
            if (heldTicks == castTime) {
                shake(entity, 12.0, 0.03f, 10);
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.BLOOD_RAY.get(), TensuraSkill.ABILITY_SOUND, 1.2f, 0.8f);
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.CAST_DARK.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.7f);
            }
            // One mastery point per 20 held ticks while firing; with castTime 40 that is at ticks
            // 40, 60, 80 and so on.
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
            // Tells onRelease the lance actually fired; without it, releasing during wind-up would
            // still start the cooldown.
            tag.putBoolean("lanceFired", true);
        }
        // Runs on every server tick of the hold, wind-up included, so tag changes are always
        // flagged.
        instance.markDirty();
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (mode != 0) return;
        CompoundTag tag = instance.getOrCreateTag();
        // A release before castTime finds no flag, so no cooldown is set and the lance can be
        // started again at once.
        if (tag.getBoolean("lanceFired")) {
            tag.remove("lanceFired");
            instance.setCoolDown(LANCE_CD, 0);
            instance.markDirty();
        }
    }

    // ------------------------------------------------------------------
    // Mode 1 — Crimson Bloom
    // ------------------------------------------------------------------
    private void crimsonBloom(ManasSkillInstance instance, LivingEntity entity) {
        // When isOutOfEnergy reports true the bloom stops before any damage, effects, mastery or
        // cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, BLOOM_MP)) return;

        AABB box = entity.getBoundingBox().inflate(BLOOM_RADIUS);
        // Skips the caster, dead entities and anyone SubordinateHelper counts as an ally.
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && e.isAlive() && !SubordinateHelper.isAlly(entity, e))) {
            t.hurt(createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 1), BLOOM_DAMAGE);
            // Corrosion for 120 ticks at amplifier 1, which is level II.
            t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 120, 1));
        }

        shake(entity, 18.0, 0.07f, 22);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.LILITH_BLOOM.get(), TensuraSkill.ABILITY_SOUND, 1.4f, 1.0f);

        if (entity.level() instanceof ServerLevel sl) {
            // Eight rings at radii 1 through 8, drawn whether or not anything was hit.
            for (double r = 1.0; r <= BLOOM_RADIUS; r += 1.0) {
                for (int a = 0; a < 24; a++) {
                    // 24 points per ring, π/12 or 15 degrees apart, closing the full circle.
                    double angle = (a * Math.PI) / 12.0;
                    double x = entity.getX() + Math.cos(angle) * r;
                    double z = entity.getZ() + Math.sin(angle) * r;
                    sl.sendParticles(BLOOD_DUST, x, entity.getY() + 1.0, z, 2, 0.1, 0.35, 0.1, 0.02);
                    // r only takes whole values, so the modulo test is exact and the deep dust
                    // marks rings 2, 4, 6 and 8.
                    if (r % 2.0 == 0) {
                        sl.sendParticles(BLOOD_DUST_DEEP, x, entity.getY() + 0.8, z, 3, 0.2, 0.4, 0.2, 0.03);
                    }
                }
            }
        }

        instance.addMasteryPoint(entity);
        // Mastery and cooldown are granted even when the box held no targets.
        instance.setCoolDown(BLOOM_CD, 1);
    }

    // ------------------------------------------------------------------
    // Mode 2 — Covenant's Toll: drain, chance to steal a skill
    // ------------------------------------------------------------------
    private void covenantsToll(ManasSkillInstance instance, LivingEntity entity) {
        // The target is sought before the energy check, so a miss costs nothing and only sends a
        // message.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, TOLL_RANGE, false);
        if (target == null) {
            entity.sendSystemMessage(Component.translatable("tensura_minesura.lilith.no_target")
                    .withStyle(ChatFormatting.DARK_RED));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, TOLL_MP)) return;

        target.hurt(createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 2), TOLL_DAMAGE);
        // A flat 30 health, whatever damage the hit actually dealt.
        entity.heal(30.0f);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 100, 1));

        entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                TensuraSoundEvents.ENERGY_DRAIN.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 0.7f);
        shake(entity, 10.0, 0.035f, 10);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.LILITH_TOLL.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);

        if (entity.level() instanceof ServerLevel sl) {
            Vec3 from = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 to = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            // Steps of 0.06 give 17 points from s = 0 to 0.96, so the trail starts at the target's
            // middle and stops just short of the caster.
            for (double s = 0.0; s <= 1.0; s += 0.06) {
                Vec3 p = from.lerp(to, s);
                sl.sendParticles(BLOOD_DUST, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }

        // Only players roll for a steal, and only after the hit has landed.
        if (entity instanceof Player player && entity.getRandom().nextFloat() < TOLL_STEAL_CHANCE) {
            stealSkill(player, target);
        }

        instance.addMasteryPoint(entity);
        instance.setCoolDown(TOLL_CD, 2);
    }

    private void stealSkill(Player thief, LivingEntity victim) {
        List<ManasSkill> pool = new ArrayList<>();
        // Candidates are the victim's learned skills that pass isGiftable and that the thief does
        // not already have.
        for (ManasSkillInstance owned : SkillAPI.getSkillsFrom(victim).getLearnedSkills()) {
            ManasSkill skill = owned.getSkill();
            if (!isGiftable(skill)) continue;
            if (SkillAPI.getSkillsFrom(thief).getSkill(skill).isPresent()) continue;
            pool.add(skill);
        }
        // A victim with no eligible skills gives nothing, with no message.
        if (pool.isEmpty()) return;
        ManasSkill taken = pool.get(thief.getRandom().nextInt(pool.size()));
        // The thief learns a new default instance, so none of the victim's progress carries over,
        // and nothing here removes the skill from the victim; a refused learn sends no message.
        if (!SkillAPI.getSkillsFrom(thief).learnSkill(taken.createDefaultInstance(), null)) return;
        thief.displayClientMessage(Component.translatable("tensura_minesura.lilith.stolen", taken.getName())
                .withStyle(ChatFormatting.DARK_RED), false);
    }

    // ------------------------------------------------------------------
    // Mode 3 — Offer Blood: create a skill, hand it to a targeted player or ally
    // ------------------------------------------------------------------
    private void offerBlood(ManasSkillInstance instance, LivingEntity entity) {
        // Only server players continue, since the creation menu needs one.
        if (!(entity instanceof ServerPlayer player)) return;

        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 6.0, false);
        // Any player qualifies, other entities only as allies; a null target fails both tests and
        // gets the message.
        if (!((target instanceof Player) || (target != null && SubordinateHelper.isAlly(entity, target)))) {
            entity.sendSystemMessage(Component.translatable("tensura_minesura.lilith.no_receiver")
                    .withStyle(ChatFormatting.DARK_RED));
            return;
        }
        LivingEntity receiver = target;

        // Pre-check: does the user own anything worth giving that the receiver lacks?
        List<ResourceLocation> giftable = new ArrayList<>();
        // Builds the list of the user's own giftable skills the receiver lacks; skills without a
        // registry name are left out.
        for (ManasSkillInstance owned : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            ManasSkill skill = owned.getSkill();
            if (!isGiftable(skill)) continue;
            if (SkillAPI.getSkillsFrom(receiver).getSkill(skill).isPresent()) continue;
            ResourceLocation id = skill.getRegistryName();
            if (id != null) giftable.add(id);
        }
        // Checked before energy so an empty offer costs nothing.
        if (giftable.isEmpty()) {
            player.displayClientMessage(Component.translatable("tensura_minesura.lilith.nothing_to_give")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return;
        }

        if (EnergyHelper.isOutOfEnergy(entity, 0.0, GIFT_MP)) return;

        // Remember who the gift is for, then open the skill-creation menu
        instance.getOrCreateTag().putUUID(TAG_GIFT_TARGET, receiver.getUUID());
        instance.markDirty();
        // Mode index 3 and the giftable ids are handed to the menu; delivery happens later in
        // onCreateAbility.
        openSkillCreationMenu(instance, player, 3, giftable);
    }

    /** Only non-unique, non-ultimate skills can be gifted or stolen. */
    private static boolean isGiftable(ManasSkill skill) {
        // Any ManasSkill that is not a Skill is treated as not giftable.
        if (skill instanceof Skill s) {
            return s.getType() != Skill.SkillType.UNIQUE && s.getType() != Skill.SkillType.ULTIMATE;
        }
        return false;
    }

    /**
     * The gift cooldown is supplied here, to the creation flow, rather than set in offerBlood.
     */
    public int getCreationCooldown(ManasSkillInstance instance, Player player) { return GIFT_CD; }

    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) { return 0; }

    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        instance.addMasteryPoint(player);
    }

    public void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance chosen) {
        CompoundTag tag = instance.getOrCreateTag();
        // Without a stored target, as when creation was not started from offerBlood, nothing is
        // delivered.
        if (!tag.hasUUID(TAG_GIFT_TARGET)) return;
        UUID targetId = tag.getUUID(TAG_GIFT_TARGET);
        // Removed before any check so a failed delivery cannot leave a stale receiver for the next
        // creation.
        tag.remove(TAG_GIFT_TARGET);

        // Players are found first by UUID anywhere in the level; other entities only inside a
        // 12-block inflated box.
        LivingEntity receiver = player.level().getPlayerByUUID(targetId);
        if (receiver == null) {
            receiver = player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(12.0), e -> e.getUUID().equals(targetId)).stream()
                    .findFirst().orElse(null);
        }
        // The distance test also limits player receivers, since the player lookup had no range.
        if (receiver == null || receiver.distanceTo(player) > 12.0 || !receiver.isAlive()) {
            player.displayClientMessage(Component.translatable("tensura_minesura.lilith.receiver_gone")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return;
        }

        // The receiver gets a new default instance of the chosen skill; if learnSkill returns
        // false only the refusal message follows.
        if (!SkillAPI.getSkillsFrom(receiver).learnSkill(chosen.getSkill().createDefaultInstance(), null)) {
            player.displayClientMessage(Component.translatable("tensura_minesura.lilith.gift_refused")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return;
        }

        player.displayClientMessage(Component.translatable("tensura_minesura.lilith.gave",
                        chosen.getSkill().getName(), receiver.getDisplayName())
                .withStyle(ChatFormatting.DARK_RED), false);
        // Non-player receivers such as allied mobs get no message.
        if (receiver instanceof Player p) {
            p.displayClientMessage(Component.translatable("tensura_minesura.lilith.received",
                    chosen.getSkill().getName()).withStyle(ChatFormatting.DARK_RED), false);
        }
        shake(player, 10.0, 0.03f, 12);
        player.level().playSound(null, receiver.getX(), receiver.getY(), receiver.getZ(),
                ModSounds.LILITH_GIFT.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
        if (player.level() instanceof ServerLevel sl) {
            sl.sendParticles(BLOOD_DUST, receiver.getX(), receiver.getY() + 1.0, receiver.getZ(),
                    40, 0.4, 0.9, 0.4, 0.03);
            sl.sendParticles(BLOOD_DUST_DEEP, receiver.getX(), receiver.getY() + 1.0, receiver.getZ(),
                    25, 0.5, 0.8, 0.5, 0.02);
        }
    }

    public boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill) {
        return true;
    }

    private static void shake(LivingEntity e, double radius, float intensity, int duration) {
        EffectStorage.setCameraShake(e, radius, intensity, duration);
    }

    private static void setAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance in = e.getAttribute(attr);
        // Entities without this attribute are skipped; the fixed id keeps at most one such
        // modifier per attribute.
        if (in != null) in.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance in = e.getAttribute(attr);
        // Removes by the same id setAttr used, so only this skill's modifier is affected.
        if (in != null) in.removeModifier(id);
    }
}
