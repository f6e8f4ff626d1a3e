/*
 * These are event-bus handlers that give the four Majin races their passive drawbacks and perks;
 * they are instance methods, so an instance of this class is what gets registered. Every handler
 * returns early on the client. Race membership is decided by matching Feast.raceName against a
 * fixed set of names, and sunDebuffAmplifier switches on the same four strings. The server tick
 * handler keeps the player hungry, applies Feast boosts on every tick, and every 20 ticks runs
 * Feast decay and the sunlight debuff. A second handler scales holy and light damage taken before
 * it lands, and a third heals a Majin player by a share of the melee damage they deal.
 */
package com.daltario.tensura_minesura.race.majin;

import com.daltario.tensura_minesura.ability.skill.intrinsic.feast.Feast;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Per-player hooks for the Majin races: server-side tick effects and
 * damage interception.
 */
public class MajinRaceEvents {

    /**
     * These strings must equal what Feast.raceName yields for the Majin races, since that is the
     * only membership test used here.
     */
    private static final Set<String> MAJIN = Set.of(
            "JiangshiRace",
            "AoyinRace",
            "WendigoRace",
            "WechugeRace");

    private static boolean isMajin(LivingEntity entity) {
        return MAJIN.contains(Feast.raceName(entity));
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!isMajin(player)) return;

        // Example: with a refresh interval of 100 ticks, Hunger is re-applied only on ticks 0,
        // 100, 200 and so on, and only when it is missing or has fewer than 100 ticks left. The
        // final three false flags make it non-ambient, with no particles and no HUD icon.
        if (player.tickCount % MajinRacesConfig.HUNGER_REFRESH_INTERVAL_TICKS.get() == 0) {
            MobEffectInstance hunger = player.getEffect(MobEffects.HUNGER);
            if (hunger == null || hunger.getDuration() < 100) {
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER,
                        MajinRacesConfig.HUNGER_DURATION_TICKS.get(),
                        0, false, false, false));
            }
        }

        // This runs on every server tick, unlike the interval-gated blocks around it.
        Feast.applyBoosts(player);

        if (player.tickCount % 20 == 0) Feast.decay(player);

        // Sun-debuff — Weakness + Mining Fatigue + Slowness, scaled by tier. Only
        // applies under direct unobstructed sky during day, never underwater /
        // in rain. The effects have stock amplifiers (0=I, 1=II, …).
        if (player.tickCount % 20 == 0) {
            Integer amplifier = sunDebuffAmplifier(player);
            if (amplifier != null && isUnderDirectSunlight(player)) {
                // These effects are re-added every 20 ticks while the player stays in the sun, so
                // after the player leaves the sun they only last one more configured duration.
                int duration = MajinRacesConfig.SUN_DEBUFF_DURATION_TICKS.get();
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                        duration, amplifier, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,
                        duration, amplifier, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        duration, amplifier, false, false));
            }
        }
    }

    /** Per-tier MobEffect amplifier (0 = Effect I). Null = no debuff for this race. */
    private static Integer sunDebuffAmplifier(Player player) {
        return switch (Feast.raceName(player)) {
            // Lower tiers suffer more, and the amplifier falls by one with each evolution.
            case "JiangshiRace" -> 3;
            case "AoyinRace"    -> 2;
            case "WendigoRace"  -> 1;
            case "WechugeRace"  -> 0;
            default -> null;
        };
    }

    private static boolean isUnderDirectSunlight(Player player) {
        Level level = player.level();
        // Rain or water cancels the debuff even at noon, and canSeeSky at the feet position means
        // any block overhead blocks it.
        if (!level.isDay()) return false;
        if (player.isInWaterOrRain()) return false;
        return level.canSeeSky(player.blockPosition());
    }

    // --- Incoming damage hook ----------------------------------------------
    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        DamageSource src = event.getSource();

        // Holy-damage multiplier.
        if (isMajin(victim)
                && (src.is(TensuraDamageTypes.HOLY_DAMAGE)
                || src.is(TensuraDamageTypes.LIGHT_ELEMENTAL)
                || src.is(TensuraDamageTypes.WICKED_LIGHT_RAY))) {
            // LivingIncomingDamageEvent fires before armor and other reductions, so this scales
            // the raw amount. Example: a multiplier of 2.0 turns a 6-damage holy hit into 12
            // before armor applies.
            event.setAmount(event.getAmount()
                    * MajinRacesConfig.HOLY_DAMAGE_MULTIPLIER.get().floatValue());
        }
    }

    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        // Requiring the direct entity to also be the source entity limits lifesteal to the
        // player's own melee hits. Projectiles and indirect sources never heal the player.
        if (event.getEntity().level().isClientSide()) return;
        // Lifesteal (Majin acting as attacker). event.getSource().getDirectEntity()
        // returns the attacker for melee; for projectiles it returns the projectile —
        // only direct Player attacks are handled.
        if (event.getSource().getDirectEntity() instanceof Player attacker
                && attacker == event.getSource().getEntity()
                && isMajin(attacker)) {
            // getNewDamage is the amount left after all reductions. Example: a ratio of 0.25 on 8
            // damage dealt heals 2, and a ratio of zero or less heals nothing.
            double steal = Feast.lifestealRatio(attacker);
            if (steal > 0) {
                attacker.heal((float) (event.getNewDamage() * steal));
            }
        }
    }
}
