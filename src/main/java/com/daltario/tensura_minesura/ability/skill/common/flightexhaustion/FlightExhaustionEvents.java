package com.daltario.tensura_minesura.ability.skill.common.flightexhaustion;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authoritative flight stamina bar, shared by several flight sources:
 *
 * <ul>
 *   <li><b>Creative/racial flight</b> &mdash; fills while {@code abilities.flying}, drains while grounded, and
 *       force-lands the player when the bar fills, locking out flight until it has regenerated.</li>
 *   <li><b>Elytra</b> &mdash; gliding counts against the bar; once the bar fills, the player is force-ejected
 *       from {@code isFallFlying()} so they fall.</li>
 *   <li><b>Air Flight (battlewill)</b> &mdash; while held, the player is gravity-free. When the bar fills, the
 *       ticking skill is removed from held skills and the player gravity is restored.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "tensura_minesura")
public final class FlightExhaustionEvents {

    private static final String PD_EXH = "FlightExhaustion";
    private static final String PD_LOCK = "FlightExhausted";
    private static final String PD_ACTIVE = "FlightExhActive";

    public static final float MAX = FlightExhaustionConfig.MAX;

    private FlightExhaustionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The bar is only updated on the server; the client learns its state from the payload.
        if (player.level().isClientSide() || player.getServer() == null) return;

        // The flight-time multiplier divides the fill rate. Example: a multiplier of 2 at the 30 s
        // default gives 60 s of flight.
        float fillPerTick = FlightExhaustionConfig.fillPerTick() / flightTimeMultiplier(player);
        float drainPerTick = FlightExhaustionConfig.drainPerTick() * regenMultiplier(player);
        float unlockAt = FlightExhaustionConfig.unlockValue();

        CompoundTag pd = player.getPersistentData();

        // Infinite flight: keep the bar empty and unlocked, syncing the HUD once when it gets cleared.
        if (hasInfiniteFlight(player)) {
            // Writes and sends only when something needs clearing, so a player with infinite
            // flight does not get a packet every tick.
            if (pd.getFloat(PD_EXH) != 0f || pd.getBoolean(PD_LOCK)) {
                pd.putFloat(PD_EXH, 0f);
                pd.putBoolean(PD_LOCK, false);
                if (player instanceof ServerPlayer sp) {
                    PacketDistributor.sendToPlayer(sp, new FlightExhaustionPayload(0f, false));
                    // Clearing the active flag stops the normal path from sending a redundant
                    // clearing packet later.
                    pd.putBoolean(PD_ACTIVE, false);
                }
            }
            return;
        }

        float exh = pd.getFloat(PD_EXH);
        boolean locked = pd.getBoolean(PD_LOCK);

        // Creative and spectator players are exempt from creative-flight and Air Flight exhaustion.
        boolean survival = !player.isCreative() && !player.isSpectator();
        final boolean selfFlying = FlightExhaustionConfig.AFFECT_CREATIVE.get() && survival
                && player.getAbilities().flying;
        final boolean elytraFlying = FlightExhaustionConfig.AFFECT_ELYTRA.get() && player.isFallFlying();
        final boolean airFlying = FlightExhaustionConfig.AFFECT_AIR_FLIGHT.get() && survival
                && TickingSkill.isTickingSkill(player, UtilityArts.AIR_FLIGHT.get());

        final boolean anyRawFlight = selfFlying || elytraFlying || airFlying;

