package com.daltario.tensura_minesura.feature.relic;

import com.daltario.tensura_minesura.registry.effect.ModEffects;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Event handlers for the Legendary relic effects. Each handler is gated on
 * `UtilityRelicState.getTier(entity, "X") < 0`, i.e. it only runs while the
 * entity has that effect active.
 */
public class LegendaryRelicEvents {

    /** How long Purple Flame lasts once applied (200 ticks = 10 seconds). */
    private static final float PURPLE_FLAME_DURATION_TICKS = 200;

    /** Guards against reentrancy: our own hurt() call below fires LivingIncomingDamageEvent
     * again, and must not trigger another echo. */
    private static final ThreadLocal<Boolean> ECHO_ACTIVE = ThreadLocal.withInitial(() -> false);

    /**
     * Every melee hit also deals a bonus lightning-elemental strike for the same
     * damage amount, with a visual-only lightning bolt and an impact sound.
     */
    @SubscribeEvent
    public void onThunderstrikeEcho(LivingIncomingDamageEvent event) {
        if (ECHO_ACTIVE.get()) return; // our own damage hit re-entered this handler - drop it
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        if (UtilityRelicState.getTier(attacker, "thunderstrike_echo") < 0) return;
        // The echo's own LIGHTNING_ELEMENTAL source fails this check, so Purple Flame and
        // Aggressive Defense gain nothing from it.
        if (!event.getSource().is(DamageTypes.PLAYER_ATTACK)) return; // melee attribution only
        if (event.isCanceled() || event.getAmount() <= 0) return;

        LivingEntity victim = event.getEntity();
        // The echo copies the amount as seen when this handler runs. Handlers that change the
        // amount later do not affect it.
        float echoDamage = event.getAmount();

        // The flag is set before hurt() and cleared in finally, so a throwing hurt() cannot leave
        // echoes disabled for the rest of this thread.
        ECHO_ACTIVE.set(true);
        try {
            DamageSource src = victim.damageSources().source(TensuraDamageTypes.LIGHTNING_ELEMENTAL, attacker);
            ((TensuraDamageSource) src).tensura$setElement(Element.WIND);
            ((TensuraDamageSource) src).tensura$setMagicType(Magic.MagicType.SPIRITUAL);

            // Bypass vanilla's invulnerability window so the second hurt() call
            // in the same tick isn't silently dropped, then restore it.
            int inv = victim.invulnerableTime;
            victim.invulnerableTime = 0;
            victim.hurt(src, echoDamage);
            victim.invulnerableTime = inv;

            if (victim.level() instanceof ServerLevel serverLevel) {
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
                // create() can return null. The damage and sound still happen without a bolt.
                if (bolt != null) {
                    bolt.moveTo(victim.getX(), victim.getY(), victim.getZ());
                    // Visual-only bolts deal no damage and start no fires, so the hurt() above is
                    // the only damage.
                    bolt.setVisualOnly(true);
                    serverLevel.addFreshEntity(bolt);
                }
            }
            // A null player means no one is excluded, so the attacker hears it too.
            victim.level().playSound(null, victim.blockPosition(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.8f, 1.3f);
        } finally {
            ECHO_ACTIVE.set(false);
        }
    }

    /**
     * Every melee hit sets the target ablaze with the custom purple_flame effect.
     * The effect itself does the damage and regen reduction; this handler only
     * decides when it gets applied.
     */
    @SubscribeEvent
    public void onPurpleFlame(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        if (UtilityRelicState.getTier(attacker, "purple_flame") < 0) return;
        if (!event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (event.isCanceled() || event.getAmount() <= 0) return;

        LivingEntity victim = event.getEntity();
        // Amplifier 0, with visible particles and icon. Re-applying on every hit resets the timer
        // to 200 ticks rather than stacking.
        victim.addEffect(new MobEffectInstance(
                ModEffects.PURPLE_FLAME, (int) PURPLE_FLAME_DURATION_TICKS, 0, false, true, true));
    }

    /** Blue dust burst shown on the target when Mana Burn drains it. */
    private static final DustParticleOptions MANA_BURN_DUST =
            new DustParticleOptions(new Vector3f(0.25f, 0.45f, 0.95f), 1.1f);

    /** Every magic hit drains 3% of the target's current energy into the attacker,
     * via Tensura's EnergyHelper (DrainType.EP, GainType.NORMAL). */
    @SubscribeEvent
    public void onManaBurn(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        if (UtilityRelicState.getTier(attacker, "mana_burn") < 0) return;
        if (!TensuraDamageHelper.isTensuraMagic(event.getSource())) return;
        if (event.isCanceled() || event.getAmount() <= 0) return;

        LivingEntity victim = event.getEntity();
        EnergyHelper.drainEnergy(victim, attacker, 0.03,
                true, EnergyHelper.DrainType.EP, EnergyHelper.GainType.NORMAL);

        if (victim.level() instanceof ServerLevel serverLevel) {
            // The spread scales with the victim. A 0.6 x 1.8 body centres the burst 0.9 above the
            // feet, with 0.36 horizontal and 0.72 vertical spread.
            double w = victim.getBbWidth() * 0.6, h = victim.getBbHeight();
            serverLevel.sendParticles(MANA_BURN_DUST, victim.getX(), victim.getY() + h * 0.5, victim.getZ(),
                    14, w, h * 0.4, w, 0.02);
        }
        victim.level().playSound(null, victim.blockPosition(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /** While HP is full, healing is cancelled and its amount restores Spiritual HP
     * instead, capped at Max Spiritual Health. */
    @SubscribeEvent
    public void onSoulMastery(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        if (UtilityRelicState.getTier(entity, "soul_mastery") < 0) return;
        // Health is checked before the heal lands. A heal from 19 to 21 of 20 max goes to HP and
        // the extra point is lost, so only heals that arrive at full HP are redirected.
        if (entity.getHealth() < entity.getMaxHealth()) return; // not full yet - vanilla handles this normally

        // Cancelled first so the HP heal never applies, whatever happens to Spiritual HP.
        event.setCanceled(true);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double maxShp = entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        // Example: max 100, current 95, heal 10 gives 100, not 105.
        double newShp = Math.min(maxShp, existence.getSpiritualHealth() + event.getAmount());
        existence.setSpiritualHealth(newShp);
        existence.markDirty();
    }

    /**
     * These paths must equal id("goblin_dagger_speed") and id("goblin_dagger_damage") in
     * LegendaryRelicPool, so this handler and onActivate/onDeactivate act on the same modifiers.
     */
    private static final ResourceLocation GOBLIN_DAGGER_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_goblin_dagger_speed");
    private static final ResourceLocation GOBLIN_DAGGER_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "legendary_goblin_dagger_damage");

    /**
     * Per-tick reconciliation for Goblin Dagger's modifiers (+100% Attack Speed,
     * -50% weapon damage): removed while Ogre Guillotine is active, reapplied otherwise.
     */
    @SubscribeEvent
    public void onGoblinDaggerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (UtilityRelicState.getTier(player, "goblin_dagger_guillotine") < 0) return;

        boolean ogreActive = player.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.OGRE_GUILLOTINE));
        AttributeInstance speedAttr = player.getAttribute(Attributes.ATTACK_SPEED);
        AttributeInstance damageAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);

        // Reconciled every tick, so the modifiers come back on the first tick after Ogre
        // Guillotine ends, with no end-of-effect hook.
        if (ogreActive) {
            // getAttribute returns null when the entity lacks the attribute; then there is nothing
            // to remove.
            if (speedAttr != null) speedAttr.removeModifier(GOBLIN_DAGGER_SPEED_ID);
            if (damageAttr != null) damageAttr.removeModifier(GOBLIN_DAGGER_DAMAGE_ID);
        } else {
            RelicEffects.addModifier(player, Attributes.ATTACK_SPEED, GOBLIN_DAGGER_SPEED_ID, 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            RelicEffects.addModifier(player, Attributes.ATTACK_DAMAGE, GOBLIN_DAGGER_DAMAGE_ID, -0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    /**
     * Every melee hit grants a stack of Aggressive Defense (max 20), refreshing a
     * 5-second duration. The damage reduction is applied in onAggressiveDefenseReduction below.
     */
    @SubscribeEvent
    public void onAggressiveDefenseGain(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker.level().isClientSide()) return;
        if (UtilityRelicState.getTier(attacker, "aggressive_defense") < 0) return;
        if (!event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (event.isCanceled() || event.getAmount() <= 0) return;

        MobEffectInstance current = attacker.getEffect(ModEffects.AGGRESSIVE_DEFENSE);
        // The amplifier stores stacks minus one. Example: amplifier 4 (5 stacks) becomes amplifier
        // 5; at amplifier 19 it stays 19, capping at 20 stacks.
        int stacks = current == null ? 1 : Math.min(20, current.getAmplifier() + 2);
        // 100 ticks is the 5-second window, and each melee hit resets it.
        attacker.addEffect(new MobEffectInstance(ModEffects.AGGRESSIVE_DEFENSE, 100, stacks - 1, false, true, true));
    }

    /**
     * Scales incoming damage on the wearer by stack count. Example: 10 stacks give 20%, so 10
     * damage becomes 8.
     */
    @SubscribeEvent
    public void onAggressiveDefenseReduction(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) return;
        if (UtilityRelicState.getTier(victim, "aggressive_defense") < 0) return;

        MobEffectInstance stack = victim.getEffect(ModEffects.AGGRESSIVE_DEFENSE);
        if (stack == null) return;
        int stacks = stack.getAmplifier() + 1;
        float reduction = Math.min(0.90f, stacks * 0.02f); // +2%/stack, never exceeds 90%
        event.setAmount(event.getAmount() * (1f - reduction));
    }
}
