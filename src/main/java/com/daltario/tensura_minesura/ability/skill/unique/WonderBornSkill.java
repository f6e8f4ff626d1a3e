/*
 * Runs a unique skill built on a stack counter kept in the owner's persistent data. An empowered
 * physical or battlewill hit spends one stack for a 25% damage boost, and the three pressed modes
 * spend stacks on a cone strike or barriers, cleanse one harmful effect, or start a fury timer.
 * onTick keeps learning and mastery gain modifiers on while the skill is slotted; once it is not,
 * clearOwnerPassives removes them and resets the stacks and the fury timer. onDamageEntity records
 * the last empowered hit in static fields, and the static onKill handler matches a death against
 * that record before calling tryAdapt, which may give a player owner one ordinary skill learned by
 * the victim. Timers such as the fury end and the adapt cooldown are stored as absolute game-time
 * deadlines in persistent data.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.joml.Vector3f;

public class WonderBornSkill extends BaseUniqueSkill {
    /**
     * Builds identifiers in the tensura_minesura namespace; the modifier ids let setAttr replace,
     * and removeAttr remove, exactly the modifiers this skill added.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    public static final ResourceLocation SCALE_ID = rl("wonder_born_scale");
    public static final ResourceLocation TOUGHNESS_ID = rl("wonder_born_toughness");
    public static final ResourceLocation ARMOR_ID = rl("wonder_born_armor");
    private static final ResourceLocation LEARNING_ID = rl("wonder_born_learning");
    private static final ResourceLocation MASTERY_ID = rl("wonder_born_mastery");

    /**
     * Keys into the entity's persistent data, so the stack count and the deadlines belong to the
     * entity rather than to the skill instance.
     */
    public static final String TAG_STACKS = "WonderBornStacks";
    public static final String TAG_STACK_TIMER = "WonderBornStackTimer";
    public static final String TAG_FURY_UNTIL = "WonderBornFuryUntil";
    public static final String TAG_TOUGH_OFF = "WonderBornToughnessOffUntil";
    public static final String TAG_ADAPT_READY = "WonderBornAdaptReadyAt";
    public static final String TAG_ADAPT_ECHO = "WonderBornAdaptEchoAt";

    private static final DustParticleOptions EMPOWER_DUST = new DustParticleOptions(new Vector3f(0.55f, 0.12f, 0.85f), 1.3f);

    /**
     * setStacks clamps every stored count to 0..MAX_STACKS, so a request for 7 stores 5 and a
     * request for -1 stores 0.
     */
    public static final int MAX_STACKS = 5;
    public static final int STACK_INTERVAL = 140;
    /**
     * Applied once per hit whatever the count: an empowered 8-damage hit becomes 8 × 1.25 = 10 and
     * spends a single stack.
     */
    private static final float EMPOWER_PER_STACK = 0.25f;
    public static final double FIXED_SCALE_DELTA = -0.05555555555555558;
    public static final double ELDER_ARMOR = 10.0;
    public static final double ELDER_TOUGHNESS = 10.0;

    /**
     * Energy amounts checked through EnergyHelper before each mode acts; the cooldowns go to slots
     * 0, 1 and 2, matching the mode numbers.
     */
    private static final double CYCLE_MP = 1_000.0;
    private static final double INSTINCT_MP = 2_000.0;
    private static final double FURY_MP = 50_000.0;
    private static final int CYCLE_CD = 15;
    private static final int INSTINCT_CD = 8;
    private static final int FURY_CD = 300;
    public static final int FURY_TICKS = 600;
    /**
     * Cone damage grows linearly with the stacks spent: 3 stacks deal 300 to each target in the
     * cone.
     */
    private static final float CONE_PER_STACK = 100f;
    private static final double CONE_RANGE = 10.0;
    private static final int TOUGHNESS_OFF_TICKS = 100;
    private static final int ADAPT_COOLDOWN_TICKS = 2400;
    private static final float ADAPT_CHANCE = 0.4f; // 40% proc on kill, throttled by the cooldown
    /** The last empowered hit (its source and target): the target's death by that very hit is an empowered kill. */
    private static DamageSource empoweredHit;
    /**
     * Static, so a single record is shared by every owner; a later empowered hit by anyone
     * overwrites it, and onKill clears it only on a match.
     */
    private static LivingEntity empoweredTarget;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Three modes numbered 0 to 2, named by getModeId and dispatched by onPressed.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode 0 and any unexpected number both fall to the default name.
        return switch (mode) {
            case 1 -> "first_instinct";
            case 2 -> "unshed_fury";
            default -> "halved_cycle";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Reported costs are zero; each mode checks its own magicule amount through
     * EnergyHelper.isOutOfEnergy when pressed.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Learning this skill also teaches the owner Spiritual Attack Resistance.
        SkillHelper.learnSkill(entity, ResistanceSkills.SPIRITUAL_ATTACK_RESISTANCE.get());
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        // Answers false only when the incoming effect is Fear; an empty change or any other effect
        // gets true.
        if (effect.isEmpty()) return true;
        return !effect.get().is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Server only. An unslotted owner has its passives cleared each tick and nothing else. A
        // slotted owner has the +6 learning and mastery gain modifiers reapplied each tick, and
        // addOrReplacePermanentModifier keeps one copy per id.
        if (entity.level().isClientSide) return;
        if (!isInSlot(entity)) {
            clearPassivesOnUnslot(instance, entity);
            return;
        }
        markPassivesApplied(instance);
        setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID, 6.0);
        setAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID, 6.0);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Unslotting removes the skill-granted modifiers and resets the stacks and fury timer.
        removeAttr(entity, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID);
        removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID);
        removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY_ID);
        entity.getPersistentData().putInt(TAG_STACKS, 0);
        entity.getPersistentData().putLong(TAG_FURY_UNTIL, 0L);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Only physical or battlewill damage from a slotted owner holding at least one stack is
        // changed; every path returns true.
        if (!isInSlot(owner)) return true;
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;
        int stacks = getStacks(owner);
        if (stacks <= 0) return true;
        setStacks(owner, stacks - 1);
        amount.set(amount.get() * (1.0f + EMPOWER_PER_STACK));

        if (owner.level() instanceof ServerLevel sl) {
            // Purple dust burst on the empowered hit.
            sl.sendParticles(EMPOWER_DUST, target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    16, 0.35, 0.45, 0.35, 0.04);
        }
        shake(owner, 5, 0.012f, 4);
        owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                ModSounds.WONDER_EMPOWER.get(), TensuraSkill.ABILITY_SOUND, 0.8f, 1.0f);

        // Recorded after the boost so that onKill can tell whether a death came from this exact
        // hit, compared by reference to the DamageSource object.
        empoweredHit = source;
        empoweredTarget = target;
        return true;
    }

    /** An empowered hit that kills its target may adapt one of the victim's skills. */
    public static void onKill(LivingDeathEvent event) {
        // Matches by identity: the death must carry the same DamageSource object and entity that
        // onDamageEntity recorded, and the attacker must be a living entity; otherwise the record
        // is left in place.
        if (event.getSource() != empoweredHit || event.getEntity() != empoweredTarget
                || !(event.getSource().getEntity() instanceof LivingEntity owner)) return;
        // Cleared before adapting, so one recorded hit yields at most one adapt attempt.
        empoweredHit = null;
        empoweredTarget = null;
        // A static handler, so it reaches the instance method through the registered skill object.
        UniqueSkills.WONDER_BORN.get().tryAdapt(owner, event.getEntity());
    }

    private void tryAdapt(LivingEntity owner, LivingEntity target) {
        if (!(owner instanceof Player player)) return;
        // Only players adapt. The attempt needs the cooldown deadline passed and a 40% roll: a
        // missing key reads as 0, so the first attempt is open, and a roll of 0.39 goes on while
        // 0.4 stops.
        long now = owner.level().getGameTime();
        if (now < owner.getPersistentData().getLong(TAG_ADAPT_READY)) return;
        if (owner.getRandom().nextFloat() >= ADAPT_CHANCE) return;
        List<ManasSkill> stealable = new ArrayList<>();
        // Candidates are the victim's learned skills that are Skill objects, neither UNIQUE nor
        // ULTIMATE, and not already held by the player.
        for (ManasSkillInstance owned : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            ManasSkill skill = owned.getSkill();
            if (!isStealable(skill)) continue;
            if (SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent()) continue;
            stealable.add(skill);
        }
        if (stealable.isEmpty()) return;
        ManasSkill taken = stealable.get(owner.getRandom().nextInt(stealable.size()));
        // If learning fails, the method returns before the cooldown is written, so a failed
        // attempt costs nothing.
        if (!SkillAPI.getSkillsFrom(player).learnSkill(taken.createDefaultInstance(), null)) return;
        // The next adapt opens 2400 ticks from now; TAG_ADAPT_ECHO gets a deadline 14 ticks ahead.
        owner.getPersistentData().putLong(TAG_ADAPT_READY, now + ADAPT_COOLDOWN_TICKS);
        owner.getPersistentData().putLong(TAG_ADAPT_ECHO, now + 14);
        player.displayClientMessage(Component.translatable(
                "tensura_minesura.wonder_born.adapted", taken.getName()).withStyle(ChatFormatting.DARK_PURPLE), false);
        owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                ModSounds.WONDER_ADAPT.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
        shake(owner, 8, 0.03f, 10);
        if (owner.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL, owner.getX(), owner.getY() + 1.0, owner.getZ(),
                    30, 0.5, 0.8, 0.5, 0.06);
        }
    }

    private static boolean isStealable(ManasSkill skill) {
        return skill instanceof Skill s && s.getType() != Skill.SkillType.UNIQUE && s.getType() != Skill.SkillType.ULTIMATE;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Server only; each mode checks and sets the cooldown slot equal to its own number, so the
        // three modes cool down independently.
        if (entity.level().isClientSide) return;
        switch (mode) {
            case 0 -> {
                if (!instance.onCoolDown(0)) halvedCycle(instance, entity);
            }
            case 1 -> {
                if (!instance.onCoolDown(1)) firstInstinct(instance, entity);
            }
            case 2 -> {
                if (!instance.onCoolDown(2)) unshedFury(instance, entity);
            }
        }
    }

    private void halvedCycle(ManasSkillInstance instance, LivingEntity entity) {
        // With zero stacks the owner only gets a message: no energy check, mastery or cooldown
        // follows.
        int stacks = getStacks(entity);
        if (stacks <= 0) {
            entity.sendSystemMessage(Component.translatable(
                    "tensura_minesura.wonder_born.no_stacks").withStyle(ChatFormatting.DARK_PURPLE));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, CYCLE_MP)) return;

        if (entity.isShiftKeyDown()) {
            // Sneaking spends no stacks; both barriers scale with the count. For example, 5 stacks
            // give amplifier min(3, 4) = 3 for 200 + 200 = 400 ticks, and 1 stack gives amplifier
            // 0 for 240 ticks.
            int barrierLvl = Math.min(3, stacks - 1);
            int barrierTicks = 200 + 40 * stacks;
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER),
                    barrierTicks, barrierLvl, false, false, true));
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER),
                    barrierTicks, barrierLvl, false, false, true));
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    ModSounds.WONDER_SHELL.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.SCULK_CHARGE_POP, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                        40, 0.6, 1.0, 0.6, 0.02);
            }
        } else {
            float damage = CONE_PER_STACK * stacks;
            Vec3 look = entity.getLookAngle();
            // Targets come from a box reaching 10 blocks each way, minus the user and allies, then
            // narrowed to a cone: a dot product of at least 0.5 between the look vector and the
            // unit vector to the target means within 60 degrees of the look direction.
            AABB box = entity.getBoundingBox().inflate(CONE_RANGE);
            for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != entity && e.isAlive() && !SubordinateHelper.isAlly(entity, e))) {
                Vec3 toTarget = t.position().subtract(entity.position()).normalize();
                if (look.dot(toTarget) < 0.5) continue;
                // Each target in the cone takes darkness elemental damage from the skill and burns
                // for 80 ticks.
                t.hurt(createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0), damage);
                t.setRemainingFireTicks(80);
            }
            // The strike spends all stacks, strips the toughness modifier, and records in
            // TAG_TOUGH_OFF a deadline 100 ticks ahead.
            setStacks(entity, 0);
            entity.getPersistentData().putLong(TAG_TOUGH_OFF, entity.level().getGameTime() + TOUGHNESS_OFF_TICKS);
            removeAttr(entity, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID);
            shake(entity, 14, 0.05f, 14);
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    ModSounds.WONDER_SHED.get(), TensuraSkill.ABILITY_SOUND, 1.2f, 1.0f);
            if (entity.level() instanceof ServerLevel sl) {
                // Soul fire + purple sparks along the cone.
                for (double d = 1.0; d <= CONE_RANGE; d += 0.8) {
                    Vec3 p = entity.position().add(look.scale(d));
                    sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y + 1.0, p.z,
                            8, d * 0.12, 0.4, d * 0.12, 0.03);
                    sl.sendParticles(TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(),
                            p.x, p.y + 1.0, p.z, 4, d * 0.1, 0.3, d * 0.1, 0.05);
                }
            }
        }
        // Both branches reach here, so either use earns a mastery point and starts the 15 cooldown
        // on slot 0.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(CYCLE_CD, 0);
    }

    private void firstInstinct(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, INSTINCT_MP)) return;
        // Despite the variable name, this takes the first non-beneficial effect in the order
        // getActiveEffects yields, not a ranked one. Removal waits until after the loop, so the
        // effect collection isn't changed while it is being iterated. With no harmful effect
        // active, only the speed buff is given.
        Holder<MobEffect> worst = null;
        for (MobEffectInstance mi : entity.getActiveEffects()) {
            if (!mi.getEffect().value().isBeneficial()) { worst = mi.getEffect(); break; }
        }
        if (worst != null) entity.removeEffect(worst);
        // Speed amplifier 2, that is level III, for 80 ticks.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 2, false, false, true));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.WONDER_INSTINCT.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.2f);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SCULK_CHARGE_POP, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    20, 0.4, 0.6, 0.4, 0.05);
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(INSTINCT_CD, 1);
    }

    private void unshedFury(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, FURY_MP)) return;
        // Fury ends 600 ticks from now, kept as a game-time deadline; this method only sets it,
        // and clearOwnerPassives zeroes it on unslot.
        entity.getPersistentData().putLong(TAG_FURY_UNTIL, entity.level().getGameTime() + FURY_TICKS);
        shake(entity, 30, 0.16f, 70);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.WONDER_FURY.get(), TensuraSkill.ABILITY_SOUND, 3.0f, 0.9f);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.HAKI_START.get(), TensuraSkill.ABILITY_SOUND, 2.5f, 0.5f);
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SCULK_SOUL, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    80, 0.8, 1.2, 0.8, 0.15);
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    50, 0.7, 1.0, 0.7, 0.10);
            sl.sendParticles(TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(), entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    60, 0.9, 1.2, 0.9, 0.25);
        }
        // Earns 3 mastery points instead of 1 and starts the 300 cooldown on slot 2.
        instance.addMasteryPoint(entity, 3.0);
        instance.setCoolDown(FURY_CD, 2);
    }

    /**
     * A missing key reads as 0, so a new owner starts with no stacks.
     */
    public static int getStacks(LivingEntity entity) { return entity.getPersistentData().getInt(TAG_STACKS); }

    public static void setStacks(LivingEntity entity, int stacks) {
        entity.getPersistentData().putInt(TAG_STACKS, Math.max(0, Math.min(MAX_STACKS, stacks)));
    }

    private static void shake(LivingEntity entity, double radius, float intensity, int duration) {
        EffectStorage.setCameraShake(entity, radius, intensity, duration);
    }

    private static void setAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance a = entity.getAttribute(attr);
        // Replacing by id keeps one modifier per id however often this runs; an entity without the
        // attribute is skipped.
        if (a != null) a.addOrReplacePermanentModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance a = entity.getAttribute(attr);
        // Does nothing for an entity that lacks the attribute.
        if (a != null) a.removeModifier(id);
    }
}
