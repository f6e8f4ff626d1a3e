/*
 * A four-mode skill for a server player: three fire attacks and one mode that opens the forge
 * menu. onPressed routes the current mode to its action. The three attack modes must first pass
 * the instance's cooldown check and the energy check, and each then sets its own cooldown in the
 * slot that matches its mode number. The forge mode skips both checks and has no magicule cost.
 * Every mode that runs adds a mastery point.
 */
package com.daltario.tensura_minesura.ability.skill.unique.divinforge;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Divine Forge — unique skill with four modes.
 *
 * Mode 0 — 🔥 Molten Shockwave (flame burst + knockback, 15-block radius)
 * Mode 1 — 🔥 Fire Blast       (200 dmg line beam, 25 blocks)
 * Mode 2 — 🔨 Flame Hammer     (200 + 100 fire dmg frontal cone slam)
 * Mode 3 — ⚔  Divine Forge     (open the forge GUI)
 */
public class DivinForgeSkill extends Skill {

    private static final int MODE_SHOCKWAVE    = 0;
    private static final int MODE_FIRE_BLAST   = 1;
    private static final int MODE_FLAME_HAMMER = 2;
    private static final int MODE_DIVINE_FORGE = 3;

    private static final int CD_SHOCKWAVE = 12;
    private static final int CD_FIRE_BLAST = 6;
    private static final int CD_HAMMER    = 16;

    public DivinForgeSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    /**
     * Together with nextMode, this fixes the mode numbers to 0–3.
     */
    @Override public int getModes(ManasSkillInstance i) { return 4; }

    @Override public int nextMode(LivingEntity e, ManasSkillInstance i, int mode, boolean b) {
        // The flag cycles backwards, and adding 3 instead of subtracting 1 keeps the result
        // non-negative: from mode 0 backwards gives 3, and forwards from 3 gives 0.
        return b ? (mode + 3) % 4 : (mode + 1) % 4;
    }

