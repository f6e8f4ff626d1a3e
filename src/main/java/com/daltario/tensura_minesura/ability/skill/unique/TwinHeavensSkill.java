/*
 * Gives its owner a katana-focused fighting style while the skill sits in a skill slot, and
 * stronger bonuses while it is toggled on. Server ticks keep the attribute modifiers in step with
 * the slot and toggle state: training gains and a magicule regeneration penalty apply whenever the
 * skill is slotted, and stance and foresight modifiers apply only while toggled. Damage hooks
 * scale outgoing and incoming damage and can trigger a second hit. Two pressed modes spawn a slash
 * projectile or dash to a looked-at spot, damaging entities along the path. The STRIKING flag
 * keeps the second hit from re-entering the damage hook.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import io.github.manasmods.manascore.attribute.api.ManasCoreAttributes;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.data.TensuraBlockTags;
import io.github.manasmods.tensura.data.TensuraItemTags;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraSlashProjectile;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Every attribute change goes through setAttr and removeAttr, keyed by the fixed IDs below, so
 * adding and removing a modifier are matched only by its ID.
 */
public class TwinHeavensSkill extends BaseUniqueSkill {
    // Modifier IDs
    private static final ResourceLocation STANCE_SPEED = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_stance_speed");
    /**
     * Each stat needs its own ID, because removeAttr and the presence check in setAttr both look
     * modifiers up by ID alone.
     */
    private static final ResourceLocation STANCE_ATTACK = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_stance_attack");
    private static final ResourceLocation FORESIGHT_MELEE = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_foresight_melee");
    private static final ResourceLocation FORESIGHT_PROJ = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_foresight_proj");
    private static final ResourceLocation FORESIGHT_CRIT = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_foresight_crit");
    private static final ResourceLocation TRAINING_LEARN = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_training_learn");
    private static final ResourceLocation TRAINING_MASTER = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_training_master");
    private static final ResourceLocation MP_REGEN_NERF = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "twin_heavens_mp_regen");

    // Base stats
    private static final double STANCE_MOVE_SPEED = 0.03;
    /**
     * Both stance values are added as ADD_VALUE modifiers, so they add to the base stat rather
     * than multiply it.
     */
    private static final double STANCE_ATTACK_SPEED = 0.5;
    /**
     * Outgoing multipliers: a 10-damage hit becomes 7 with no katana, 20 with a katana on a
     * physical hit, or 25 once mastered.
     */
    private static final float NO_KATANA_PENALTY = 0.7f;
    private static final float KATANA_BONUS = 2.0f;
    private static final float KATANA_BONUS_MASTERED = 2.5f;
    private static final float MAGIC_DEALT_NERF = 0.8f;
    private static final float MAGIC_TAKEN_BONUS = 1.25f;
    /**
     * Added as a flat -0.2 to the magicule regeneration multiplier whenever the skill is slotted,
     * toggled or not.
     */
    private static final double MP_REGEN_PENALTY = -0.2;
    /**
     * Compared against nextFloat(), which lies in [0,1), so 0.2 gives a 20% chance per qualifying
     * hit.
     */
    private static final float DOUBLE_STRIKE_CHANCE = 0.2f;
    private static final float DOUBLE_STRIKE_CHANCE_MASTERED = 0.35f;

    // Cost & Cooldown
    private static final double SLASH_AP = 300.0;
    private static final int SLASH_CD = 3;
    private static final double ULTRA_AP = 100.0;
    private static final int ULTRA_CD = 8;
    /**
     * These are the reach of the look ray that chooses the dash destination.
     */
    private static final double ULTRA_DIST = 15.0;
    private static final double ULTRA_DIST_MASTERED = 18.0;
    /**
     * A flat amount added to every dash hit on top of attack damage times the critical multiplier.
     */
    private static final float ULTRA_BONUS = 30.0f;
    private static final float ULTRA_BONUS_MASTERED = 75.0f;

    /**
     * Per-thread flag that is true only while doubleStrike runs target.hurt, so the nested
     * onDamageEntity call returns early and one extra hit cannot trigger another.
     */
    private static final ThreadLocal<Boolean> STRIKING = ThreadLocal.withInitial(() -> false);

    @Override
    public int getModes(ManasSkillInstance instance) { return 2; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // The mode indices must match getAuraCost and onPressed: 0 is the slash and 1 is the dash.
        return switch (mode) {
            case 0 -> "crescent_cut";
            case 1 -> "void_step";
            default -> "default";
        };
    }

    @Override
    public int getMaxMastery() { return (int) (super.getMaxMastery() * 1.5); }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return true; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    /**
     * Any mode other than 0 or 1 costs nothing.
     */
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) { case 0 -> SLASH_AP; case 1 -> ULTRA_AP; default -> 0; };
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    /**
     * Applies the modifiers at once instead of waiting for the next tick, which would add them
     * anyway.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        applyStance(entity);
        applyForesight(instance, entity);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.BUFF_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.3f);
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.translatable("tensura_minesura.skill.twin_heavens.empty_mind_on").withStyle(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        removeStance(entity);
        removeForesight(entity);
        if (entity instanceof Player p) {
            p.displayClientMessage(Component.translatable("tensura_minesura.skill.twin_heavens.empty_mind_off").withStyle(ChatFormatting.GRAY), true);
        }
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attribute modifiers are changed only on the server side.
        if (entity.level().isClientSide) return;

        // Once the skill leaves its slot, every modifier it owns is stripped, including the
        // training and regeneration ones that do not depend on the toggle.
        if (!isInSlot(entity)) {
            removeStance(entity);
            removeForesight(entity);
            removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, TRAINING_LEARN);
            removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, TRAINING_MASTER);
            removeAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN_NERF);
            return;
        }

        // Runs every tick, but setAttr does nothing while a modifier with that ID exists, so each
        // modifier is added once and never stacks.
        setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, TRAINING_LEARN, 4.0);
        setAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, TRAINING_MASTER, 4.0);
        setAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN_NERF, MP_REGEN_PENALTY);

        // The toggle state is checked again each tick, so the stance and foresight modifiers
        // follow it even without the toggle callbacks.
        if (instance.isToggled()) {
            applyStance(entity);
            applyForesight(instance, entity);
        } else {
            removeStance(entity);
            removeForesight(entity);
        }
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;
        // Hits dealt by doubleStrike go through unchanged, so their amount, already scaled once,
        // is not scaled again.
        if (STRIKING.get()) return true;

        boolean katana = isKatana(owner.getMainHandItem());
        boolean physical = TensuraDamageHelper.isPhysicalOrBattlewill(source, owner);
        boolean mastered = instance.isMastered(owner);

        // A katana held on a non-physical hit leaves the amount unchanged, while no katana lowers
        // every hit, magic included; 10 magic damage without a katana becomes 7, then 5.6 after
        // the magic penalty below.
        if (katana && physical) {
            amount.set(amount.get() * (mastered ? KATANA_BONUS_MASTERED : KATANA_BONUS));
        } else if (!katana) {
            amount.set(amount.get() * NO_KATANA_PENALTY);
        }

        if (TensuraDamageHelper.isTensuraMagic(source)) {
            amount.set(amount.get() * MAGIC_DEALT_NERF);
        }

        // Resistance bypass is set only while the skill is toggled, and it relies on the source
        // being castable to TensuraDamageSource.
        if (instance.isToggled()) {
            ((TensuraDamageSource) source).tensura$setResistanceBypassLevel(1.0f);
        }

        // The second hit uses the already scaled amount, so a 10-damage katana hit that becomes 20
        // can add another 20.
        float chance = mastered ? DOUBLE_STRIKE_CHANCE_MASTERED : DOUBLE_STRIKE_CHANCE;
        if (physical && owner.getRandom().nextFloat() < chance) {
            doubleStrike(owner, target, source, amount.get());
        }
        return true;
    }

    /**
     * Hits the target again with the same source and amount by clearing invulnerability frames for
     * the call and restoring them afterwards, so the first hit's frames do not absorb the second.
     */
    private void doubleStrike(LivingEntity owner, LivingEntity target, DamageSource source, float dmg) {
        // Skips zero or negative damage and targets the first hit has already killed.
        if (dmg <= 0f || !target.isAlive()) return;
        STRIKING.set(true);
        try {
            int inv = target.invulnerableTime;
            target.invulnerableTime = 0;
            target.hurt(source, dmg);
            target.invulnerableTime = inv;
            owner.level().broadcastEntityEvent(target, (byte) 2);
        } finally {
            STRIKING.set(false);
        }
        owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_STRONG, TensuraSkill.ABILITY_SOUND, 1.0f, 1.25f);
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(entity)) return true;
        // Incoming Tensura magic grows by a quarter, so 8 becomes 10; other damage is not changed.
        if (TensuraDamageHelper.isTensuraMagic(source)) {
            amount.set(amount.get() * MAGIC_TAKEN_BONUS);
        }
        return true;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        switch (mode) {
            // Each mode checks the cooldown under its own index, so the slash and the dash have
            // independent cooldowns.
            case 0 -> { if (!instance.onCoolDown(0)) crescentCut(instance, entity, mode); }
            case 1 -> { if (!instance.onCoolDown(1)) voidStep(instance, entity, mode); }
        }
    }

    private void crescentCut(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Energy is checked before anything spawns, so a failed cast makes no projectile and
        // grants no mastery.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        if (!(entity.level() instanceof ServerLevel level)) return;

        AuraSlashProjectile slash = new AuraSlashProjectile(level, entity);
        slash.setSize(2.0f);
        slash.setSpeed(1.5f);

        // Projectile damage is main-weapon damage times 1.5, or 2 once mastered; a 10-damage
        // weapon gives 15 or 20.
        float weapon = TensuraDamageHelper.getMainWeaponDamage(entity, null, slash.getDamageSource(1f));
        float mult = instance.isMastered(entity) ? 2.0f : 1.5f;
        slash.setDamage(weapon * mult);

        slash.setSkill(entity, instance, this, mode);
        slash.setNoGravity(true);
        // The projectile spawns offset to the owner's right, then flies along the look direction.
        slash.setPosDirection(entity, TensuraFlyingProjectile.PositionDirection.RIGHT);
        slash.shootFromRot(entity.getLookAngle());
        level.addFreshEntity(slash);

        entity.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, TensuraSkill.ABILITY_SOUND, 1.0f, 1.1f);
        instance.addMasteryPoint(entity);
        // The cooldown starts only after the projectile has been added to the level.
        instance.setCoolDown(SLASH_CD, mode);
    }

    private void voidStep(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // The dash can start only from the ground or from water.
        if (!entity.onGround() && !entity.isInWaterOrBubble()) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        if (!(entity.level() instanceof ServerLevel level)) return;

        boolean mastered = instance.isMastered(entity);
        double distance = mastered ? ULTRA_DIST_MASTERED : ULTRA_DIST;

        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, distance);
        // The landing is the block next to the face that was hit; if it cannot be replaced, the
        // floor of the block above is used instead.
        BlockPos landing = hit.getBlockPos().relative(hit.getDirection());
        Vec3 dest = ObjectSelectionHelper.getFloorPos(landing);
        if (!level.getBlockState(landing).canBeReplaced()) dest = ObjectSelectionHelper.getFloorPos(landing.above());

        // This tag check reads the landing block itself, even when the destination moved to the
        // block above.
        if (level.getBlockState(landing).is(TensuraBlockTags.SKILL_NOT_TELEPORTABLE)) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
            return;
        }

        // The border check uses the final destination, so a dash that would end outside the border
        // is cancelled before any damage.
        if (!level.getWorldBorder().isWithinBounds(ObjectSelectionHelper.getBlockPos(dest))) {
            entity.sendSystemMessage(Component.translatable("tensura.skill.teleport.out_border").withStyle(ChatFormatting.RED));
            return;
        }

        // Mastery is granted only after every cancel check has passed, before the damage loop.
        instance.addMasteryPoint(entity);
        float bonus = mastered ? ULTRA_BONUS_MASTERED : ULTRA_BONUS;
        // Attack damage 8 with a 1.5 critical multiplier gives 12, plus the flat bonus of 30 gives
        // 42 per hit.
        float baseDmg = (float) (entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * entity.getAttributeValue(ManasCoreAttributes.CRITICAL_DAMAGE_MULTIPLIER));

        Vec3 start = entity.position().add(0, entity.getBbHeight() / 2f, 0);
        Vec3 path = dest.subtract(start);
        // Search radius is the owner's interaction range, but never less than 2 blocks.
        double reach = Math.max(entity.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 2.0);

        // Samples one point per block of distance; a 9.7-block path floors to 9, so steps 1 to 8
        // run and the last partial block is not sampled.
        for (int step = 1; step < Mth.floor(path.length()); step++) {
            Vec3 point = start.add(path.normalize().scale(step));
            level.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, 1, 0, 0, 0, 0);

            AABB box = new AABB(ObjectSelectionHelper.getBlockPos(point)).inflate(reach);
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && e.isAlive());
            // A new damage source is created at each step, for every target found there.
            DamageSource src = createSource(instance, entity, DamageTypes.MOB_ATTACK, mode);

            for (LivingEntity t : targets) {
                // An entity hit at an earlier step still carries 40 invulnerability ticks, so the
                // overlapping boxes of later steps cannot hit it twice.
                if (t.invulnerableTime >= 40) continue;
                if (t.hurt(src, baseDmg + bonus)) {
                    ItemStack weapon = entity.getMainHandItem();
                    // Weapon on-hit effects run only when hurt reports that the damage landed.
                    weapon.getItem().hurtEnemy(weapon, t, entity);
                    level.playSound(null, t.getX(), t.getY(), t.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, entity.getSoundSource(), 1.0f, 1.0f);
                    level.getChunkSource().broadcastAndSend(entity, new ClientboundAnimatePacket(entity, 4));
                    // Set only after a hit succeeds, so an entity that took no damage can still be
                    // hit at a later step.
                    t.invulnerableTime = 40;
                }
            }
        }

        // Falling distance is cleared and the owner dismounted before teleporting, so the move
        // does not carry fall damage or drag a mount along.
        entity.resetFallDistance();
        entity.unRide();
        entity.teleportTo(dest.x(), dest.y(), dest.z());
        entity.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.INSTANT_MOVE.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
        // Cooldown starts only once the teleport has happened.
        instance.setCoolDown(ULTRA_CD, mode);
    }

    private void applyStance(LivingEntity entity) {
        setAttr(entity, Attributes.MOVEMENT_SPEED, STANCE_SPEED, STANCE_MOVE_SPEED);
        setAttr(entity, Attributes.ATTACK_SPEED, STANCE_ATTACK, STANCE_ATTACK_SPEED);
    }

    /**
     * Removes only the two stance modifiers; the foresight ones are removed separately.
     */
    private void removeStance(LivingEntity entity) { removeAttr(entity, Attributes.MOVEMENT_SPEED, STANCE_SPEED); removeAttr(entity, Attributes.ATTACK_SPEED, STANCE_ATTACK); }

    /**
     * Projectile dodge is fixed at 1.0, while melee dodge (0.25 or 0.5) and critical chance (25 or
     * 40) rise once mastered.
     */
    private void applyForesight(ManasSkillInstance instance, LivingEntity entity) {
        boolean mastered = instance.isMastered(entity);
        setAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, FORESIGHT_PROJ, 1.0);
        setAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, FORESIGHT_MELEE, mastered ? 0.5 : 0.25);
        setAttr(entity, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, FORESIGHT_CRIT, mastered ? 40.0 : 25.0);
    }

    private void removeForesight(LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, FORESIGHT_PROJ);
        removeAttr(entity, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, FORESIGHT_MELEE);
        removeAttr(entity, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, FORESIGHT_CRIT);
    }

    /**
     * Any of the three sword tags counts, so tachis and odachis get the same bonuses as katanas.
     */
    private boolean isKatana(ItemStack stack) {
        return stack.is(TensuraItemTags.KATANAS) || stack.is(TensuraItemTags.TACHIS) || stack.is(TensuraItemTags.ODACHIS);
    }

    /**
     * Adds the modifier only when the ID is absent, so a changed value such as a mastery upgrade
     * takes effect only after the old modifier has been removed.
     */
    private void setAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id, double val) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst != null && inst.getModifier(id) == null) {
            inst.addOrReplacePermanentModifier(new AttributeModifier(id, val, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Entities that lack the attribute are skipped rather than failing.
     */
    private void removeAttr(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    /**
     * Removes only the three modifiers the skill applies while slotted; the stance and foresight
     * modifiers come off through onTick or onToggleOff.
     */
    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, TRAINING_LEARN);
        removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, TRAINING_MASTER);
        removeAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN_NERF);
    }
}
