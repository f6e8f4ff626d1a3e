/*
 * Static event handlers that keep a player's trial against their shadow under fixed rules. Ticks
 * and deaths of server players in a trial are passed on to TrueNameTrial, logout aborts the trial,
 * and a login inside the trial dimension with no trial running sends the player back to spawn. The
 * shadow takes capped damage, deals hits that ignore barriers and dodging, and rejects hypnosis,
 * possession, forced taming and forced movement. Inside the trial dimension, block breaking, block
 * placing and skill griefing are all cancelled.
 */
package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.feature.trial.TrueNameTrial;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.effect.HypnosisEffect;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class TrueNameHandler {

    /**
     * Only server players that are in a trial advance it, so client-side player copies never run
     * trial logic.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (TrueNameTrial.isInTrial(player)) {
            TrueNameTrial.tick(player);
        }
    }

    /**
     * For example, at a max health of 400 and a fraction of 0.05, a 50-point hit becomes 20, so
     * the shadow needs many separate hits to fall.
     */
    public static void onShadowIncomingDamage(LivingIncomingDamageEvent event) {
        if (!TrueNameTrial.isTrialShadow(event.getEntity())) return;

        // Clamp (not cancel) every hit on the shadow to a fixed fraction of its max health.
        float cap = event.getEntity().getMaxHealth() * TrueNameTrial.MAX_HIT_FRACTION;
        // Hits at or below the cap pass through unchanged.
        if (event.getAmount() > cap) {
            event.setAmount(cap);
        }
    }

    /**
     * This listens to the same incoming-damage event from the victim's side: it acts only when the
     * target is a server player and the source's entity is a trial shadow.
     */
    public static void onShadowDealtDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        if (!TrueNameTrial.isTrialShadow(event.getSource().getEntity())) return;

        // The source is treated as a TensuraDamageSource so its bypass setters can be reached; the
        // damage amount itself is left as it is.
        TensuraDamageSource src = (TensuraDamageSource) event.getSource();
        // The shadow's blows pierce the player's barriers.
        src.tensura$setBarrierBypassLevel(1.0f);
        // ...and cannot be dodged.
        src.tensura$setDodgeBypass();
    }

    /**
     * Only hypnosis is vetoed, with DO_NOT_APPLY; every other effect keeps the event's default
     * result.
     */
    public static void onShadowEffect(MobEffectEvent.Applicable event) {
        if (!TrueNameTrial.isTrialShadow(event.getEntity())) return;
        if (event.getEffectInstance().getEffect().value() instanceof HypnosisEffect) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * Registers four listeners on the Tensura event hubs, where interruptFalse stops the action
     * and pass leaves the decision to other listeners. Each call adds another set of listeners, so
     * this belongs in one-time setup.
     */
    public static void registerControlGuards() {
        TensuraEntityEvents.POSSESSION_EVENT.register((target, user) ->
                TrueNameTrial.isTrialShadow(target) ? EventResult.interruptFalse() : EventResult.pass());
        TensuraEntityEvents.FORCE_TAME_EVENT.register((target, user, isForcedTamed) ->
                TrueNameTrial.isTrialShadow(target) ? EventResult.interruptFalse() : EventResult.pass());
        TensuraEntityEvents.FORCE_MOVEMENT_EVENT.register((target, user, skill, motion) ->
                TrueNameTrial.isTrialShadow(target) ? EventResult.interruptFalse() : EventResult.pass());
        // This check is based on the dimension rather than on the target, so griefing by any skill
        // anywhere in the trial dimension is refused, whoever casts it.
        TensuraSkillEvents.SKILL_GRIEF_PRE.register((skill, world, sourceEntity, x, y, z) ->
                world.dimension() == ModDimensions.TRUE_NAME_TRIAL
                        ? EventResult.interruptFalse() : EventResult.pass());
    }

    /**
     * The death event is not cancelled here; TrueNameTrial.onDeath decides what a death in the
     * trial means.
     */
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (TrueNameTrial.isInTrial(player)) {
            TrueNameTrial.onDeath(player);
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Abort is called on every logout without checking isInTrial, so it must cope with players
        // who have no trial running.
        TrueNameTrial.abort(player);
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A player logging in inside the trial dimension with no trial running is sent back to spawn.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().dimension() == ModDimensions.TRUE_NAME_TRIAL
                && !TrueNameTrial.isInTrial(player)) {
            TrueNameTrial.bootToSpawn(player);
        }
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The event's level is a LevelAccessor, and only real Level instances have a dimension to
        // test.
        if (!(event.getLevel() instanceof Level lvl)) return;
        if (lvl.dimension() == ModDimensions.TRUE_NAME_TRIAL) {
            event.setCanceled(true);
        }
    }

    /**
     * Placements by entities follow the same rule as breaking, so the trial arena cannot be
     * changed either way.
     */
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level lvl)) return;
        if (lvl.dimension() == ModDimensions.TRUE_NAME_TRIAL) {
            event.setCanceled(true);
        }
    }
}
