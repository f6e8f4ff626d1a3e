/*
 * Server-side event hooks for Soul Link. It registers the /soullink accept and decline commands,
 * which call into SoulLinkManager, and it rewrites damage taken by players. Each tick it pulls a
 * linked player back to their partner and draws a particle line between them, and it drops the
 * link when a linked player dies. Every handler reads link state through SoulLinkManager's
 * persistent-data accessors, so no handler keeps mutable state of its own. The damage handler
 * applies three rules in order: hits between partners are zeroed, a host with a spirit-walking
 * partner passes the hit on, and holders of the skill pay from spiritual health before health.
 */
package com.daltario.tensura_minesura.ability.skill.intrinsic.soullink;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class SoulLinkEvents {

    /**
     * Only players whose skill storage contains this id get the SHP absorption at the end of
     * onIncomingDamage.
     */
    private static final ResourceLocation SKILL_ID = ResourceLocation.fromNamespaceAndPath(
            "tensura_minesura", "soul_link");

    private static boolean hasSoulLink(ServerPlayer player) {
        try {
            // Any exception from the skill lookup counts as not having the skill, so the damage
            // then falls through unchanged.
            return SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID).isPresent();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- /soullink accept|decline (target side) ----
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Both subcommands act on the player running them; getPlayerOrException throws for a
        // non-player source, so the manager never receives a null player.
        event.getDispatcher().register(Commands.literal("soullink")
                .then(Commands.literal("accept").executes(ctx -> {
                    SoulLinkManager.accept(ctx.getSource().getPlayerOrException());
                    // Success is reported whether or not an offer was pending, because the manager
                    // tells the player the outcome in chat.
                    return 1;
                }))
                .then(Commands.literal("decline").executes(ctx -> {
                    SoulLinkManager.decline(ctx.getSource().getPlayerOrException());
                    return 1;
                })));
    }

    // ---- damage handling: no harm between partners, spirit-walk redirection, SHP absorbs for Soul Link holders ----
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (victim.level().isClientSide()) return;
        // void damage passes through untouched
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) return;
        // /kill damage passes through untouched
        if (event.getSource().is(DamageTypes.GENERIC_KILL)) return;

        // don't let linked players hurt each other directly
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            UUID victimPartner = SoulLinkManager.getPartner(victim);
            UUID attackerPartner = SoulLinkManager.getPartner(attacker);
            // Both directions are checked because accept stores PD_PARTNER only on the linking
            // player, so either side of the hit may be the one holding the partner UUID.
            if ((victimPartner != null && victimPartner.equals(attacker.getUUID()))
                    || (attackerPartner != null && attackerPartner.equals(victim.getUUID()))) {
                // Returning here also skips the spirit-walk redirection and SHP absorption below.
                event.setAmount(0f);
                return;
            }
        }

        float amount = event.getAmount();
        // This also stops the handler when an earlier handler has already zeroed the hit.
        if (amount <= 0f) return;

        // if the victim is the host of a spirit-walking soul, route the whole hit to the soul instead
        if (victim.getServer() != null) {
            // A host keeps no record of its soul, so the soul is found by scanning every online
            // player for one whose partner is the victim. The first spirit-walking match takes the
            // hit.
            for (ServerPlayer soul : victim.getServer().getPlayerList().getPlayers()) {
                if (soul == victim) continue;
                UUID partner = SoulLinkManager.getPartner(soul);
                if (partner != null && partner.equals(victim.getUUID())
                        && SoulLinkManager.isSpiritWalking(soul)) {
                    event.setAmount(0f);
                    // The nested hurt call runs this handler again with the soul as victim, so the
                    // soul's own SHP absorption can apply to the redirected hit.
                    soul.hurt(event.getSource(), amount);
                    return;
                }
            }
        }

        if (!hasSoulLink(victim)) return;
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(victim);
            double shp = existence.getSpiritualHealth();
            // SHP soaks up the hit first. With SHP 10 and a hit of 4, SHP drops to 6 and no damage
            // gets through. With SHP 3 and a hit of 5, SHP drops to 0 and 2 damage remains.
            if (shp >= amount) {
                existence.setSpiritualHealth(shp - amount);
                event.setAmount(0f);
            } else {
                existence.setSpiritualHealth(0d);
                event.setAmount(amount - (float) shp);
            }
            existence.markDirty();
        } catch (Exception ignored) {
        }
    }

    // ---- tether: teleport the soul body back when it strays too far from the host ----
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // This runs for every player, but only players holding PD_PARTNER (the soul side) go past
        // the next check.
        if (!(event.getEntity() instanceof ServerPlayer soul)) return;
        UUID partner = SoulLinkManager.getPartner(soul);
        if (partner == null) return;
        ServerPlayer host = SoulLinkManager.getHost(soul);
        // getHost returns null when the host is offline, so a soul loses its link on the first
        // tick without its host, with no SHP cost.
        if (host == null) {
            // host is gone -> drop the link quietly
            SoulLinkManager.breakLink(soul, false);
            return;
        }
        if (soul.level().dimension() != host.level().dimension()) {
            // A cross-dimension move needs the level-taking overload. Resetting fallDistance stops
            // fall damage from building up over the jump.
            soul.teleportTo(host.serverLevel(), host.getX(), host.getY(), host.getZ(),
                    soul.getYRot(), soul.getXRot());
            soul.fallDistance = 0f;
        } else if (soul.distanceToSqr(host) > SoulLinkManager.LEASH_RADIUS_SQ) {
            soul.teleportTo(host.getX(), host.getY(), host.getZ());
            soul.fallDistance = 0f;
            soul.displayClientMessage(
                    Component.translatable("tensura_minesura.message.soul_link.leash_pull"), true);
        }

        // keep the umbilical cord visible (server -> tracking clients), throttled
        if (soul.tickCount % 10 != 0) return;
        if (!(soul.level() instanceof ServerLevel level)) return;
        if (soul.level().dimension() != host.level().dimension()) return;
        // Both ends of the line sit at 60% of each body's height.
        Vec3 from = soul.position().add(0d, soul.getBbHeight() * 0.6d, 0d);
        Vec3 to = host.position().add(0d, host.getBbHeight() * 0.6d, 0d);
        double dist = from.distanceTo(to);
        if (dist <= 2d) return;
        // One particle is placed per 1.2 blocks, and both ends are skipped. For a distance of 6,
        // points is ceil(5.0) = 5, so four particles are drawn at 1/5 through 4/5 of the way.
        int points = (int) Math.ceil(dist / 1.2d);
        for (int i = 1; i < points; i++) {
            Vec3 p = from.lerp(to, (double) i / points);
            // sendParticles on a ServerLevel sends the particles to the clients near that spot.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z,
                    1, 0.02d, 0.02d, 0.02d, 0d);
        }
    }

    // ---- a linked soul dying breaks the link without cost ----
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer dead)) return;
        // Only the soul side holds PD_PARTNER, so only a dying soul breaks the link here. The
        // false flag skips the SHP cost and the "not linked" message.
        if (SoulLinkManager.getPartner(dead) != null)
            SoulLinkManager.breakLink(dead, false);
    }
}
