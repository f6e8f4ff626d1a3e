package com.daltario.tensura_minesura.ability.skill.intrinsic.cursed;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side event handler for the Cursed Race.
 * Also handles "The Blessed One" race passives:
 *   - Blessed attackers convert non-Holy damage into double Holy Damage.
 *   - Blessed Halo: particle ring above the head, strikes nearby enemies every second.
 *   - Blessed Domain (600 ticks, 15-block sphere): keeps entities inside, applies Glowing,
 *     doubles Holy Damage and halves other damage taken inside it.
 */
public class CursedRaceEvents {

    // ── Blessed race ─────────────────────────────────────────────────────────
    private static final ResourceLocation BLESSED_RACE_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "blessed_race");

    // ── 1) Incoming / Outgoing Damage Modifiers ──────────────────────────────

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim  = event.getEntity();
        Entity attacker      = event.getSource().getEntity();
        // Captured before A and B run, so branch C's Holy amount ignores those modifiers.
        float originalAmount = event.getAmount();

        // A) If victim owns Cursed Circle 1 → +100% damage received
        if (CurseState.has(victim, 1)) {
            // A and B multiply together. An entity in circle 1 hitting another pays ×2 then ×0.5,
            // which nets the original amount.
            event.setAmount(event.getAmount() * 2f);
        }

        // B) If attacker owns Cursed Circle 1 → −50% outgoing damage
        if (attacker instanceof LivingEntity livingAtt && CurseState.has(livingAtt, 1)) {
            event.setAmount(event.getAmount() * 0.5f);
        }

        // C) Blessed race attacker: cancels non-Holy damage and re-applies
        //    twice the original amount as Holy Damage.
        if (attacker instanceof LivingEntity blessedAtt
                && isRace(blessedAtt, BLESSED_RACE_ID)
                && victim.level() instanceof ServerLevel
                && !event.getSource().typeHolder().is(TensuraDamageTypes.HOLY_DAMAGE)) {
            // Example: a 10-damage hit becomes 20 Holy. If the re-applied hit reaches this handler
            // again, its Holy type keeps C from firing a second time.
            float holyAmt = originalAmount * 2f;
            event.setCanceled(true);
            victim.hurt(TensuraDamageTypes.getEntityDamageSource(
                    victim.level(), TensuraDamageTypes.HOLY_DAMAGE, blessedAtt), holyAmt);
            // The cancelled event needs no domain scaling.
            return;
        }

        // D) Victim is inside any Blessed Domain:
        //    - Holy damage: ×2
        //    - Non-Holy damage: ×0.5
        if (isInsideAnyBlessedDomain(victim)) {
            // A 30 Holy halo strike becomes 60 inside a domain. A 10 non-Holy hit becomes 5.
            if (event.getSource().typeHolder().is(TensuraDamageTypes.HOLY_DAMAGE)) {
                event.setAmount(event.getAmount() * 2f);
            } else {
                event.setAmount(event.getAmount() * 0.5f);
            }
        }
    }

    // ── 1b) Block small heals for Circle-1 players ───────────────────────────

    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        if (!CurseState.has(player, 1)) return;

        // Heals of at most 1 HP (natural trickle) are blocked
        boolean isNaturalTrickle = event.getAmount() <= 1f;

        // ...unless the Regeneration effect is active
        boolean hasRegenEffect = player.hasEffect(MobEffects.REGENERATION);

        // Regeneration heals 1 HP per pulse, so without this exemption it would be blocked too.
        if (isNaturalTrickle && !hasRegenEffect) {
            event.setCanceled(true);
        }
    }

    // ── 2) Energy cap ────────────────────────────────────────────────────────

    public static void shackleTo666(ServerPlayer sp) {
        // 1) Set the maximum magicule and aura to 666
        EnergyHelper.setMaxMagicule(sp, 666d);
        EnergyHelper.setMaxAura(sp, 666d);

        // 2) Put current pools at the cap
        IExistence ep = TensuraStorages.getExistenceFrom(sp);
        // With no existence storage, the caps are still set but the current pools are left
        // unchanged.
        if (ep == null) return;

        // Both pools are filled to the new cap, not just clamped to it.
        ep.setMagicule(666d);
        ep.setAura(666d);
        ep.markDirty();
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The ServerLevel is also needed for sending particles.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        // Only tick Blessed players
        if (!isRace(player, BLESSED_RACE_ID)) return;

        // A player who is no longer Blessed keeps any stored halo or domain flags, but they are
        // not processed here.
        CompoundTag pd = player.getPersistentData();

        // ── Blessed Halo: ring of END_ROD particles above head ───────────────
        if (pd.getBoolean(BlessedOneSkill.PD_HALO)) {
            renderHeadHalo(player, serverLevel);
            // Holy strike on nearby enemies every second
            if (player.tickCount % 20 == 0) {
                // Once per second at 20 ticks per second, timed by this player's own tick counter.
                // The ring itself is drawn every tick.
                strikeEnemies(player, serverLevel);
            }
        }

        // ── Blessed Domain passive (600 ticks, 15-block sphere) ──────────
        //   • Pull entities that left the sphere back to just inside the boundary
        //   • Apply Glowing (2 s) every 20 ticks so enemies are easy to track
        if (pd.getBoolean(BlessedOneSkill.PD_DOMAIN)) {
            long endTime = pd.getLong(BlessedOneSkill.PD_DOMAIN_END);
            long now     = serverLevel.getGameTime();
            // Expiry is checked only here. Until then, isInsideAnyBlessedDomain treats the flag as
            // live.
            if (now >= endTime) {
                pd.putBoolean(BlessedOneSkill.PD_DOMAIN, false);
                pd.remove(BlessedOneSkill.PD_DOMAIN_END);
                pd.remove(BlessedOneSkill.PD_DOMAIN_X);
                pd.remove(BlessedOneSkill.PD_DOMAIN_Y);
                pd.remove(BlessedOneSkill.PD_DOMAIN_Z);
                player.sendSystemMessage(Component.literal("§7The Blessed Domain has faded."));
            } else {
                double cx = pd.getDouble(BlessedOneSkill.PD_DOMAIN_X);
                double cy = pd.getDouble(BlessedOneSkill.PD_DOMAIN_Y);
                double cz = pd.getDouble(BlessedOneSkill.PD_DOMAIN_Z);
                Vec3 center = new Vec3(cx, cy, cz);

                // Glowing + boundary particles every 20 ticks
                if (player.tickCount % 20 == 0) {
                    // The AABB is a cube, and the predicate trims it to the 15-block sphere. The
                    // owner is not excluded, so the owner glows too.
                    List<LivingEntity> inside = serverLevel.getEntitiesOfClass(
                            LivingEntity.class,
                            new AABB(cx - 15, cy - 15, cz - 15, cx + 15, cy + 15, cz + 15),
                            e -> e.position().distanceTo(center) <= 15.0);
                    for (LivingEntity e : inside) {
                        // 40 ticks (2 s) refreshed every 20 ticks, so Glowing never lapses while
                        // an entity stays inside.
                        e.addEffect(new MobEffectInstance(
                                MobEffects.GLOWING, 40, 0, false, false));
                    }
                    spawnDomainParticles(serverLevel, cx, cy, cz, 15d, now);
                }

                // Push escaped entities back to the boundary every 3 ticks (no knockback)
                if (player.tickCount % 3 == 0) {
                    // Entities more than 20 blocks from the centre along any axis fall outside
                    // this cube and are never pulled back.
                    double scanR = 20d;
                    List<LivingEntity> escaped = serverLevel.getEntitiesOfClass(
                            LivingEntity.class,
                            new AABB(cx - scanR, cy - scanR, cz - scanR,
                                     cx + scanR, cy + scanR, cz + scanR),
                            e -> e != player && e.position().distanceTo(center) > 15.0);
                    for (LivingEntity e : escaped) {
                        // Distance is over 15 here, so the vector is never zero-length before
                        // normalising.
                        Vec3 fromCenter = e.position().subtract(center).normalize();
                        // 14.5 puts the entity half a block inside the boundary, so the next check
                        // (> 15) does not catch it at once. Example: an entity 18 blocks east
                        // lands 14.5 blocks east.
                        Vec3 boundaryPos = center.add(fromCenter.scale(14.5));
                        if (e instanceof ServerPlayer sp) {
                            // Server players are teleported through their connection, which also
                            // sends the new position to the client.
                            sp.connection.teleport(boundaryPos.x, boundaryPos.y, boundaryPos.z,
                                    sp.getYRot(), sp.getXRot());
                        } else {
                            e.moveTo(boundaryPos.x, boundaryPos.y, boundaryPos.z,
                                    e.getYRot(), e.getXRot());
                        }
                        // Strip outward velocity without applying knockback
                        Vec3 vel = e.getDeltaMovement();
                        // Only the outward component is removed, and inward motion is kept.
                        // Example: velocity (0.6, 0, 0.2) with outward direction (1, 0, 0) gives
                        // outVel 0.6 and leaves (0, 0, 0.2).
                        double outVel = vel.dot(fromCenter);
                        if (outVel > 0) {
                            e.setDeltaMovement(vel.subtract(fromCenter.scale(outVel)));
                        }
                    }
                }
            }
        }

    }

    // ── Race check helper ─────────────────────────────────────────────────────

    private static boolean isRace(LivingEntity entity, ResourceLocation raceId) {
        try {
            // Any exception, or no race instance, counts as not that race.
            return RaceAPI.getRaceFrom(entity).getRace()
                    .map(inst -> raceId.equals(inst.getRace().getRegistryName()))
                    .orElse(false);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns true if the victim is inside any active Blessed Domain.
     * Scans blessed-race players in the victim's level with an active domain flag.
     */
    private static boolean isInsideAnyBlessedDomain(LivingEntity victim) {
        if (!(victim.level() instanceof ServerLevel serverLevel)) return false;
        // Only domains owned by players in the victim's level count, using the same 15-block
        // radius as the tick.
        for (Player p : serverLevel.players()) {
            if (!isRace(p, BLESSED_RACE_ID) || !p.getPersistentData().getBoolean(BlessedOneSkill.PD_DOMAIN)) continue;
            CompoundTag pd = p.getPersistentData();
            Vec3 center = new Vec3(
                    pd.getDouble(BlessedOneSkill.PD_DOMAIN_X),
                    pd.getDouble(BlessedOneSkill.PD_DOMAIN_Y),
                    pd.getDouble(BlessedOneSkill.PD_DOMAIN_Z));
            if (victim.position().distanceTo(center) <= 15.0) return true;
        }
        return false;
    }

    // Number of nearby enemies struck per halo strike (once per second)
    private static final int HALO_MAX_RAYS = 5;

    // ── Halo per-second enemy strike ──────────────────────────────────────────

    /**
     * Finds up to {@link #HALO_MAX_RAYS} nearest living non-player, non-ally entities within 20 blocks
     * and strikes each with Holy Damage + beam particles.
     */
    private static void strikeEnemies(Player player, ServerLevel serverLevel) {
        Vec3 pos = player.position();
        // Players are never struck. The box reaches 20 blocks per axis, so targets near its
        // corners can be farther than 20 blocks away.
        List<LivingEntity> enemies = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(20),
                e -> e != player
                        && !(e instanceof Player)
                        && !e.isAlliedTo(player));
        if (enemies.isEmpty()) return;
        // Squared distance gives the same order as distance without computing square roots.
        enemies.sort((a, b) -> Double.compare(
                a.position().distanceToSqr(pos),
                b.position().distanceToSqr(pos)));
        int count = Math.min(HALO_MAX_RAYS, enemies.size());
        for (int i = 0; i < count; i++) {
            strikeOne(enemies.get(i), player, serverLevel);
        }
    }

    /** Holy Damage (30) + vertical beam particles above the target. */
    private static void strikeOne(LivingEntity target, Player player, ServerLevel serverLevel) {
        // 30 Holy damage, or 60 if the target stands in a domain. Because it is already Holy,
        // branch C leaves it unconverted.
        target.hurt(TensuraDamageTypes.getEntityDamageSource(
                serverLevel, TensuraDamageTypes.HOLY_DAMAGE, player), 30f);
        // Vertical beam — END_ROD particles
        double tx = target.getX(), ty = target.getY() + target.getBbHeight() * 0.5, tz = target.getZ();
        // The beam runs from 1 to 14 blocks above the target's feet. ty only places the hit and
        // flash bursts.
        for (int h = 1; h <= 14; h++) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    tx, target.getY() + h, tz,
                    2, 0.12, 0.12, 0.12, 0.01);
        }
        serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT, tx, ty, tz, 25, 0.4, 0.3, 0.4, 0.12);
        serverLevel.sendParticles(ParticleTypes.FLASH,         tx, ty, tz, 2,  0.1, 0.1, 0.1, 0.0);
    }

    // ── Blessed Halo head ring particles ─────────────────────────────────────

    private static void renderHeadHalo(Player player, ServerLevel serverLevel) {
        double haloR  = 0.45;
        double hy     = player.getY() + player.getBbHeight() + 0.35;
        // 0.20 rad per game tick, so a full turn takes about 31 ticks. The ten points sit 36°
        // apart.
        double rot    = (serverLevel.getGameTime() * 0.20) % (Math.PI * 2);
        int    points = 10;
        for (int i = 0; i < points; i++) {
            double a = rot + Math.PI * 2 * i / points;
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    player.getX() + haloR * Math.cos(a), hy,
                    player.getZ() + haloR * Math.sin(a),
                    1, 0, 0, 0, 0);
        }
    }

    // ── Domain boundary particles (upper hemisphere wireframe) ───────────────

    private static void spawnDomainParticles(ServerLevel serverLevel,
            double cx, double cy, double cz, double r, long gameTime) {
        // Static latitude rings — fewer points on the smaller rings near the top
        // Each ring has r*cos(lat) radius
        spawnLatitudeRing(serverLevel, cx, cy, cz, r,  0.0,                  28); // equator
        // Point counts shrink with ring radius. The equator's 28 points on a 15-block ring sit
        // about 3.4 blocks apart.
        spawnLatitudeRing(serverLevel, cx, cy, cz, r,  Math.PI / 12,         26); // 15°
        spawnLatitudeRing(serverLevel, cx, cy, cz, r,  Math.PI / 6,          22); // 30°
        spawnLatitudeRing(serverLevel, cx, cy, cz, r,  Math.PI / 4,          18); // 45°
        spawnLatitudeRing(serverLevel, cx, cy, cz, r,  Math.PI / 3,          12); // 60°
        spawnLatitudeRing(serverLevel, cx, cy, cz, r,  5 * Math.PI / 12,     8);  // 75°

        // 4 rotating meridian arcs — spinning longitude lines sweep the domain
        double sweep = (gameTime * 0.045) % (2 * Math.PI);
        // The sweep moves 0.045 rad per tick, but arcs are drawn every 20 ticks, so they jump 0.9
        // rad (about 52°) between draws. A full turn takes about 140 ticks.
        spawnMeridianArc(serverLevel, cx, cy, cz, r, sweep);
        spawnMeridianArc(serverLevel, cx, cy, cz, r, sweep + Math.PI / 2);
        spawnMeridianArc(serverLevel, cx, cy, cz, r, sweep + Math.PI);
        spawnMeridianArc(serverLevel, cx, cy, cz, r, sweep + 3 * Math.PI / 2);

        // Top pole marker
        serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT,
                cx, cy + r, cz, 2, 0.3, 0.3, 0.3, 0.02);
    }

    /** Static ring at a specific latitude. Points evenly spaced along the ring. */
    private static void spawnLatitudeRing(ServerLevel serverLevel,
            double cx, double cy, double cz, double r, double lat, int points) {
        // Example: r = 15 at 75° gives a 3.9-block ring 14.5 blocks up.
        double ringR = r * Math.cos(lat);
        double y     = r * Math.sin(lat);
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            // Rings and arcs are drawn one block above the stored centre, which is the owner's
            // feet.
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    cx + ringR * Math.cos(a),
                    cy + y + 1.0,
                    cz + ringR * Math.sin(a),
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * Single longitude arc from the equator (lat=0°) to the top pole (lat=+90°).
     * {@code azimuth} rotates it around the Y-axis so 4 copies sweep the upper hemisphere.
     */
    private static void spawnMeridianArc(ServerLevel serverLevel,
            double cx, double cy, double cz, double r, double azimuth) {
        // i runs from 0 to 12 inclusive: 13 points spaced 7.5° apart, covering both the equator
        // and the pole.
        int    steps = 12;
        double dirX  = Math.cos(azimuth);
        double dirZ  = Math.sin(azimuth);
        for (int i = 0; i <= steps; i++) {
            double lat  = (Math.PI / 2) * i / steps; // 0 (equator) → π/2 (top)
            double ringR = r * Math.cos(lat);
            double y     = r * Math.sin(lat);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    cx + ringR * dirX,
                    cy + y + 1.0,
                    cz + ringR * dirZ,
                    1, 0, 0, 0, 0);
        }
    }
}
