package com.daltario.tensura_minesura.ability.skill.extra.aegis;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Works entirely from the player's persistent-data flags written by the three Aegis skills. Only
 * players are affected.
 */
public class AegisEvents {

    /**
     * Compared with the vanilla DAMAGE_TAKEN stat, which counts tenths of a damage point. 200,000
     * therefore means 20,000 damage taken in total.
     */
    private static final int AEGIS_BODY_DAMAGE_TAKEN_THRESHOLD = 100_000 * 2;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    /**
     * Synchronizes the state of all three Aegis skills to determine if "Trinity Resonance" is active.
     */
    @SubscribeEvent
    public void onAegisCacheUpdate(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        boolean hasBody = data.getBoolean("AegisBodyActive");
        boolean hasHeart = data.getBoolean("AegisHeartActive");
        boolean hasSpark = data.getBoolean("AegisLastSparkActive");

        // Recomputed every player tick. The damage and knockback handlers see the value from the
        // most recent player tick.
        data.putBoolean("AegisResonanceActive", hasBody && hasHeart && hasSpark);
    }

    /**
     * EFFECT 1: Aegis Body - Reduces incoming damage.
     */
    @SubscribeEvent
    public void onAegisBodyDefense(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("AegisBodyActive")) return;

        boolean resonance = data.getBoolean("AegisResonanceActive");
        // Example: 10 incoming damage becomes 8 with resonance and 9 without.
        float reductionMultiplier = resonance ? 0.80f : 0.90f; 

        event.setAmount(event.getAmount() * reductionMultiplier);
    }

    /**
     * Immunity to Knockback with Trinity Resonance.
     */
    @SubscribeEvent
    public void onAegisKnockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        // Resonance already requires all three flags, so no separate Body check is needed here.
        if (player.getPersistentData().getBoolean("AegisResonanceActive")) {
            event.setCanceled(true); // Immune to knockback/push
        }
    }

    /**
     * EFFECT 3: Aegis Last Spark - Increased outgoing damage in Berserk mode.
     */
    @SubscribeEvent
    public void onAegisLastSparkAttack(LivingIncomingDamageEvent event) {
        // Keyed on the damage source's entity, so this boosts damage the player deals rather than
        // damage they take.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("AegisLastSparkActive")) return;

        // Berserk: attacker at or below 30% health
        if (player.getHealth() <= player.getMaxHealth() * 0.3f) {
            boolean resonance = data.getBoolean("AegisResonanceActive");
            float damageMultiplier = resonance ? 1.50f : 1.25f; // Trinity resonance bonus
            event.setAmount(event.getAmount() * damageMultiplier);
            
            if (player.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.CRIT, 
                    event.getEntity().getX(), event.getEntity().getY() + 1.0, event.getEntity().getZ(), 
                    5, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    /**
     * EXTRA SKILL Acquisition: Aegis Body Unlock
     * Unlocks "Aegis Body" once the player's damage-taken statistic reaches the threshold.
     */
    @SubscribeEvent
    public void onAegisBodyUnlockCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // Reduces the checking frequency (leaves a few ticks between checks to save performance)
        if (player.tickCount % 100 != 0) return;

        CompoundTag data = player.getPersistentData();
        // Once set, this flag stops all further checks, even if the skill is later lost.
        if (data.getBoolean("AegisBodyUnlocked")) return;

        // Already owns the skill
        if (ModUtil.hasSkill(player, id("aegis_body"))) {
            data.putBoolean("AegisBodyUnlocked", true);
            return;
        }
        // The restriction is checked after the ownership check, so an owned skill is still
        // recorded as unlocked.
        if (ModUtil.skillGainRestricted(player)) return;

        // Check the player's total damage taken statistic
        if (player instanceof ServerPlayer sp) {
            int damageTaken = sp.getStats().getValue(Stats.CUSTOM.get(Stats.DAMAGE_TAKEN));

            if (damageTaken >= AEGIS_BODY_DAMAGE_TAKEN_THRESHOLD) {
                // A failed grant leaves the flag unset, so the next check retries.
                if (!grant(player, ModContent.AEGIS_BODY.get())) return;

                data.putBoolean("AegisBodyUnlocked", true);
                player.sendSystemMessage(Component.literal("§6[Voice of the World] Unbreakable defense recognized. You have acquired the Extra Skill: Aegis Body§r"));
            }
        }
    }

    private static final ResourceLocation HERO_OF_THE_VILLAGE = ResourceLocation.fromNamespaceAndPath("minecraft", "adventure/hero_of_the_village");

    /**
     * EXTRA SKILL Acquisition: Aegis Heart Unlock
     * Unlocks "Aegis Heart" after achieving the Vanilla Minecraft Advancement: "Hero of the Village" (complete a raid and save the village).
     */
    @SubscribeEvent
    public void onAegisHeartUnlockCheck(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        // Check if it's the exact advancement we want (Hero of the Village)
        if (!event.getAdvancement().id().equals(HERO_OF_THE_VILLAGE)) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("AegisHeartUnlocked")) return;

        // Already owns the skill
        if (ModUtil.hasSkill(player, id("aegis_heart"))) {
            data.putBoolean("AegisHeartUnlocked", true);
            return;
        }
        if (ModUtil.skillGainRestricted(player)) return;

        if (!grant(player, ModContent.AEGIS_HEART.get())) return;

        data.putBoolean("AegisHeartUnlocked", true);
        player.sendSystemMessage(Component.literal("§6[Voice of the World] Village protected and Raid conquered. Your heart has hardened into iron. You have acquired the Extra Skill: Aegis Heart§r"));
    }

    /**
     * EXTRA SKILL Acquisition: Aegis Last Spark Unlock
     * Unlocks "Aegis Last Spark" after the player survives on extremely low health (<=10% HP)
     * for a sustained period (60 seconds / 1200 ticks).
     */
    @SubscribeEvent
    public void onAegisLastSparkUnlockCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("AegisLastSparkUnlocked")) return;

        // Already owns the skill
        if (ModUtil.hasSkill(player, id("aegis_last_spark"))) {
            data.putBoolean("AegisLastSparkUnlocked", true);
            return;
        }
        if (ModUtil.skillGainRestricted(player)) return;

        float currentHealth = player.getHealth();
        // Zero health is excluded so a dead player does not count. The timer counts consecutive
        // server ticks.
        if (currentHealth > 0 && currentHealth <= player.getMaxHealth() * 0.1f) {
            // Player is within 10% health
            int lowHealthTicks = data.getInt("AegisLastSparkTimer") + 1;
            data.putInt("AegisLastSparkTimer", lowHealthTicks);

            // Requires holding this state for 60 straight seconds (1200 ticks)
            if (lowHealthTicks >= 1200) {
                // The timer is cleared before granting, so a failed grant restarts the full
                // 1200-tick count.
                data.remove("AegisLastSparkTimer");
                if (!grant(player, ModContent.AEGIS_LAST_SPARK.get())) return;

                data.putBoolean("AegisLastSparkUnlocked", true);
                player.sendSystemMessage(Component.literal("§c[Voice of the World] Unyielding will mastered through extreme peril. You have acquired the Extra Skill: Aegis Last Spark§r"));
            }
        } else {
            // Healed or died, reset the counter
            if (data.contains("AegisLastSparkTimer")) {
                data.remove("AegisLastSparkTimer");
            }
        }
    }

    private static boolean grant(Player player, ManasSkill skill) {
        return ModUtil.grantExtraSkill(player, skill);
    }
}
