/*
 * A unique skill that starts locked and must be awakened before its passives and three active
 * modes work. While locked, the owner's physical hits are scaled down and every hit earns mastery.
 * Player kills made while the skill is slotted are counted, and once the skill is mastered with
 * nine kills the awakened flag is written to the instance tag. When awakened, onTick keeps fire
 * resistance and a resistance-degradation modifier on the owner, hits are boosted and debuff the
 * target, and key presses dispatch to a slash, a dash, or a held flame breath whose cooldown
 * starts on release. The awakened flag, kill count and breath flags all live in the instance's NBT
 * tag, and each change to them is followed by markDirty.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.unique.UniqueSkills;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.breath.BreathEntity;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SpaceCutProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class RagnaroksHeraldSkill extends BaseUniqueSkill {

    /**
     * Tag key read by isAwakened and set to true only by awaken; an absent key reads as false, so
     * a new instance starts locked.
     */
    private static final String AWAKENED_TAG = "awakened";
    /**
     * Fixed modifier id, which lets onTick see whether the modifier is already present and lets
     * clearOwnerPassives remove that exact modifier.
     */
    private static final ResourceLocation SURTR_DEGRADE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "surtr_resistance_degrade");

    /**
     * Energy amounts checked through EnergyHelper.isOutOfEnergy before each ability fires; the
     * inferno amount is rechecked every fourth held tick rather than once.
     */
    private static final double CLEAVE_AP = 4000.0;
    private static final double CHARGE_AP = 500.0;
    private static final double INFERNO_AP = 80.0;

    /**
     * Cooldowns passed to setCoolDown under the slot index equal to the mode they belong to: 0
     * cleave, 1 charge, 2 inferno.
     */
    private static final int CLEAVE_CD = 18;
    private static final int CHARGE_CD = 12;
    private static final int INFERNO_CD = 4;

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Three modes whether locked or not; only the ids returned by getModeId change.
        return 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Before awakening, the same mode indexes map to placeholder ids, so mode 0 shows
        // cursed_fate and modes 1 and 2 show locked ids.
        if (!isAwakened(instance)) {
            return switch (mode) {
                case 0 -> "cursed_fate";
                case 1 -> "locked_ability";
                case 2 -> "locked_ability_2";
                default -> "default";
            };
        }
        return switch (mode) {
            case 0 -> "surtrs_cleave";
            case 1 -> "surtrs_charge";
            case 2 -> "inferno_release";
            default -> "default";
        };
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) { return false; }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    @Override
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    private boolean isAwakened(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getBoolean(AWAKENED_TAG);
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Passives are applied and removed only on the server.
        if (entity.level().isClientSide) return;
        // Out of a slot or still locked, the base class cleanup runs and nothing is applied this
        // tick.
        if (!isInSlot(entity) || !isAwakened(instance)) {
            clearPassivesOnUnslot(instance, entity); return;
        }
        markPassivesApplied(instance);
        // Duration -1 makes the effect infinite; it is re-added every tick while awakened and
        // slotted, and clearOwnerPassives removes it through removeInfiniteEffect.
        entity.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false, true));
        AttributeInstance degrade = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        // The lookup by id keeps the +2.0 ADD_VALUE modifier from stacking when this runs again on
        // later ticks.
        if (degrade != null && degrade.getModifier(SURTR_DEGRADE) == null) {
            degrade.addOrReplacePermanentModifier(new AttributeModifier(SURTR_DEGRADE, 2.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Entities without the attribute return null, so removal is skipped for them instead of
     * failing.
     */
    private void removeAttr(LivingEntity e, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = e.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Removes the degradation modifier and fire resistance that onTick adds.
        removeAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, SURTR_DEGRADE);
        removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN));
        removeInfiniteEffect(entity, MobEffects.FIRE_RESISTANCE);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Always returns true; when the skill is unslotted the damage passes through unchanged.
        if (!isInSlot(owner)) return true;
        if (!isAwakened(instance)) {
            // Pre-awakening: physical damage is reduced to 70%
            if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) amount.set(amount.get() * 0.7F);
            // Mastery is earned on every hit while locked, not only physical ones.
            instance.addMasteryPoint(owner);
        } else {
            // Post-awakening: physical damage boosted and followed by an extra fire hit
            if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
                amount.set(amount.get() * 1.2F); // physical damage x1.2
                // Example: a 10 physical hit becomes 12, then an extra fire hit of 1.2 follows,
                // since the bonus is 10% of the already boosted amount.
                bonusElementalHit(instance, owner, target, TensuraDamageTypes.FIRE_ELEMENTAL, 0, amount.get() * 0.1F);
            }
            // Target fragility + weakness
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 40, 0));
            // Fragility and weakness both last 40 ticks and are applied on every hit while
            // awakened, whatever the damage type.
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (!isAwakened(instance)) {
            if (entity instanceof Player p)
                p.displayClientMessage(Component.literal("[LOCKED] Awaken Surtr's Flame first.").withStyle(ChatFormatting.DARK_RED), true);
            return;
        }
        if (mode == 0) {
            // The cooldown index checked here is the same index surtrsCleave later sets.
            if (!instance.onCoolDown(0)) surtrsCleave(instance, entity);
        } else if (mode == 1) {
            if (!instance.onCoolDown(1)) surtrsCharge(instance, entity);
        } else if (mode == 2) {
            // Start flame breath channel
            instance.getOrCreateTag().putInt("BreathEntity", 0);
            // Marks the reset breath tag for syncing before onHeld starts spawning breath.
            instance.markDirty();
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false ends the hold for any other mode, while locked, or during cooldown.
        if (mode != 2 || !isAwakened(instance)) return false;
        if (instance.onCoolDown(2)) return false;
        if (entity.level().isClientSide) return true;
        CompoundTag tag = instance.getOrCreateTag();
        // Mastery shortens the wind-up before breath starts from 12 held ticks to 5.
        int castTime = instance.isMastered(entity) ? 5 : 12;
        // Moves the circle from eye height to three quarters of body height; at height 1.8 and eye
        // height 1.62 the offset is 1.35 - 1.62 = -0.27.
        Vec3 offset = new Vec3(0D, entity.getBbHeight() * 3.0F / 4.0F - entity.getEyeHeight(), 0D);
        MagicCircle.castMagicCircle(1.5F, 25, MagicCircleVariant.FLAME, entity,
                tag, 0.5F, offset, instance, 2, Pair.of(0D, 0D));
        if (heldTicks >= castTime) {
            // Energy is checked only on ticks divisible by 4; unmastered, that is held ticks 12,
            // 16, 20 and so on, and running out returns false so the channel stops.
            if (heldTicks % 4 == 0) {
                if (EnergyHelper.isOutOfEnergy(entity, INFERNO_AP, 0)) return false;
            }
            BreathEntity.spawnBreathEntity(MiscEntityTypes.FLAME_BREATH.get(), entity, instance, 45.0F, this, 2);
            if (heldTicks % 16 == 0) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.BREATH_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
            }
            // Set only after breath has actually fired, so a release during the wind-up starts no
            // cooldown.
            tag.putBoolean("infernoHeld", true);
            // One mastery point for every 20 held ticks of breathing.
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
        }
        instance.markDirty();
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != 2 || entity.level().isClientSide) return;
        // The inferno cooldown is set only when a breath was channelled, and the flag is cleared
        // so the next hold starts fresh.
        if (instance.getOrCreateTag().getBoolean("infernoHeld")) {
            instance.getOrCreateTag().remove("infernoHeld");
            instance.setCoolDown(INFERNO_CD, 2);
            instance.markDirty();
        }
    }

    private void surtrsCleave(ManasSkillInstance instance, LivingEntity entity) {
        // If energy is short, the method returns before setting a cooldown, so the press can be
        // retried at once.
        if (EnergyHelper.isOutOfEnergy(entity, CLEAVE_AP, 0)) return;
        Level level = entity.level();
        float weaponDmg = TensuraDamageHelper.getMainWeaponDamage(entity, null,
                createSource(instance, entity, TensuraDamageTypes.FIRE_ELEMENTAL, 0));
        SpaceCutProjectile slash = new SpaceCutProjectile(level, entity);
        slash.setVisible(true); slash.setElement(Element.FLAME);
        slash.setPiercingEntity(true); slash.setPiercingBlock(true);
        slash.setSize(4.5F); slash.setSpeed(1.5F);
        // Damage has a floor of 30: weapon damage 8 gives 24, raised to 30, while weapon damage 15
        // gives 45.
        slash.setDamage(Math.max(30.0F, weaponDmg * 3.0F));
        slash.setBurnTicks(160); slash.setMobEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 100, 0));
        slash.setSkill(entity, instance, this, 0);
        slash.setNoGravity(true);
        slash.setPosDirection(entity, TensuraFlyingProjectile.PositionDirection.RIGHT);
        slash.shootFromRot(entity.getLookAngle());
        level.addFreshEntity(slash);
        entity.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_FIRE.get(), TensuraSkill.ABILITY_SOUND, 1.2F, 0.8F);
        instance.addMasteryPoint(entity);
        // The cooldown starts only after a successful cast.
        instance.setCoolDown(CLEAVE_CD, 0);
    }

    private void surtrsCharge(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, CHARGE_AP, 0)) return;
        Vec3 look = entity.getLookAngle().normalize();
        // Horizontal speed is three times the look vector and vertical speed never falls below
        // 0.2; looking down with y = -0.5 gives -0.75, clamped to 0.2, so the dash never drives
        // into the ground.
        entity.setDeltaMovement(look.x * 3.0, Math.max(look.y * 1.5, 0.2), look.z * 3.0);
        // These flags mark the new velocity for sending to the client, and resetting fall distance
        // keeps the launch from adding to later fall damage.
        entity.hurtMarked = true; entity.hasImpulse = true; entity.resetFallDistance();
        Level level = entity.level();
        // The hit box is inflated by 2.5 and stretched 10 blocks along the look direction at
        // launch, so targets along the dash path are hit at once rather than on contact.
        AABB box = entity.getBoundingBox().inflate(2.5).expandTowards(look.scale(10.0));
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && !e.isAlliedTo(entity))) {
            // Burning and slowness are applied only when hurt reports that the 90 damage landed.
            if (t.hurt(createSource(instance, entity, TensuraDamageTypes.FIRE_ELEMENTAL, 1), 90.0F)) {
                t.igniteForSeconds(5.0F);
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
            }
        }
        if (level instanceof ServerLevel sl) {
            for (int i = 1; i <= 5; i++) {
                // Trail points lie 1.5 to 7.5 blocks behind the owner, opposite the dash.
                Vec3 trailPos = entity.position().add(look.scale(i * -1.5));
                sl.sendParticles(ParticleTypes.FLAME, trailPos.x, trailPos.y + 0.5, trailPos.z, 8, 0.3, 0.3, 0.3, 0.05);
            }
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, TensuraSkill.ABILITY_SOUND, 1.0F, 0.8F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(CHARGE_CD, 1);
    }

    /** A player killed by an owner holding the unawakened skill in a slot counts towards awakening. */
    public static void onPlayerKilled(LivingDeathEvent event) {
        // Non-player victims, non-living killers and self-kills are ignored.
        if (!(event.getEntity() instanceof Player victim) || !(event.getSource().getEntity() instanceof LivingEntity owner) || owner == victim) return;
        RagnaroksHeraldSkill skill = UniqueSkills.RAGNAROKS_HERALD.get();
        SkillAPI.getSkillsFrom(owner).getSkill(skill).ifPresent(instance -> {
            // Kills count only while the skill is slotted and still locked.
            if (!skill.isInSlot(owner) || skill.isAwakened(instance)) return;
            int kills = instance.getOrCreateTag().getInt("playerKillCount") + 1;
            instance.getOrCreateTag().putInt("playerKillCount", kills);
            instance.markDirty();
            // The count keeps rising before mastery, so an owner with nine or more kills awakens
            // on the first player kill after the skill is mastered.
            if (instance.isMastered(owner) && kills >= 9) {
                skill.awaken(instance, owner);
            }
        });
    }

    private void awaken(ManasSkillInstance instance, LivingEntity owner) {
        // Once set, nothing in this class clears the flag.
        instance.getOrCreateTag().putBoolean(AWAKENED_TAG, true);
        instance.markDirty();
        announceAwakening(owner);
    }

    /**
     * Besides the chat message (false sends it to chat, not the action bar), sound and particles,
     * the owner gets 200 ticks of fire resistance until onTick's infinite one takes over.
     */
    public static void announceAwakening(LivingEntity owner) {
        if (owner instanceof Player p)
            p.displayClientMessage(Component.literal("Surtr's Flame awakens! Nine realms shall burn!")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), false);
        owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, TensuraSkill.ABILITY_SOUND, 3.0F, 0.8F);
        if (owner.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME, owner.getX(), owner.getY() + 1.0, owner.getZ(),
                    80, 1.5, 1.5, 1.5, 0.15);
            sl.sendParticles(ParticleTypes.LAVA, owner.getX(), owner.getY() + 1.0, owner.getZ(),
                    20, 1.0, 1.0, 1.0, 0.1);
        }
        owner.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
    }
}