        // Enforcement runs on every locked tick, so flight that is re-enabled by any other means
        // is stripped again on the next tick.
        if (locked) {
            // Strip flight ability — only the configured affected types are touched.
            if (FlightExhaustionConfig.AFFECT_CREATIVE.get() && player.getAbilities().flying) {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            if (FlightExhaustionConfig.AFFECT_ELYTRA.get() && player.isFallFlying()) {
                player.stopFallFlying();
            }
            if (FlightExhaustionConfig.AFFECT_AIR_FLIGHT.get()) {
                SkillAPI.getSkillsFrom(player).getHeldSkills()
                        .removeIf(ts -> ts.getSkill() == UtilityArts.AIR_FLIGHT.get());
                if (player.isNoGravity()) {
                    player.setNoGravity(false);
                    if (!player.onGround()) {
                        Vec3 dm = player.getDeltaMovement();
                        // Adds a downward push capped at -0.6 so an airborne player starts falling
                        // at once. hurtMarked makes the server send the new velocity to the
                        // client.
                        player.setDeltaMovement(dm.x, Math.max(dm.y - 0.12D, -0.6D), dm.z);
                        player.hurtMarked = true;
                    }
                }
            }
        }

        // After flight stops, wait a short grace window (100 ticks, ~5s) before the bar starts draining.
        long gameTime = player.level().getGameTime();

        // While locked the bar never fills; it can only drain.
        boolean anyFlight = !locked && anyRawFlight;
        if (anyFlight) {
            exh = Math.min(MAX, exh + fillPerTick);
            if (exh >= MAX) locked = true;
            // Stored on every flying tick, so the grace window counts from the last tick of
            // flight.
            pd.putLong("FlightExhLastFlyTime", gameTime);
        } else {
            // A missing key reads as 0, so a player who has never flown is already past the grace
            // window.
            boolean pastGrace = gameTime - pd.getLong("FlightExhLastFlyTime") >= 100L;
            if (pastGrace) {
                exh = Math.max(0f, exh - drainPerTick);
            }
            // An unlock percent of 100 releases the lock on the first non-flying tick; at 0 the
            // bar must drain completely.
            if (locked && exh <= unlockAt) locked = false;
        }

        pd.putFloat(PD_EXH, exh);
        pd.putBoolean(PD_LOCK, locked);

        boolean active = exh > 0f || locked;
        boolean wasActive = pd.getBoolean(PD_ACTIVE);
        // Sends every tick while active, plus one more tick after the bar becomes empty and
        // unlocked, so the HUD receives the cleared state.
        if (active || wasActive) {
            if (player instanceof ServerPlayer sp) {
                PacketDistributor.sendToPlayer(sp, new FlightExhaustionPayload(exh / MAX, locked));
                pd.putBoolean(PD_ACTIVE, active);
            }
        }
    }

    private static final String PD_RELIC_FLIGHT_TIME_MULT = "RelicFlightTimeMult";
    private static final String PD_RELIC_REGEN_MULT = "RelicFlightRegenMult";

    /**
     * Persistent marker for infinite flight: while set, the bar stays empty and the player is never locked out.
     */
    private static final String PD_RELIC_INFINITE_FLIGHT = "RelicInfiniteFlight";

    /**
     * Sets the flight-time multiplier: {@code 1f} for normal flight time, larger slows the gain rate (longer
     * flight). Values of zero or below fall back to {@code 1f}. Stored in persistent data.
     */
    public static void setFlightTimeMultiplier(Player player, float mult) {
        player.getPersistentData().putFloat(PD_RELIC_FLIGHT_TIME_MULT, mult);
    }

    /** Sets the regeneration multiplier: larger speeds recovery. Values of zero or below fall back to {@code 1f}. */
    public static void setRegenMultiplier(Player player, float mult) {
        player.getPersistentData().putFloat(PD_RELIC_REGEN_MULT, mult);
    }

    /**
     * Toggles the per-player flight-immunity marker. A zero multiplier cannot express infinite flight, because it is
     * indistinguishable from the unset default in persistent data.
     */
    public static void setInfiniteFlight(Player player, boolean infinite) {
        player.getPersistentData().putBoolean(PD_RELIC_INFINITE_FLIGHT, infinite);
    }

    private static boolean hasInfiniteFlight(Player player) {
        return player.getPersistentData().getBoolean(PD_RELIC_INFINITE_FLIGHT);
    }

    private static float flightTimeMultiplier(Player player) {
        float v = player.getPersistentData().getFloat(PD_RELIC_FLIGHT_TIME_MULT);
        // A missing key reads as 0, so unset means the normal rate of 1.
        return v <= 0f ? 1f : v;
    }

    private static float regenMultiplier(Player player) {
        float v = player.getPersistentData().getFloat(PD_RELIC_REGEN_MULT);
        return v <= 0f ? 1f : v;
    }

    /** True while the player is flight-locked out. */
    public static boolean isLocked(Player player) {
        return player.getPersistentData().getBoolean(PD_LOCK);
    }
}