    @Override public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode 0 and any out-of-range mode fall to the shockwave id.
        return switch (mode) {
            case MODE_FIRE_BLAST   -> "divine_forge.fire_blast";
            case MODE_FLAME_HAMMER -> "divine_forge.flame_hammer";
            case MODE_DIVINE_FORGE -> "divine_forge.divine_forge";
            default                -> "divine_forge.molten_shockwave";
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance i, int mode) {
        // The default cost of 2000 is the shockwave's cost.
        return switch (mode) {
            case MODE_FIRE_BLAST   -> 1500;
            case MODE_FLAME_HAMMER -> 3000;
            case MODE_DIVINE_FORGE -> 0;
            default                -> 2000;
        };
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer sp)) return;

        // Opening the forge is handled before the cooldown and energy checks, so it is never
        // blocked by either.
        if (mode == MODE_DIVINE_FORGE) {
            openForgeGui(sp);
            instance.addMasteryPoint(entity);
            return;
        }

        // The cooldown is checked per mode, so one attack's cooldown does not block the others.
        if (instance.onCoolDown(mode))                        return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        switch (mode) {
            case MODE_SHOCKWAVE    -> doMoltenShockwave(sp, instance, mode);
            case MODE_FIRE_BLAST   -> doFireBlast(sp, instance, mode);
            case MODE_FLAME_HAMMER -> doFlameHammer(sp, instance, mode);
        }
        instance.addMasteryPoint(entity);
    }

    // ── 🔥 Molten Shockwave AOE ────────────────────────────────────────────────

    private void doMoltenShockwave(ServerPlayer sp, ManasSkillInstance instance, int cdSlot) {
        final double RADIUS = 15.0;
        Vec3 center = sp.position().add(0.0, 0.5, 0.0);
        ServerLevel level = sp.serverLevel();

        // The box is a cube with half-width RADIUS, so the distance check below trims its corners
        // down to a sphere.
        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class, new AABB(center, center).inflate(RADIUS),
            e -> e != sp && e.isAlive());
        for (LivingEntity target : targets) {
            // Distance is measured from the caster's position, while the knockback direction is
            // measured from center, half a block higher.
            double dist = target.distanceTo(sp);
            if (dist > RADIUS) continue;
            // Damage falls off linearly from 150 at the centre to 50 at the edge
            float dmg = (float)(100.0 * (1.0 - dist / RADIUS) + 50.0);
            target.hurt(sp.damageSources().playerAttack(sp), dmg);
            target.setRemainingFireTicks(4 * 20);
            // A target exactly at center gives a zero vector here, so it gets no push.
            Vec3 dir = target.position().subtract(center).normalize();
            target.setDeltaMovement(target.getDeltaMovement().add(dir.scale(0.8)));
            // Flags the velocity change so it is sent to the client.
            target.hurtMarked = true;
        }

        // Drawn at the full radius, so the ring marks the edge of the hit area.
        spawnShockwaveRing(level, center, RADIUS);
        // Big explosion at centre
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 6, 1.5, 0.2, 1.5, 0.0);
        level.sendParticles(ParticleTypes.LAVA,      center.x, center.y, center.z, 25, 1.5, 0.5, 1.5, 0.1);
        level.sendParticles(ParticleTypes.FLAME,     center.x, center.y, center.z, 40, 2.5, 0.5, 2.5, 0.15);
        level.playSound(null, sp.blockPosition(), SoundEvents.FIRECHARGE_USE,  SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, sp.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2f, 0.7f);
        level.playSound(null, sp.blockPosition(), SoundEvents.LAVA_AMBIENT,    SoundSource.PLAYERS, 1.0f, 1.0f);
        instance.setCoolDown(CD_SHOCKWAVE, cdSlot);
    }

    private void spawnShockwaveRing(ServerLevel level, Vec3 center, double radius) {
        int points = 48;
        for (int i = 0; i < points; i++) {
            // The 48 points are spaced 7.5° apart. Every sixth point, eight in total, adds lava at
            // 60% of the radius, which is 9 blocks for a radius of 15.
            double angle = 2 * Math.PI * i / points;
            double px = center.x + radius * Math.cos(angle);
            double pz = center.z + radius * Math.sin(angle);
            level.sendParticles(ParticleTypes.FLAME,  px, center.y, pz, 1, 0.1, 0.1, 0.1, 0.0);
            if (i % 6 == 0)
                level.sendParticles(ParticleTypes.LAVA,   center.x + radius * 0.6 * Math.cos(angle),
                                                          center.y,
                                                          center.z + radius * 0.6 * Math.sin(angle),
                                                          2, 0.3, 0.1, 0.3, 0.0);
        }
    }

    // ── 🔥 Fire Blast (long-range line beam, 200 dmg) ─────────────────────────

    private void doFireBlast(ServerPlayer sp, ManasSkillInstance instance, int cdSlot) {
        Vec3 look   = sp.getLookAngle();
        Vec3 start  = sp.getEyePosition();
        final double RANGE  = 25.0;
        final double HIT_W  = 1.5;
        ServerLevel level   = sp.serverLevel();

        // Samples 25 points one block apart along the look direction. The 1.5-block half-width
        // boxes overlap, so one entity can be found at several consecutive steps.
        for (int step = 1; step <= (int) RANGE; step++) {
            Vec3 pt = start.add(look.scale(step));
            level.getEntitiesOfClass(LivingEntity.class, new AABB(pt, pt).inflate(HIT_W),
                e -> e != sp && e.isAlive())
                .forEach(e -> {
                    e.hurt(sp.damageSources().playerAttack(sp), 200f);
                    e.setRemainingFireTicks(8 * 20);   // 8 seconds
                });
            level.sendParticles(ParticleTypes.FLAME,       pt.x, pt.y, pt.z, 6, 0.12, 0.12, 0.12, 0.04);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, pt.x, pt.y, pt.z, 2, 0.08, 0.08, 0.08, 0.02);
            if (step % 5 == 0)
                level.sendParticles(ParticleTypes.LAVA, pt.x, pt.y, pt.z, 1, 0.1, 0.1, 0.1, 0.0);
        }

        // Recoil — push caster backward
        Vec3 recoil = look.scale(-1.8).add(0, 0.5, 0);
        // The caster's velocity is replaced rather than added to: 1.8 along the reverse look
        // direction plus 0.5 upward.
        sp.setDeltaMovement(recoil);
        sp.hurtMarked = true;

        level.playSound(null, sp.blockPosition(), SoundEvents.BLAZE_SHOOT,                     SoundSource.PLAYERS, 1.5f, 0.4f);
        level.playSound(null, sp.blockPosition(), SoundEvents.FIRECHARGE_USE,                  SoundSource.PLAYERS, 1.0f, 1.4f);
        instance.setCoolDown(CD_FIRE_BLAST, cdSlot);
    }

    // ── 🔨 Flame Hammer (frontal cone, 200 + 100 fire dmg) ───────────────────

    private void doFlameHammer(ServerPlayer sp, ManasSkillInstance instance, int cdSlot) {
        // The look direction is flattened to horizontal. Looking straight up or down leaves a zero
        // vector, every dot product becomes 0 (90°), and nothing falls inside the cone.
        Vec3 look    = sp.getLookAngle().multiply(1, 0, 1).normalize();
        Vec3 pos     = sp.position().add(0, 0.5, 0);
        final double RANGE      = 6.0;
        final double HALF_ANGLE = 30.0;   // degrees — 60° total cone
        ServerLevel level = sp.serverLevel();

        // The search box is one block larger than RANGE; the exact range is checked per entity
        // below.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
            new AABB(pos, pos).inflate(RANGE + 1), e -> e != sp && e.isAlive());
        for (LivingEntity e : targets) {
            if (e.distanceTo(sp) > RANGE) continue;
            // The vector to the target is three-dimensional, so a target well above or below the
            // caster also increases the angle.
            Vec3 toE   = e.position().subtract(pos).normalize();
            // The dot product is clamped so rounding cannot push acos outside its domain. A target
            // straight ahead gives 0°, and one 45° to the side is skipped.
            double deg = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, look.dot(toE)))));
            if (deg > HALF_ANGLE) continue;
            e.hurt(sp.damageSources().playerAttack(sp), 200f);
            // Reset invulnerability so the fire hit lands as well
            e.invulnerableTime = 0;
            e.hurtTime         = 0;
            e.hurt(sp.damageSources().inFire(), 100f);
            e.setRemainingFireTicks(6 * 20);
            // Adds a strong downward push rather than knockback.
            e.setDeltaMovement(e.getDeltaMovement().add(0, -2.5, 0));
            e.hurtMarked = true;
        }

        // Flame column burst at impact point
        Vec3 impactPt = pos.add(look.scale(RANGE * 0.7));
        // Flames rise in six bursts at 1 to 6 blocks along the flattened look direction.
        for (int i = 1; i <= 6; i++) {
            double frac = i / 6.0;
            Vec3 p = pos.add(look.scale(RANGE * frac));
            level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 2.0, p.z, 8, 0.5, 0.3, 0.5, 0.06);
            level.sendParticles(ParticleTypes.LAVA,  p.x, p.y,       p.z, 3, 0.3, 0.2, 0.3, 0.0);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, impactPt.x, impactPt.y, impactPt.z, 5, 0.5, 0.2, 0.5, 0.0);
        level.sendParticles(ParticleTypes.FLAME,     impactPt.x, impactPt.y, impactPt.z, 30, 1.2, 0.5, 1.2, 0.12);
        level.playSound(null, sp.blockPosition(), SoundEvents.ANVIL_LAND,      SoundSource.PLAYERS, 1.2f, 0.8f);
        level.playSound(null, sp.blockPosition(), SoundEvents.FIRECHARGE_USE,  SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, sp.blockPosition(), SoundEvents.BLAZE_SHOOT,     SoundSource.PLAYERS, 0.8f, 0.6f);
        instance.setCoolDown(CD_HAMMER, cdSlot);
    }

    // ── ⚔ Divine Forge GUI ─────────────────────────────────────────────────────

    private void openForgeGui(ServerPlayer sp) {
        // Builds the menu on the server side, so DivinForgeMenu loads the stored magicules from
        // this player's persistent data.
        sp.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new DivinForgeMenu(id, inv),
            Component.literal("Divine Forge")));
    }
}
