/*
 * Implements a unique skill with four key-activated modes (indices 0 to 3) plus a toggle.
 * onPressed handles the instant modes: Glacial Lance and Fulgur Bursts deal damage at once through
 * a shared ray hitscan, and Cryovolt Punch only sets a boolean in the entity's persistent data.
 * Frozen Storm is driven by onHeld, which pulses area damage while the key is held, and by
 * onRelease, which sets its cooldown and awards mastery. The public static helpers expose the
 * punch flag, the punch damage and the toggle state to callers outside this class. Cooldown
 * constants are kept in ticks and divided by 20 when passed to setCoolDown.
 */
package com.daltario.tensura_minesura.ability.skill.unique.cryofulgur;

import com.daltario.tensura_minesura.ability.skill.unique.BaseUniqueSkill;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CryofulgurSkill extends BaseUniqueSkill {
    /**
     * Mode indices run LANCE 0, BURST 1, PUNCH 2, STORM 3, and they must match the count returned
     * by getModes.
     */
    public static final int LANCE = 0;
    public static final int BURST = 1;

    /* 1. Glacial Lance */
    private static final float LANCE_DMG           = 30F;
    private static final float LANCE_DMG_M         = 40F;
    private static final float LANCE_FREEZE_CHANCE = 0.80F;       // 80%
    /**
     * These freeze ticks are added to the target's current frozen ticks, but the total is capped
     * at the amount the target needs to be fully frozen.
     */
    private static final int   LANCE_FREEZE_TICKS  = 200;         // 10 s
    private static final int   LANCE_PIERCE        = 3;
    /**
     * Cooldowns are kept in ticks and converted to whole seconds where they are set: 200 / 20 = 10
     * and 100 / 20 = 5.
     */
    private static final int   LANCE_CD            = 200;         // 10 s
    private static final int   LANCE_CD_M          = 100;         // 5 s
    private static final double LANCE_RANGE        = 30;
    private static final double LANCE_RADIUS       = 1.0;

    /* 2. Fulgur Bursts */
    private static final float BURST_DMG              = 20F;
    private static final float BURST_DMG_M            = 30F;
    private static final float BURST_PARALYZE_CHANCE  = 0.10F;    // 10%
    private static final float BURST_PARALYZE_CHANCE_M= 0.15F;    // 15% mastered
    private static final int   BURST_PARALYZE_TICKS   = 60;       // 3 s
    private static final int   BURST_CD               = 200;      // 10 s
    private static final int   BURST_CD_M             = 100;      // 5 s
    private static final double BURST_RANGE           = 30;
    private static final double BURST_RADIUS          = 0.6;
    private static final int   BURST_BOLTS             = 3;
    private static final float BURST_SPREAD_DEG        = 6F;      // ±6°

    /* 3. Cryovolt Punch */
    private static final float PUNCH_DMG_EACH   = 55F;            // +110 raw total
    private static final float PUNCH_DMG_EACH_M = 65F;            // +130 raw total (mastered)
    private static final int   PUNCH_CD         = 900;            // 45 s
    /**
     * Persistent-data key for the armed flag; it stays set until consumePunch clears it.
     */
    private static final String PD_PUNCH_ARMED  = "CryofulgurPunchArmed";

    /* 4. Frozen Storm */
    private static final double STORM_RADIUS    = 5;
    private static final float  STORM_DMG_EACH  = 10F;             // ice + lightning each tick
    private static final int    STORM_INTERVAL  = 10;              // every 0.5 s
    private static final int    STORM_INTERVAL_M= 5;               // every 0.25 s (mastered)
    private static final int    STORM_CD        = 400;             // 20 s
    private static final int    STORM_CD_M      = 200;             // 10 s

    /* 5. Electro-Cryokinesis */
    private static final float  TOGGLE_MULTIPLIER = 2.0F;          // ×2 damage

    public static final int PUNCH = 2;
    public static final int STORM = 3;

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;                   // 0 Glacial Lance, 1 Fulgur Bursts, 2 Cryovolt Punch, 3 Frozen Storm
    }

    public List<Integer> getModeLearningList(ManasSkillInstance instance) {
        // Only PUNCH and STORM go through learnMode before use; LANCE and BURST work from the
        // start.
        return List.of(PUNCH, STORM);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Any mode value not listed, including LANCE, maps to the lance id.
        return switch (mode) {
            case BURST -> "fulgur_bursts";
            case PUNCH -> "cryovolt_punch";
            case STORM -> "frozen_storm";
            default    -> "glacial_lance";
        };
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;        // 5. Electro-Cryokinesis is a toggle
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return 200;         // cap for Frozen Storm hold
    }

    /**
     * Reads the toggle flag from this entity's instance of the skill, looked up by cryofulgurId;
     * it is false when the entity has no such instance.
     */
    public static boolean isElectroCryokinesisOn(LivingEntity entity) {
        return ModUtil.getInstance(entity, cryofulgurId())
                .map(ManasSkillInstance::isToggled)
                .orElse(false);
    }

    private static ResourceLocation cryofulgurId() {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "cryofulgur");
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        // Frozen Storm is started by holding the key, so presses in that mode are left to onHeld
        // and onRelease.
        if (mode == STORM) return;

        // Only the cooldown of the currently selected mode is checked, so other modes stay usable.
        if (instance.onCoolDown(mode)) {
            entity.sendSystemMessage(Component.literal("§bCryofulgur is still recovering.§r"));
            return;
        }
        boolean mastered = instance.isMastered(entity);

        switch (mode) {

            /* 1. GLACIAL LANCE ---------------------------------------- */
            case LANCE -> {
                fireGlacialLance(instance, entity, mastered);
                // Integer division turns ticks into seconds, giving 10 s unmastered and 5 s
                // mastered.
                instance.setCoolDown((mastered ? LANCE_CD_M : LANCE_CD) / 20, LANCE);
                instance.addMasteryPoint(entity);
            }

            /* 2. FULGUR BURSTS ---------------------------------------- */
            case BURST -> {
                fireFulgurBursts(instance, entity, mastered);
                instance.setCoolDown((mastered ? BURST_CD_M : BURST_CD) / 20, BURST);
                instance.addMasteryPoint(entity);
            }

            /* 3. CRYOVOLT PUNCH --------------------------------------- */
            case PUNCH -> {
                // When learnMode returns true the press ends here, with no flag set and no
                // cooldown started.
                if (learnMode(instance, entity, mode)) return;
                // Pressing again after the cooldown just writes true again, so arming never
                // stacks.
                entity.getPersistentData().putBoolean(PD_PUNCH_ARMED, true);
                entity.sendSystemMessage(Component.literal("§bYour next strike carries frost and thunder.§r"));
                if (entity.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            entity.getX(), entity.getY() + 1.0, entity.getZ(),
                            20, 0.3, 0.5, 0.3, 0.02);
                }
                instance.setCoolDown(PUNCH_CD / 20, PUNCH);
                // Arming the punch awards two mastery points, while each other instant mode awards
                // one.
                instance.addMasteryPoint(entity, 2);
            }
        }
    }

    /* 1. GLACIAL LANCE implementation */
    private void fireGlacialLance(ManasSkillInstance instance, LivingEntity shooter, boolean mastered) {
        float dmg = mastered ? LANCE_DMG_M : LANCE_DMG;
        DamageSource src = createSource(instance, shooter, TensuraDamageTypes.ICE_ELEMENTAL, LANCE);

        /* Hitscan pierce up to 3 entities */
        List<LivingEntity> hits = hitscanPierce(shooter, LANCE_RANGE, LANCE_RADIUS, LANCE_PIERCE);
        for (LivingEntity target : hits) {
            target.hurt(src, dmg);
            /* 80% chance to add 10 s of freeze ticks */
            if (shooter.getRandom().nextFloat() < LANCE_FREEZE_CHANCE) {
                // Worked example: frozen at 100 with 140 required gives min(140, 100 + 200) = 140,
                // so the freeze never goes past the full threshold.
                target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze(),
                        target.getTicksFrozen() + LANCE_FREEZE_TICKS));
            }
        }
        /* Beam visual: ice particle trail */
        playBeamFx(shooter, LANCE_RANGE, ParticleTypes.SNOWFLAKE);
        shooter.level().playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                TensuraSoundEvents.CAST_ICE.get(), shooter.getSoundSource(), 1.2F, 1.1F);
    }

    /* 2. FULGUR BURSTS implementation */
    private void fireFulgurBursts(ManasSkillInstance instance, LivingEntity shooter, boolean mastered) {
        float dmg = mastered ? BURST_DMG_M : BURST_DMG;
        float paralyzeChance = mastered ? BURST_PARALYZE_CHANCE_M : BURST_PARALYZE_CHANCE;
        DamageSource src = createSource(instance, shooter, TensuraDamageTypes.LIGHTNING_ELEMENTAL, BURST);

        Vec3 baseLook = shooter.getLookAngle();
        for (int i = 0; i < BURST_BOLTS; i++) {
            // nextFloat is in [0, 1), so (x - 0.5) * 2 * 6 gives an offset in degrees from -6 up
            // to but not including 6.
            float yaw   = (shooter.getRandom().nextFloat() - 0.5F) * 2.0F * BURST_SPREAD_DEG;
            float pitch = (shooter.getRandom().nextFloat() - 0.5F) * 2.0F * BURST_SPREAD_DEG;
            Vec3 dir    = spreadDirection(baseLook, yaw, pitch);

            // Each bolt hits at most one target, the nearest in its cone, but separate bolts may
            // hit the same target.
            List<LivingEntity> hits = hitscanAlong(shooter, dir, BURST_RANGE, BURST_RADIUS, 1);
            for (LivingEntity target : hits) {
                // The hurt-immunity timer is cleared before each bolt so a second or third bolt
                // hitting the same target in the same tick is not absorbed.
                target.invulnerableTime = 0;
                target.hurt(src, dmg);
                if (shooter.getRandom().nextFloat() < paralyzeChance) {
                    target.addEffect(new MobEffectInstance(
                            TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),
                            BURST_PARALYZE_TICKS, 0));
                }
            }
            playBeamFxAlong(shooter, dir, BURST_RANGE, ParticleTypes.ELECTRIC_SPARK);
        }
        shooter.level().playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                TensuraSoundEvents.CAST_LIGHTNING.get(), shooter.getSoundSource(), 1.2F, 1.3F);
    }

    /* ------------------------------------------------------------------ */
    /* 4. FROZEN STORM --------------------------------------------------  */
    /* ------------------------------------------------------------------ */

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning false for other modes, and while the storm is on cooldown, tells the caller
        // not to continue the hold.
        if (mode != STORM) return false;
        // The client returns true so the hold continues there, while all damage work happens on
        // the server.
        if (entity.level().isClientSide()) return true;
        if (instance.onCoolDown(STORM)) return false;

        /* Lazy-learn on the first held tick */
        if (heldTicks <= 1 && learnMode(instance, entity, mode)) return false;

        boolean mastered = instance.isMastered(entity);
        int interval = mastered ? STORM_INTERVAL_M : STORM_INTERVAL;

        // Pulses fire only when heldTicks is a multiple of the interval, for example ticks 10, 20,
        // 30 unmastered or 5, 10, 15 mastered.
        if (heldTicks % interval == 0) {
            DamageSource iceSrc = createSource(instance, entity, TensuraDamageTypes.ICE_ELEMENTAL, STORM);
            DamageSource lightningSrc = createSource(instance, entity, TensuraDamageTypes.LIGHTNING_ELEMENTAL, STORM);
            // The area is a box grown 5 blocks on every side of the user's bounding box, not a
            // sphere, so targets near its corners are reached from further away.
            AABB area = entity.getBoundingBox().inflate(STORM_RADIUS);
            for (LivingEntity target : entity.level().getEntitiesOfClass(LivingEntity.class, area,
                    e -> e != entity && e.isAlive() && !SubordinateHelper.isAlly(entity, e))) {
                target.invulnerableTime = 0; // each pulse lands, also 5 ticks after the last when mastered
                target.hurt(iceSrc, STORM_DMG_EACH);
                target.hurt(lightningSrc, STORM_DMG_EACH);
            }

            /* Storm VFX */
            if (entity.level() instanceof ServerLevel serverLevel) {
                // Both particle bursts spread 3 blocks horizontally and barely at all vertically,
                // which gives a flat ring at foot level.
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE,
                        entity.getX(), entity.getY() + 0.2, entity.getZ(),
                        40, 3.0, 0.1, 3.0, 0.02);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        entity.getX(), entity.getY() + 0.2, entity.getZ(),
                        40, 3.0, 0.1, 3.0, 0.05);
            }
        }
        // The hold continues until release; getMaxHeldTime gives the hold cap as 200.
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity,
                          int heldTicks, int keyNumber, int mode) {
        if (mode != STORM) return;
        if (entity.level().isClientSide()) return;

        boolean mastered = instance.isMastered(entity);
        // The cooldown is set on every storm release, however short the hold was: 400 / 20 = 20 s,
        // or 10 s when mastered.
        instance.setCoolDown((mastered ? STORM_CD_M : STORM_CD) / 20, STORM);

        /* 1 mastery point per 10 seconds (200 ticks) held */
        int points = heldTicks / 200;
        if (points > 0) instance.addMasteryPoint(entity, points);
    }

    /* ------------------------------------------------------------------ */
    /* 5. ELECTRO-CRYOKINESIS -------------------------------------------- */
    /* ------------------------------------------------------------------ */

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // The feedback message is only sent on the server side.
        if (entity.level().isClientSide()) return;
        entity.sendSystemMessage(Component.literal(
                "§bElectro-Cryokinesis engaged — ice and lightning surge.§r"));
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        entity.sendSystemMessage(Component.literal("§7Electro-Cryokinesis fades.§r"));
    }

    /* ------------------------------------------------------------------ */
    /* Helpers ------------------------------------------------------  */
    /* ------------------------------------------------------------------ */

    public static boolean isPunchArmed(LivingEntity entity) {
        // getBoolean returns false when the key has never been written, so an entity that was
        // never armed reads as unarmed.
        return entity.getPersistentData().getBoolean(PD_PUNCH_ARMED);
    }

    public static void consumePunch(LivingEntity entity) {
        entity.getPersistentData().putBoolean(PD_PUNCH_ARMED, false);
    }

    public static float punchDamageEach(boolean mastered) {
        // Returns the damage for a single punch hit; applying it is left to the caller.
        return mastered ? PUNCH_DMG_EACH_M : PUNCH_DMG_EACH;
    }

    /** Returns up to {@code maxTargets} LivingEntities hit in a straight ray from the shooter. */
    private static List<LivingEntity> hitscanPierce(LivingEntity shooter, double range,
                                                    double radius, int maxTargets) {
        // Uses the look vector, which is unit length as hitscanAlong expects.
        return hitscanAlong(shooter, shooter.getLookAngle(), range, radius, maxTargets);
    }

    private static List<LivingEntity> hitscanAlong(LivingEntity shooter, Vec3 dir, double range,
                                                   double radius, int maxTargets) {
        // Hits are measured from the eye, and dir must be unit length because proj is compared
        // directly with range in blocks.
        Vec3 start = shooter.getEyePosition();
        // Broad phase: a box from the eye to the ray's end, padded by radius + 1, collects
        // candidates before the exact per-entity test.
        AABB box = new AABB(start, start.add(dir.scale(range))).inflate(radius + 1.0);
        List<LivingEntity> candidates = shooter.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != shooter && e.isAlive() && !e.isSpectator()
                        && !SubordinateHelper.isAlly(shooter, e));

        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity e : candidates) {
            // Narrow phase: the entity's centre is projected onto the ray to find the nearest
            // point on it.
            Vec3 toEntity = e.getBoundingBox().getCenter().subtract(start);
            double proj = toEntity.dot(dir);
            // Candidates behind the eye or past the ray's end, which the padded box can include,
            // are skipped.
            if (proj < 0 || proj > range) continue;
            Vec3 closest = start.add(dir.scale(proj));
            double perpDist = e.getBoundingBox().getCenter().distanceTo(closest);
            // The hit tolerance grows with target size; for example, with lance radius 1.0 and a
            // 0.6-wide entity, any centre within 1.3 of the ray counts.
            if (perpDist <= radius + e.getBbWidth() * 0.5) hits.add(e);
        }
        /* Closest first */
        hits.sort(Comparator.comparingDouble(hit -> hit.distanceToSqr(shooter)));
        // The list is cut to maxTargets, for example the 3 nearest for the lance and the single
        // nearest for each burst bolt.
        return hits.size() > maxTargets ? hits.subList(0, maxTargets) : hits;
    }

    private static Vec3 spreadDirection(Vec3 base, float yawDeg, float pitchDeg) {
        // right is perpendicular to both base and world up; if base points straight up or down the
        // cross product is zero and normalize returns a zero vector, so the bolt flies with no
        // spread.
        Vec3 right = base.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up    = right.cross(base).normalize();
        double yawRad   = Math.toRadians(yawDeg);
        double pitchRad = Math.toRadians(pitchDeg);
        // Small-angle approximation: for example, 6° becomes an offset of about 0.105 along right,
        // and normalizing brings the result back to unit length close to a true 6° turn.
        return base.add(right.scale(yawRad)).add(up.scale(pitchRad)).normalize();
    }

    private static void playBeamFx(LivingEntity shooter, double range, ParticleOptions particle) {
        playBeamFxAlong(shooter, shooter.getLookAngle(), range, particle);
    }

    private static void playBeamFxAlong(LivingEntity shooter, Vec3 dir, double range,
                                        ParticleOptions particle) {
        if (shooter.level() instanceof ServerLevel serverLevel) {
            Vec3 start = shooter.getEyePosition();
            // Two particles per block of range, so a 30-block beam sends 60 particles.
            int steps = (int) (range * 2);
            for (int i = 1; i <= steps; i++) {
                // The loop starts at i = 1, so the first particle sits half a block out and the
                // last one at full range.
                Vec3 p = start.add(dir.scale(range * i / steps));
                serverLevel.sendParticles(particle, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
            }
        }
    }
}
