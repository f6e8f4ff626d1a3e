package com.daltario.tensura_minesura.ability.skill.unique.masterartisan;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side bookkeeping for Domain of Blades: keeps the active zone(s), and each tick
 *  1. re-applies {@link ModEffects#DOMAIN_OF_BLADES} to everyone inside,
 *  2. pulls entities found just outside back to the boundary (the "fence"),
 *  3. despawns the planted swords once it expires.
 */
public class DomainOfBladesManager {
    /** Duration of the marker effect, re-applied every tick while inside. */
    private static final int MARKER_EFFECT_TICKS = 40;
    /** Keep a touch inside the boundary so fenced entities don't sit exactly on it. */
    private static final double BOUNDARY_MARGIN = 0.5;

    /** Spacing (blocks) between concentric sword rings. */
    private static final double RING_SPACING = 4.0;

    /**
     * Static-only holder; all state lives in the shared active list.
     */
    private DomainOfBladesManager() {
    }

    /**
     * One cast zone: a sphere of radius around center, only in its own dimension. endGameTime is
     * compared against that dimension's game time.
     */
    private static final class ActiveDomain {
        final Vec3 center;
        final double radius;
        final ResourceKey<Level> dimension;
        long endGameTime;
        /**
         * Stored as UUIDs rather than entity references, so despawn looks each sword up again and
         * skips any that are gone.
         */
        final List<UUID> plantedSwords = new ArrayList<>();

        ActiveDomain(Vec3 center, double radius, ResourceKey<Level> dimension, long endGameTime) {
            this.center = center;
            this.radius = radius;
            this.dimension = dimension;
            this.endGameTime = endGameTime;
        }
    }

    /**
     * Shared by all casters; zones may overlap and each one is ticked on its own.
     */
    private static final List<ActiveDomain> active = new ArrayList<>();

    /** True when the entity stands inside any active domain in its dimension. */
    public static boolean isBlocked(LivingEntity entity) {
        if (active.isEmpty()) {
            return false;
        }
        ResourceKey<Level> dim = entity.level().dimension();
        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        for (ActiveDomain d : active) {
            if (d.dimension != dim) {
                continue;
            }
            // Squared distances avoid a square root. This is the same sphere test tick uses, with
            // vertical distance included.
            if (d.center.distanceToSqr(x, y, z) > d.radius * d.radius) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Activates a Domain of Blades centred on the caster. If the caster holds an item in his main
     * hand, {@code swordCount} copies of it are planted in concentric rings around the centre and
     * despawned when the domain ends.
     */
    public static void activate(ServerPlayer caster, double radius, int durationTicks, int swordCount) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        ItemStack weapon = caster.getMainHandItem();
        // The zone is registered before the weapon check, so an empty hand still gives a zone,
        // just without swords.
        ActiveDomain domain = new ActiveDomain(caster.position(), radius, level.dimension(),
                level.getGameTime() + durationTicks);
        active.add(domain);

        if (weapon.isEmpty() || swordCount <= 0) {
            return;
        }
        // Distribute `swordCount` across concentric rings (outer radius `radius`, ring spacing
        // RING_SPACING), weighting each ring by its radius so slot spacing stays roughly uniform.
        // Odd rings are offset by half a slot so slots on adjacent rings don't line up.
        int ringCount = Math.max(1, (int) Math.round(radius / RING_SPACING));
        double[] ringRadii = new double[ringCount];
        double totalRadius = 0;
        for (int ri = 0; ri < ringCount; ri++) {
            ringRadii[ri] = radius * (ri + 1) / ringCount;
            totalRadius += ringRadii[ri];
        }
        int placed = 0;
        for (int ri = 0; ri < ringCount; ri++) {
            boolean lastRing = ri == ringCount - 1;
            // Example: radius 10 gives round(2.5) = 3 rings at 3.33, 6.67 and 10 (total 20).
            // Twelve swords split 2 and 4, and the last ring takes the remaining 6. If earlier
            // rounding overshoots, the last ring's remainder can be zero or negative, and that
            // ring is skipped.
            int countThisRing = lastRing
                    ? swordCount - placed
                    : (int) Math.round(swordCount * (ringRadii[ri] / totalRadius));
            if (countThisRing <= 0) {
                continue;
            }
            double stagger = (ri % 2 == 0) ? 0.0 : Math.PI / countThisRing;
            for (int i = 0; i < countThisRing; i++) {
                double ang = stagger + (2.0 * Math.PI / countThisRing) * i;
                double x = domain.center.x + Math.cos(ang) * ringRadii[ri];
                double z = domain.center.z + Math.sin(ang) * ringRadii[ri];
                int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) x, (int) z);
                float yaw = caster.getRandom().nextFloat() * 360.0f;
                float pitch = 55.0f + caster.getRandom().nextFloat() * 25.0f;
                // Sword lifetime is 20 ticks longer than the zone's, so the expiry despawn
                // normally removes them before their own timer does.
                LivingWeaponEntity sword = LivingWeaponEntity.plant(
                        level, caster, weapon,
                        new Vec3(x, groundY, z),
                        yaw, pitch, durationTicks + 20);
                if (sword != null) {
                    domain.plantedSwords.add(sword.getUUID());
                }
                // Counts attempted slots, so a failed plant doesn't push extra swords onto the
                // last ring.
                placed++;
            }
        }
    }

    /** Updates all active domains; expected to run once per server tick. */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        if (active.isEmpty()) {
            return;
        }
        // Walks backwards so remove(i) doesn't skip the next zone.
        for (int i = active.size() - 1; i >= 0; i--) {
            ActiveDomain d = active.get(i);
            ServerLevel level = server.getLevel(d.dimension);
            // If the dimension isn't loaded, despawn finds no level and does nothing, but the zone
            // is still dropped.
            if (level == null || level.getGameTime() >= d.endGameTime) {
                despawn(server, d);
                active.remove(i);
                continue;
            }
            AABB innerBox = new AABB(
                    d.center.x - d.radius, d.center.y - d.radius, d.center.z - d.radius,
                    d.center.x + d.radius, d.center.y + d.radius, d.center.z + d.radius);

            // 1) Marker effect on everyone inside.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, innerBox,
                    le -> d.center.distanceToSqr(le.getX(), le.getY(), le.getZ()) <= d.radius * d.radius)) {
                // A fresh 40-tick instance each tick keeps the effect running while inside; it
                // lapses about 2 s after leaving or expiry. The three false flags are ambient,
                // particles and icon.
                e.addEffect(new MobEffectInstance(ModEffects.DOMAIN_OF_BLADES, MARKER_EFFECT_TICKS, 0,
                        false, false, false));
            }

            // 2) Fence anything an inflated query catches that is OUTSIDE the zone -- snap it to
            //    the boundary and kill the outward velocity.
            AABB outerBox = innerBox.inflate(8.0);
            // Only entities within 8 blocks of the inner box are caught; anything farther out
            // isn't fenced. The caster is fenced like everyone else.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, outerBox,
                    le -> d.center.distanceToSqr(le.getX(), le.getY(), le.getZ()) > d.radius * d.radius)) {
                Vec3 pos = e.position();
                Vec3 fromCenter = pos.subtract(d.center).normalize();
                // Landing 0.5 inside the radius means the entity passes next tick's inside filter
                // instead of being fenced again.
                Vec3 boundaryPos = d.center.add(fromCenter.scale(d.radius - BOUNDARY_MARGIN));
                // Players need a connection-level teleport so the move isn't rejected as "moved wrongly".
                if (e instanceof ServerPlayer sp) {
                    sp.connection.teleport(boundaryPos.x, boundaryPos.y, boundaryPos.z,
                            e.getYRot(), e.getXRot());
                } else {
                    e.moveTo(boundaryPos.x, boundaryPos.y, boundaryPos.z, e.getYRot(), e.getXRot());
                }
                Vec3 vel = e.getDeltaMovement();
                double outward = vel.dot(fromCenter);
                // Only the outward component is removed; tangential and inward motion remain, so
                // the entity can still move along or into the zone.
                if (outward > 0) {
                    e.setDeltaMovement(vel.subtract(fromCenter.scale(outward)));
                }
            }
        }
    }

    /** Despawns whatever is left of the domain's planted swords. */
    private static void despawn(net.minecraft.server.MinecraftServer server, ActiveDomain d) {
        ServerLevel level = server.getLevel(d.dimension);
        if (level == null) {
            return;
        }
        // Swords no longer present in the level are skipped.
        for (UUID id : d.plantedSwords) {
            if (level.getEntity(id) instanceof LivingWeaponEntity w) {
                w.discard();
            }
        }
    }
}
