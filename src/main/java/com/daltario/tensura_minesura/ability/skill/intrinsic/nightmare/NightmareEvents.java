package com.daltario.tensura_minesura.ability.skill.intrinsic.nightmare;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Applies the stored Aspect + Flaw as mechanics:
 *
 *  1. Passive tick — Aspect grants a small aura (buffs), Flaw a disadvantage, while awakened.
 *  2. Hits landed by a Nightmare reset the Bloodlust clock; Gluttony heals on them.
 *  3. Flaw damage modifiers (Glass Soul takes extra magic damage).
 */
public class NightmareEvents {

    private static final ResourceLocation FRAIL_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "nightmare_frail");
    /**
     * Game time of the last hit landed. A player who has never hit reads 0, so the gap equals the
     * whole world age.
     */
    private static final String PD_LAST_BLOOD = "NightmareLastBlood";

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        if (p.level().isClientSide()) return;
        // Runs every tick so losing the race strips the max-health modifier at once.
        if (!NightmareData.isAwakened(p)) {
            setFrail(p, false); // no longer a Nightmare -> clear the Frail malus
            return;
        }
        // First tick as a Nightmare assigns the identity. Later ticks are no-ops.
        NightmareData.rollIfAbsent(p);
        int rank = NightmareData.rank(p);
        NightmareAspect aspect = NightmareData.getAspect(p);
        NightmareFlaw flaw = NightmareData.getFlaw(p);

        // Frail (Flaw) = a sustained proportional max-health malus.
        setFrail(p, flaw == NightmareFlaw.FRAIL);

        if (flaw == NightmareFlaw.INSATIABLE) {
            p.causeFoodExhaustion(0.05f); // gradual hunger drain
        }
        // Cleared every tick rather than once a second, so powder snow never builds up freezing.
        if (aspect == NightmareAspect.FROST && p.getTicksFrozen() > 0) {
            p.setTicksFrozen(0); // Frost Nightmares never freeze
        }

        if (p.tickCount % 20 != 0) return; // effects every 20 ticks (1s)

        // Aspect AURA (always-on buffs). Durations span a few refresh cycles so they don't flicker.
        if (aspect == NightmareAspect.SHADOW) {
            // 220 ticks outlasts the 20-tick refresh and stays above the 200 ticks where night
            // vision starts to flicker.
            p.addEffect(hidden(MobEffects.NIGHT_VISION, 220, 0));
            int light = p.level().getMaxLocalRawBrightness(p.blockPosition());
            // 30 ticks means the speed lapses about 10 ticks after leaving light 7 or below.
            if (light <= 7) p.addEffect(hidden(MobEffects.MOVEMENT_SPEED, 30, 0)); // Shadow Step in dark
        } else if (aspect == NightmareAspect.FLAME) {
            p.addEffect(hidden(MobEffects.FIRE_RESISTANCE, 220, 0));
        } else if (aspect == NightmareAspect.STEEL) {
            p.addEffect(hidden(MobEffects.DAMAGE_RESISTANCE, 40, 0)); // passive defense
        } else if (aspect == NightmareAspect.FEAR) {
            // passive fear aura: weaken nearby non-player enemies
            for (LivingEntity e : nearbyEnemies(p, 8.0)) {
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, true));
            }
        }

        // FLAW disadvantages. Brief durations so the refresh keeps them present while conditions hold.
        if (flaw == NightmareFlaw.SUN_CURSED && isInSunlight(p)) {
            p.addEffect(hidden(MobEffects.WEAKNESS, 40, 1));
            p.addEffect(hidden(MobEffects.DIG_SLOWDOWN, 40, 1));
        }
        if (flaw == NightmareFlaw.COLD_BLOOD) {
            // cold-biome check
            if (p.level().getBiome(p.blockPosition()).value().coldEnoughToSnow(p.blockPosition())) {
                p.addEffect(hidden(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            }
        }
        if (flaw == NightmareFlaw.BLOODLUST) {
            long since = p.level().getGameTime() - p.getPersistentData().getLong(PD_LAST_BLOOD);
            // Amplifier is 1 + min(2, rank). Rank 1 gives amplifier 2 (Weakness III), rank 2 and
            // up give 3 (Weakness IV).
            if (since > 800) p.addEffect(hidden(MobEffects.WEAKNESS, 40, 1 + Math.min(2, rank))); // ~40s without a hit
        }
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attackerE = event.getSource().getEntity();

        // any hit the Nightmare lands resets the Bloodlust clock.
        if (attackerE instanceof Player attacker && NightmareData.isAwakened(attacker)) {
            attacker.getPersistentData().putLong(PD_LAST_BLOOD, attacker.level().getGameTime());
        }
        // Glass Soul (Flaw): the cursed Nightmare takes extra magic damage.
        if (victim instanceof Player vp && NightmareData.isAwakened(vp)
                && NightmareData.getFlaw(vp) == NightmareFlaw.GLASS_SOUL
                && (event.getSource().is(DamageTypes.MAGIC) || event.getSource().is(DamageTypes.INDIRECT_MAGIC))) {
            // For example, 8 magic damage becomes 10.
            event.setAmount(event.getAmount() * 1.25f);
        }
    }

    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        // Uses the post-reduction amount, so only damage actually dealt feeds the heal.
        if (event.getSource().getEntity() instanceof Player attacker && NightmareData.isAwakened(attacker)
                && NightmareData.getAspect(attacker) == NightmareAspect.GLUTTONY) {
            // For example, a hit dealing 6 heals 0.6.
            attacker.heal(event.getNewDamage() * 0.10f); // feast: heal on landed hits
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    /** A hidden (no particles, no icon) refresh effect — timed so it persists while conditions hold. */
    private static MobEffectInstance hidden(Holder<MobEffect> e, int dur, int amp) {
        // ambient=false, visible=false, showIcon=false: no particles and no HUD icon.
        return new MobEffectInstance(e, dur, amp, false, false, false);
    }

    private static List<LivingEntity> nearbyEnemies(Player p, double r) {
        return p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(r),
                e -> e != p && e.isAlive() && !e.isAlliedTo(p) && !(e instanceof Player));
    }

    private static boolean isInSunlight(Player p) {
        // Checks the block above the feet, at head height. Dimensions without skylight never count
        // as sunlit.
        return p.level().isDay() && !p.level().isRaining() && p.level().canSeeSky(p.blockPosition().above())
                && p.level().dimensionType().hasSkyLight();
    }

    /** adds the Frail max-health multiplier when frail, removes it otherwise. */
    private static void setFrail(Player p, boolean frail) {
        AttributeInstance inst = p.getAttribute(Attributes.MAX_HEALTH);
        if (inst == null) return;
        // Guard against stacking. A permanent modifier persists with the attribute, so it must not
        // be re-added each tick.
        boolean has = inst.getModifier(FRAIL_ID) != null;
        if (frail && !has) {
            // ADD_MULTIPLIED_TOTAL: a proportional drop that scales with the current max health.
            inst.addPermanentModifier(new AttributeModifier(FRAIL_ID, -0.20,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Current health is not lowered by the modifier itself, so it is clamped here.
            // Removing the modifier does not restore lost health.
            if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth()); // clamp down
        } else if (!frail && has) {
            // Health is not raised back when the modifier is removed.
            inst.removeModifier(FRAIL_ID);
        }
    }
}
