/*
 * Runs an ultimate lightning skill with three activated modes, plus passives and a toggled domain
 * that work only while the skill is in a slot. Damage and effect hooks cancel incoming lightning
 * and fire damage, reject paralysis, double outgoing lightning damage and can add extra lightning
 * hits on physical or battlewill attacks. onTick applies the passives on the server and, while
 * toggled, checks DOMAIN_UPKEEP each second and calls a bolt on the nearest non-allied entity
 * every four seconds. onPressed fires modes 0 and 2 at once, while onHeld charges mode 1 for
 * WRATH_CHARGE ticks before firing it. Each cast checks energy first, then spawns its effect, adds
 * mastery and sets the cooldown under its own mode index.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.magic.lightning.BlackLightningBolt;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UltimateThorSkill extends BaseUltimateSkill {
    public static final double EVOLVE_MP = 4500.0;
    /**
     * Energy amounts passed as the last argument to EnergyHelper.isOutOfEnergy by the matching
     * cast or by the domain tick.
     */
    private static final double JUDGMENT_MP = 1500.0;
    private static final double WRATH_MP = 2000.0;
    private static final double STEP_MP = 1000.0;
    private static final double DOMAIN_UPKEEP = 120.0;
    /**
     * Cooldown lengths given to setCoolDown, each paired with the mode index it guards (0, 1 and
     * 2).
     */
    private static final int JUDGMENT_CD = 15, WRATH_CD = 24, STEP_CD = 15;
    /**
     * Number of held ticks onHeld needs before Stormcaller's Wrath fires; it is also the divisor
     * for the charge bar.
     */
    private static final int WRATH_CHARGE = 25;

    /**
     * Mode indices 0 to 2 map to the three casts in getModeId; any other index yields "default".
     */
    @Override public int getModes(ManasSkillInstance ms) { return 3; }
    @Override public String getModeId(ManasSkillInstance ms, int mode) {
        return switch (mode) { case 0 -> "mjolnirs_judgment";
            case 1 -> "stormcallers_wrath"; case 2 -> "thunder_step"; default -> "default"; };
    }

    public boolean canBeToggled(ManasSkillInstance ms, LivingEntity e) { return true; }
    public boolean canTick(ManasSkillInstance ms, LivingEntity e) { return true; }

    /**
     * Base costs are zero; each cast and the domain upkeep instead pass their own amount to
     * EnergyHelper.isOutOfEnergy.
     */
    public double getAuraCost(LivingEntity e, ManasSkillInstance s, int m) { return 0; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance s, int m) { return 0; }

    // ---- hooks: 2x lightning damage, lightning and fire immunity ----

    private boolean isLightningDmg(DamageSource src) {
        // Matches vanilla lightning bolts and both Tensura lightning types; the same test drives
        // incoming immunity and the outgoing doubling.
        return src.is(DamageTypes.LIGHTNING_BOLT)
                || src.is(io.github.manasmods.tensura.damage.TensuraDamageTypes.LIGHTNING_ELEMENTAL)
                || src.is(io.github.manasmods.tensura.damage.TensuraDamageTypes.BLACK_LIGHTNING);
    }

    /**
     * A false result is how the immunity is expressed; when the skill is not in a slot, every
     * source passes through.
     */
    public boolean onBeingDamaged(ManasSkillInstance ms, LivingEntity entity, DamageSource source, float amount) {
        if (!isInSlot(entity)) return true;
        if (isLightningDmg(source) || source.is(DamageTypeTags.IS_FIRE)) return false;
        return true;
    }

    // Immune to paralysis while equipped (other effects still apply).
    public boolean onEffectAdded(ManasSkillInstance ms, LivingEntity entity, Entity effectSource,
                                 io.github.manasmods.manascore.network.api.util.Changeable<net.minecraft.world.effect.MobEffectInstance> effect) {
        // An empty Changeable or an unslotted skill lets the effect through unchanged.
        if (!isInSlot(entity) || effect.isEmpty()) return true;
        return !effect.get().is(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS));
    }

    public boolean onDamageEntity(ManasSkillInstance ms, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        if (!isInSlot(owner)) return true;
        // "Lightning damage x2"
        if (isLightningDmg(source)) damage.set(damage.get() * 2.0F);
        // Doubling comes before this check, so lightning damage from any kind of attack is
        // doubled, while both procs below need physical or battlewill damage and are based on the
        // already-modified amount.
        if (!io.github.manasmods.tensura.damage.TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) return true;
        // 40% chance: lightning arcs to up to 3 nearby enemies for half damage
        if (owner.getRandom().nextFloat() < 0.40F) {
            // Each arc deals half the current damage, e.g. a 30 lightning hit becomes 60 and each
            // arc deals 30.
            float arc = damage.get() * 0.5F;
            int hit = 0;
            net.minecraft.world.phys.AABB box = target.getBoundingBox().inflate(6.0);
            for (LivingEntity near : owner.level().getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != owner && e != target && !e.isAlliedTo(owner))) {
                // Post-increment lets the entities seen at counts 0, 1 and 2 be hit and breaks on
                // the fourth, so at most three arcs land within 6 blocks of the target.
                if (hit++ >= 3) break;
                bonusElementalHit(ms, owner, near,
                        io.github.manasmods.tensura.damage.TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0, arc);
            }
        }
        // 40% chance: bonus lightning hit and brief paralysis on the target
        if (owner.getRandom().nextFloat() < 0.40F) {
            // This roll is independent of the arc roll, so one attack can trigger neither, one or
            // both (both about 16% of the time).
            bonusElementalHit(ms, owner, target,
                    io.github.manasmods.tensura.damage.TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0, damage.get() * 0.5F);
            // 20 ticks is one second of paralysis.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 20, 0));
            owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, TensuraSkill.ABILITY_SOUND, 1.0F, 1.6F);
        }
        return true;
    }

    public void onToggleOn(ManasSkillInstance ms, LivingEntity e) {
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                TensuraSoundEvents.CAST_LIGHTNING.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.7F);
    }

    @Override public void onToggleOff(ManasSkillInstance ms, LivingEntity e) {
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.9F, 0.7F);
    }

    /**
     * Removes the same passives that onTick removes when the skill leaves its slot.
     */
    @Override protected void clearOwnerPassives(ManasSkillInstance ms, LivingEntity e) {
        removeResistanceDegrade(e); removeSharedBuffs(e);
    }

    // ---- tick (passives while equipped; toggled domain drains upkeep and calls bolts) ----

    public void onTick(ManasSkillInstance ms, LivingEntity entity) {
        // All passive and domain work is server-side; the client returns at once.
        if (entity.level().isClientSide) return;
        // Clearing here stops the passives from lingering once the skill is no longer in a slot.
        if (!isInSlot(entity)) { removeResistanceDegrade(entity); removeSharedBuffs(entity); return; }
        applyResistanceDegrade(entity);   // always on while equipped
        // Passive: lightning sparks around the body
        auraParticles(entity, ParticleTypes.ELECTRIC_SPARK, 1);
        applyThoughtAccel(entity);
        applyEnergyRegen(entity, 0.5, 0.5);   // always-on 50%

        // The toggle gates only the domain; the passives above run whenever the skill is in a
        // slot.
        if (!ms.isToggled()) return;
        // Game time modulo gives upkeep on every 20th tick and a bolt on every 80th; at a tick
        // such as 160 both run, with upkeep first, so a failed upkeep turns the domain off and
        // skips that bolt.
        if (entity.level() instanceof ServerLevel server) {
            // domain upkeep every second; every 4 seconds a bolt strikes the nearest enemy within 8 blocks
            if (server.getGameTime() % 20L == 0L && EnergyHelper.isOutOfEnergy(entity, 0, DOMAIN_UPKEEP)) {
                ms.setToggled(false);
                ms.markDirty();
                return;
            }
            if (server.getGameTime() % 80L != 0L) return;
            LivingEntity nearest = null;
            // Squared distances avoid square roots; the inflated box is a cube, so its corners
            // reach past 8 blocks.
            double best = Double.MAX_VALUE;
            net.minecraft.world.phys.AABB box = entity.getBoundingBox().inflate(8.0);
            for (LivingEntity t : server.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != entity && !e.isAlliedTo(entity))) {
                double d = t.distanceToSqr(entity);
                if (d < best) { best = d; nearest = t; }
            }
            if (nearest == null) return;
            // The domain bolt is much weaker than the casts: 80 damage in a 2.5 radius, with no
            // fire placed.
            LightningBolt bolt = new LightningBolt(server, entity);
            if (entity instanceof net.minecraft.server.level.ServerPlayer sp) bolt.setCause(sp);
            bolt.setSkill(entity, ms, this, 0);
            bolt.setTensuraDamage(80.0F);
            bolt.setRadius(2.5F);
            bolt.setShouldPlaceFire(false);
            bolt.setPos(nearest.position());
            server.addFreshEntity(bolt);
        }
    }

    /**
     * Mode 1 is handled only by onHeld; each cast checks the cooldown under the same index as its
     * mode.
     */
    public void onPressed(ManasSkillInstance ms, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (mode == 0) {
            if (!ms.onCoolDown(0)) mjolnirsJudgment(ms, entity);
        } else if (mode == 2) {
            if (!ms.onCoolDown(2)) thunderStep(ms, entity);
        }
    }

    public boolean onHeld(ManasSkillInstance ms, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 1) return false;
        if (ms.onCoolDown(1)) return false;
        if (entity instanceof net.minecraft.world.entity.player.Player p) {
            // Ratio is capped at 1, e.g. 10 held ticks gives 10 / 25 = 0.4 of the bar.
            float ratio = Math.min(1.0F, heldTicks / (float) WRATH_CHARGE);
            p.displayClientMessage(chargeBar("§8Stormcaller's Wrath", ratio), true);
        }
        // Sparks are sent only every third held tick to thin out particle traffic.
        if (!entity.level().isClientSide && heldTicks % 3 == 0) {
            // crackling sparks around the caster while charging
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                        6, 0.4, 0.6, 0.4, 0.2);
            }
        }
        // Returning true keeps charging; at 25 ticks the cast runs once and false ends the hold.
        // When energy is short no cooldown is set, so charging can start over.
        if (heldTicks < WRATH_CHARGE) return true;
        if (!entity.level().isClientSide) stormcallersWrath(ms, entity);
        return false;
    }

    // ---- Mjolnir's Judgment: massive single lightning strike ----

    private void mjolnirsJudgment(ManasSkillInstance ms, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel server)) return;
        // When energy is short the cast does nothing, and no cooldown or mastery is applied.
        if (EnergyHelper.isOutOfEnergy(entity, 0, JUDGMENT_MP)) return;
        BlockHitResult res = ObjectSelectionHelper.getPlayerPOVHitResult(server, entity,
                net.minecraft.world.level.ClipContext.Fluid.NONE, 40.0);
        // The strike lands at the centre of the block the 40-block view ray hits.
        Vec3 pos = Vec3.atCenterOf(res.getBlockPos());
        LightningBolt bolt = new LightningBolt(server, entity);
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp) bolt.setCause(sp);
        bolt.setSkill(entity, ms, this, 0);
        // Judgment deals 840 damage in a radius of 9.
        bolt.setTensuraDamage(840.0F);   // "massive damage"
        bolt.setRadius(9.0F);
        bolt.setShouldPlaceFire(false);
        bolt.setPos(pos);
        server.addFreshEntity(bolt);
        server.playSound(null, pos.x, pos.y, pos.z, TensuraSoundEvents.CAST_LIGHTNING.get(),
                TensuraSkill.ABILITY_SOUND, 2.0F, 0.9F);
        server.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                TensuraSkill.ABILITY_SOUND, 1.5F, 1.0F);
        shake(entity, 12.0, 0.05F, 16);
        ms.addMasteryPoint(entity);
        ms.setCoolDown(JUDGMENT_CD, 0);
    }

    // ---- Stormcaller's Wrath: long-range black lightning strike that also paralyzes ----

    private void stormcallersWrath(ManasSkillInstance ms, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel server)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, WRATH_MP)) return;
        BlockHitResult res = ObjectSelectionHelper.getPlayerPOVHitResult(server, entity,
                net.minecraft.world.level.ClipContext.Fluid.NONE, 50.0);
        Vec3 pos = Vec3.atCenterOf(res.getBlockPos());
        BlackLightningBolt bolt = new BlackLightningBolt(server, entity);
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp) bolt.setCause(sp);
        // Mode index 1 is passed here, while the other bolts pass 0.
        bolt.setSkill(entity, ms, this, 1);
        bolt.setTensuraDamage(960.0F);
        bolt.setRadius(10.0F);
        bolt.setAdditionalVisual(5);
        bolt.setShouldPlaceFire(false);
        bolt.setPos(pos);
        server.addFreshEntity(bolt);
        // paralyze enemies around the strike
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                pos.x - 10, pos.y - 10, pos.z - 10, pos.x + 10, pos.y + 10, pos.z + 10);
        // The paralysis area is a 20-block cube around the impact, not a sphere; 60 ticks is three
        // seconds.
        for (LivingEntity t : server.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != entity && !e.isAlliedTo(entity))) {
            t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 60, 0));
        }
        server.playSound(null, pos.x, pos.y, pos.z, TensuraSoundEvents.CAST_LIGHTNING.get(),
                TensuraSkill.ABILITY_SOUND, 2.0F, 0.5F);
        server.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                TensuraSkill.ABILITY_SOUND, 2.0F, 0.6F);
        shake(entity, 16.0, 0.06F, 20);
        ms.addMasteryPoint(entity);
        ms.setCoolDown(WRATH_CD, 1);
    }

    // ---- Thunder Step: dash along the look direction, striking everything on the path ----

    private void thunderStep(ManasSkillInstance ms, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel server)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, STEP_MP)) return;
        Vec3 start = entity.getEyePosition();
        // Normalising makes each step of d below exactly one block along the view.
        Vec3 dir = entity.getLookAngle().normalize();
        BlockHitResult bhr = ObjectSelectionHelper.getPlayerPOVHitResult(server, entity,
                net.minecraft.world.level.ClipContext.Fluid.NONE, 20.0);
        // The landing point is pulled one block back from the hit toward the caster, so the dash
        // stops short of the surface it hit.
        Vec3 end = bhr.getLocation().subtract(dir.scale(1.0));
        double maxD = start.distanceTo(end);
        java.util.Set<LivingEntity> struck = new java.util.HashSet<>();
        // Samples the path once per block from 1 to maxD, e.g. maxD of 12.4 gives 12 samples with
        // a 3-block box around each.
        for (double d = 1.0; d <= maxD; d += 1.0) {
            Vec3 p = start.add(dir.scale(d));
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 6, 0.2, 0.2, 0.2, 0.1);
            for (LivingEntity t : server.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(p.x - 1.5, p.y - 1.5, p.z - 1.5, p.x + 1.5, p.y + 1.5, p.z + 1.5),
                    e -> e != entity && !e.isAlliedTo(entity))) {
                // Neighbouring sample boxes overlap, so the set makes sure each entity takes the
                // 320 damage only once per dash.
                if (!struck.add(t)) continue;
                // Zeroing invulnerableTime stops a recent hit from absorbing this damage, and the
                // saved value is put back afterwards.
                int inv = t.invulnerableTime;
                t.invulnerableTime = 0;
                t.hurt(createSource(ms, entity, io.github.manasmods.tensura.damage.TensuraDamageTypes.LIGHTNING_ELEMENTAL, 2), 320.0F);
                t.invulnerableTime = inv;
                t.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 40, 0));
            }
        }
        // end is at eye level, so the eye height is subtracted to place the feet there.
        entity.teleportTo(end.x, end.y - entity.getEyeHeight(), end.z);
        // Clearing fall distance means the teleport does not carry over fall damage built up
        // before the dash.
        entity.resetFallDistance();
        server.playSound(null, end.x, end.y, end.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                TensuraSkill.ABILITY_SOUND, 1.0F, 1.4F);
        ms.addMasteryPoint(entity);
        ms.setCoolDown(STEP_CD, 2);
    }
}
