package com.daltario.tensura_minesura.skill.intrinsic.soullink;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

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
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side events for Soul Link: registers the accept/decline command, keeps a secured soul
 * teleported onto its host's body (no physics, viewing through the host's camera), pulls a loose
 * soul back when it strays beyond the leash radius, and cleans up links on death and logout.
 *
 * While linked, player-vs-player damage between the soul and its host is cancelled both ways;
 * damage without a player attacker still applies. A secured soul takes no damage at all, except
 * from the void or /kill.
 */
public class SoulLinkEvents {
    private static final ResourceLocation SKILL_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "soul_link");

    /**
     * Any exception from the skill lookup counts as not having the skill. The damage event then
     * skips spiritual-health absorption instead of failing.
     */
    private static boolean hasSoulLink(ServerPlayer player) {
        try {
            return SkillAPI.getSkillsFrom(player).getSkill(SKILL_ID).isPresent();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- /soullink accept|decline ----
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("soullink")
                .then(Commands.literal("accept").executes(ctx -> {
                    SoulLinkManager.accept(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("decline").executes(ctx -> {
                    SoulLinkManager.decline(ctx.getSource().getPlayerOrException());
                    return 1;
                })));
    }

    // ---- secured soul is invulnerable; linked partners cannot hurt each other ----
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (victim.level().isClientSide()) return;

        // Void damage always goes through.
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) return;

        // /kill always goes through.
        if (event.getSource().is(DamageTypes.GENERIC_KILL)) return;

        // A secured soul can never die: cancel the damage before it is applied.
        if (SoulLinkManager.isSecured(victim) && SoulLinkManager.getPartner(victim) != null) {
            // This needs a stored partner as well as the secured flag. A leftover secured flag on
            // an unlinked player grants no invulnerability.
            event.setAmount(0f);
            return;
        }

        // Player-vs-player hits never reach the victim while the two are linked, in either
        // direction: the attacker may be the victim's partner, or the victim the attacker's.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            UUID victimPartner = SoulLinkManager.getPartner(victim);
            UUID attackerPartner = SoulLinkManager.getPartner(attacker);
            // Only the soul stores a partner UUID, so each direction is found from whichever side
            // is the soul. Without the second test, the host could hit its own soul.
            if ((victimPartner != null && victimPartner.equals(attacker.getUUID()))
                    || (attackerPartner != null && attackerPartner.equals(victim.getUUID()))) {
                event.setAmount(0f);
                return;
            }
        }

        if (!hasSoulLink(victim)) return;

        float amount = event.getAmount();
        // Zero or negative amounts skip absorption, so spiritual health can never be raised by
        // this handler.
        if (amount <= 0f) return;

        // Soul Link bearers absorb damage with spiritual health first; only the remainder goes through.
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(victim);
            double shp = existence.getSpiritualHealth();
            // With SHP 10 and 4 damage, SHP drops to 6 and nothing goes through. With SHP 5 and 8
            // damage, SHP drops to 0 and 3 goes through.
            if (shp >= amount) {
                existence.setSpiritualHealth(shp - amount);
                event.setAmount(0f);
            } else {
                existence.setSpiritualHealth(0);
                event.setAmount(amount - (float) shp);
            }
            existence.markDirty();
        } catch (Exception ignored) {
        }
    }

    // ---- soul follows / is held on its host's body ----
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer soul)) return;
        // Hosts hold no partner key, so only souls get past this check.
        UUID partner = SoulLinkManager.getPartner(soul);
        if (partner == null) return;

        ServerPlayer host = SoulLinkManager.getHost(soul);
        if (host == null) {
            // Host is offline: the link breaks now instead of waiting for them to return.
            SoulLinkManager.breakLink(soul, false);
            return;
        }

        if (SoulLinkManager.isSecured(soul)) {
            if (!soul.noPhysics) soul.noPhysics = true; // free-flying body: no collision
            if (soul.level().dimension() != host.level().dimension()) {
                soul.teleportTo(host.serverLevel(), host.getX(), host.getY(), host.getZ(), host.getYRot(), host.getXRot());
            } else if (soul.distanceToSqr(host) > 4.0) {
                soul.teleportTo(host.getX(), host.getY(), host.getZ());
            }
            // This is re-applied every tick, so a camera reset elsewhere is undone on the next
            // tick.
            if (soul.getCamera() != host) soul.setCamera(host);
            // Repeated teleports would otherwise build up fall distance and hurt the soul on
            // leaving the body.
            soul.fallDistance = 0f;
        } else {
            if (soul.level().dimension() != host.level().dimension()) {
                soul.teleportTo(host.serverLevel(), host.getX(), host.getY(), host.getZ(), soul.getYRot(), soul.getXRot());
                soul.fallDistance = 0f;
            } else if (soul.distanceToSqr(host) > SoulLinkManager.LEASH_RADIUS_SQ) {
                soul.teleportTo(host.getX(), host.getY(), host.getZ());
                soul.fallDistance = 0f;
                soul.displayClientMessage(Component.translatable("tensura_minesura.message.soul_link.leash_pull"), true);
            }

            // draw a thin soul-fire tether soul → host when they are more than 2 blocks apart
            if (soul.tickCount % 10 == 0 && soul.level() instanceof ServerLevel level && soul.level().dimension() == host.level().dimension()) {
                Vec3 from = soul.position().add(0, soul.getBbHeight() * 0.6, 0);
                Vec3 to = host.position().add(0, host.getBbHeight() * 0.6, 0);
                double dist = from.distanceTo(to);
                if (dist > 2.0) {
                    // At 6 blocks, points = 5 and particles are placed at steps 1 to 4. Both
                    // endpoints are skipped, giving about 1.2-block spacing.
                    int points = (int) Math.ceil(dist / 1.2);
                    for (int i = 1; i < points; i++) {
                        Vec3 p = from.lerp(to, (double) i / points);
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
                    }
                }
            }
        }
    }

    // ---- death: the dead player's link breaks, secured souls leave the dead host ----
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer dead)) return;

        // the dying player's own soul-link is severed
        if (SoulLinkManager.getPartner(dead) != null) {
            SoulLinkManager.breakLink(dead, false);
        }

        // anyone whose soul was secured in this player leaves the dead body
        if (dead.getServer() == null) return;
        // Hosts store nothing about their souls, so souls secured in the dead player are found by
        // scanning online players.
        for (ServerPlayer other : dead.getServer().getPlayerList().getPlayers()) {
            UUID otherPartner = SoulLinkManager.getPartner(other);
            if (otherPartner != null && otherPartner.equals(dead.getUUID()) && SoulLinkManager.isSecured(other)) {
                SoulLinkManager.leaveBody(other, dead);
            }
        }
    }

    // ---- disconnect: a secured soul that logs out leaves its host's body ----
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer gone)) return;
        if (SoulLinkManager.getPartner(gone) != null && SoulLinkManager.isSecured(gone)) {
            // getHost is null if the host is already gone. leaveBody then removes no bonus and
            // does not teleport.
            SoulLinkManager.leaveBody(gone, SoulLinkManager.getHost(gone));
        }
    }
}
