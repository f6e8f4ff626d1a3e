/*
 * A lightning-themed unique skill that changes combat while it is in a slot and offers three
 * active abilities. Incoming lightning damage is cancelled, and outgoing lightning and physical
 * hits are scaled up. Physical hits build a "thunderChain" counter that pays off with a bonus
 * strike, and they also have a random chance of a small bonus lightning hit. Toggling on grants a
 * hidden Strength effect, which onTick keeps alive while charging upkeep every 20 game ticks. Bolt
 * strike and stormcall fire on key press, fusion bolt fires after a held charge, and each one
 * writes its id under "lastAbility" so fusion bolt can tell whether stormcall came just before it.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.lightning.BlackLightningBolt;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class StormforgedHammerSkill extends BaseUniqueSkill {
    /**
     * Energy amounts passed as the third argument to EnergyHelper.isOutOfEnergy; an ability whose
     * check fails does nothing and sets no cooldown.
     */
    private static final double BOLT_MP   = 2000;
    private static final double FUSION_MP = 500;
    private static final double STORM_MP  = 3000;
    private static final double UPKEEP_MP = 150;

    /**
     * Cooldowns are stored in the slot whose index matches the mode number: 0 for bolt strike, 1
     * for fusion bolt and 2 for stormcall.
     */
    private static final int BOLT_CD   = 8;
    private static final int FUSION_CD = 15;
    private static final int STORM_CD  = 12;

    /**
     * Held ticks needed before fusion bolt fires; it is also the denominator of the charge bar, so
     * 6 held ticks show a ratio of 0.4.
     */
    private static final int FUSION_CHARGE = 15;

    @Override public int getModes(ManasSkillInstance instance) { return 3; }
    /**
     * Any mode outside 0 to 2 maps to "default".
     */
    @Override public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "bolt_strike";
            case 1 -> "fusion_bolt";
            case 2 -> "stormcall";
            default -> "default";
        };
    }

    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return true; }
    public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }
    /**
     * Both generic costs are zero because each ability runs its own energy check with its own
     * amount.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    /**
     * Covers vanilla lightning and both Tensura lightning damage types, including black lightning.
     */
    private boolean isLightningDmg(DamageSource source) {
        return source.is(DamageTypes.LIGHTNING_BOLT)
                || source.is(TensuraDamageTypes.LIGHTNING_ELEMENTAL)
                || source.is(TensuraDamageTypes.BLACK_LIGHTNING);
    }

    // While slotted, the owner ignores lightning damage
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount) {
        // Returning true lets the damage through, so nothing is blocked unless the skill is
        // slotted.
        if (!isInSlot(entity)) return true;
        return !isLightningDmg(source);
    }

    /**
     * The multipliers compound in order: a physical hit of 10 while toggled becomes 12.5, and then
     * the chain factor applies on top of that.
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(owner)) return true;

        if (isLightningDmg(source)) {
            amount.set(amount.get() * 1.35f);
        }

        if (instance.isToggled() && TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
            amount.set(amount.get() * 1.25f);
        }

        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
            // advanceChain returns the new stack count kept under "thunderChain", and the
            // multiplier grows by CHAIN_PER_STACK for each stack.
            int stacks = advanceChain(instance, owner, "thunderChain");

            amount.set(amount.get() * (1.0f + CHAIN_PER_STACK * stacks));
            if (stacks >= CHAIN_MAX) {
                // The payoff hit is computed from the amount after every multiplier above has been
                // applied.
                bonusElementalHit(instance, owner, target,
                        TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0, amount.get() * CHAIN_PAYOFF);

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 40, 0));

                owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        ModSounds.CHAIN_THUNDER.get(), TensuraSkill.ABILITY_SOUND, 1.5f, 1.0f);
                if (owner.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(),
                            target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                            28, 0.4, 0.6, 0.4, 0.35);
                    sl.sendParticles(ParticleTypes.END_ROD, target.getX(),
                            target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                            10, 0.2, 0.4, 0.2, 0.1);
                }
                // Clearing the counter after the payoff means the next physical hit starts
                // building the chain again.
                resetChain(instance, "thunderChain");
            }
        }

        // This roll is separate from the chain, so a single hit can trigger both; with an amount
        // of 20, the bonus lightning hit is 7.
        if (TensuraDamageHelper.isPhysicalOrBattlewill(source, owner) && owner.getRandom().nextFloat() < 0.25f) {
            // The bonus is skipped when EnergyHelper reports the owner is out of energy for an
            // amount of 5.
            if (!EnergyHelper.isOutOfEnergy(owner, 0, 5)) {
                bonusElementalHit(instance, owner, target,
                        TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0, amount.get() * 0.35f);
                owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT, TensuraSkill.ABILITY_SOUND, 0.8f, 2.0f);
                if (owner.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(),
                            target.getY() + 1.0, target.getZ(), 8, 0.3, 0.5, 0.3, 0.15);
                }
            }
        }

        // Always returns true, so this hook never cancels the hit; it only changes the amount.
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Strength at amplifier 0 with duration -1, not ambient and without particles, but with
        // its icon shown.
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 0, false, false, true));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        entity.removeEffect(MobEffects.DAMAGE_BOOST);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Runs only on the server and only while toggled.
        if (entity.level().isClientSide || !instance.isToggled()) return;

        // Upkeep is checked once every 20 game ticks; if it fails, the toggle is switched off,
        // marked dirty for syncing, and the effect is removed before returning.
        if (entity.level().getGameTime() % 20 == 0) {
            if (EnergyHelper.isOutOfEnergy(entity, 0, UPKEEP_MP)) {
                instance.setToggled(false);
                instance.markDirty();
                entity.removeEffect(MobEffects.DAMAGE_BOOST);
                return;
            }
        }

        // Reapplied every tick so the effect comes back if something else removes it while the
        // skill is toggled.
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 0, false, false, true));
    }

    /**
     * Mode 1 is not handled here because fusion bolt fires from onHeld.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        switch (mode) {
            case 0 -> { if (!instance.onCoolDown(0)) boltStrike(instance, entity); }
            case 2 -> { if (!instance.onCoolDown(2)) stormcall(instance, entity); }
        }
    }

    /**
     * Returning true keeps the charge going and false ends it; it also returns false for other
     * modes and while on cooldown.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 1) return false;
        if (instance.onCoolDown(1)) return false;

        if (entity instanceof Player p) {
            // The ratio is capped at 1, so holding longer than the charge time still shows a full
            // bar.
            float ratio = Math.min(1f, heldTicks / (float) FUSION_CHARGE);
            p.displayClientMessage(chargeBar("§bFusion Bolt", ratio), true);
        }

        // Server-side spark particles appear on every 4th held tick while charging.
        if (!entity.level().isClientSide && heldTicks % 4 == 0) {
            ServerLevel sl = (ServerLevel) entity.level();
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(), entity.getY() + 1, entity.getZ(), 4, 0.3, 0.3, 0.3, 0.1);
        }

        if (heldTicks < FUSION_CHARGE) return true;

        // At heldTicks of 15 or more, the bolt fires once on the server and false ends the hold.
        if (!entity.level().isClientSide) fusionBolt(instance, entity);
        return false;
    }

    private void boltStrike(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, BOLT_MP)) return;

        // Raycasts up to 30 blocks from the entity's view and places the bolt at the centre of the
        // block that was hit.
        BlockHitResult res = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, 30.0);
        Vec3 pos = Vec3.atCenterOf(res.getBlockPos());

        LightningBolt bolt = new LightningBolt(level, entity);
        if (entity instanceof ServerPlayer sp) bolt.setCause(sp);
        // Passes mode 0 so the bolt's damage is tied to this skill instance and ability.
        bolt.setSkill(entity, instance, this, 0);
        bolt.setTensuraDamage(100.0F);
        bolt.setRadius(5.0F);
        bolt.setShouldPlaceFire(false);
        bolt.setPos(pos);
        level.addFreshEntity(bolt);

        level.playSound(null, pos.x, pos.y, pos.z,
                TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.5f, 1.0f);

        // Overwrites any earlier value, so a bolt strike after stormcall removes the fusion bolt
        // bonus.
        instance.getOrCreateTag().putString("lastAbility", "bolt_strike");
        instance.markDirty();
        instance.addMasteryPoint(entity);

        instance.setCoolDown(BOLT_CD, 0);
    }

    private void fusionBolt(ManasSkillInstance instance, LivingEntity entity) {
        // There is no level check here; onHeld calls this only when not on the client.
        if (EnergyHelper.isOutOfEnergy(entity, 0, FUSION_MP)) return;

        boolean stormLast = "stormcall".equals(instance.getOrCreateTag().getString("lastAbility"));

        Vec3 look = entity.getLookAngle().normalize();
        // Dashes along the look direction at 2.5 times horizontally, with a vertical speed of at
        // least 0.2 so even a downward look lifts the entity slightly.
        entity.setDeltaMovement(look.x * 2.5, Math.max(look.y * 1.5, 0.2), look.z * 2.5);
        entity.hurtMarked = true;
        entity.hasImpulse = true;
        // Clearing fall distance stops the dash from adding to an earlier fall.
        entity.resetFallDistance();

        // The hit box is the body box grown by 2 blocks on every side, then stretched 8 blocks
        // along the look vector, covering the dash path.
        AABB box = entity.getBoundingBox().inflate(2.0).expandTowards(look.scale(8.0));
        for (LivingEntity t : entity.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && !e.isAlliedTo(entity))) {
            t.hurt(createSource(instance, entity, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 1), 60.0f);
            // When stormcall was the last ability, each target takes a second hit of 40 on top of
            // 60, for 100 in total, plus 40 ticks of paralysis.
            if (stormLast) {
                t.hurt(createSource(instance, entity, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 1), 40.0f);
                t.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 40, 0));
            }
        }

        Level level = entity.level();
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(), entity.getY() + 0.5, entity.getZ(), 15, 0.3, 0.3, 0.3, 0.3);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(), entity.getY() + 1, entity.getZ(), 20, 1.0, 0.5, 1.0, 0.25);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.LIGHTNING_BOLT_THUNDER, TensuraSkill.ABILITY_SOUND, 1.0f, 1.2f);

        // Recording fusion_bolt here means a second fusion bolt in a row gets no stormcall bonus.
        instance.getOrCreateTag().putString("lastAbility", "fusion_bolt");
        instance.markDirty();
        instance.addMasteryPoint(entity);

        instance.setCoolDown(FUSION_CD, 1);
    }

    private void stormcall(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, STORM_MP)) return;

        // Same targeting as bolt strike but with a 50-block reach.
        BlockHitResult res = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE, 50.0);
        Vec3 pos = Vec3.atCenterOf(res.getBlockPos());

        // Uses black lightning with extra visuals and a lower sound pitch; its damage and radius
        // match bolt strike.
        BlackLightningBolt bolt = new BlackLightningBolt(level, entity);
        if (entity instanceof ServerPlayer sp) bolt.setCause(sp);
        bolt.setSkill(entity, instance, this, 2);
        bolt.setTensuraDamage(100.0F);
        bolt.setRadius(5.0F);
        bolt.setAdditionalVisual(4);
        bolt.setShouldPlaceFire(false);
        bolt.setPos(pos);
        level.addFreshEntity(bolt);

        level.playSound(null, pos.x, pos.y, pos.z,
                TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.5f, 0.7f);

        // This value is what enables the fusion bolt follow-up bonus.
        instance.getOrCreateTag().putString("lastAbility", "stormcall");
        instance.markDirty();
        instance.addMasteryPoint(entity);

        instance.setCoolDown(STORM_CD, 2);
    }
}
