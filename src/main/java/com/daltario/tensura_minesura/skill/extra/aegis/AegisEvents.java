/*
 * Server-side handlers for the three Aegis skills, linked through player persistent-data flags.
 * The skill classes write AegisBodyActive, AegisHeartActive and AegisLastSparkActive. The cache
 * handler combines them into AegisResonanceActive every tick, and the damage and knockback
 * handlers read these flags to scale damage or cancel knockback. Three unlock checks watch the
 * damage-taken statistic, the hero-of-the-village advancement and a long stretch at low health;
 * each sets an Unlocked flag before granting the skill by server command.
 */
package com.daltario.tensura_minesura.skill.extra.aegis;

import com.daltario.tensura_minesura.core.ModUtil;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class AegisEvents {

    /**
     * Compared with the raw value of the DAMAGE_TAKEN custom statistic.
     */
    private static final int AEGIS_BODY_DAMAGE_TAKEN_THRESHOLD = 200_000;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    @SubscribeEvent
    public void onAegisCacheUpdate(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        boolean hasBody = data.getBoolean("AegisBodyActive");
        boolean hasHeart = data.getBoolean("AegisHeartActive");
        boolean hasSpark = data.getBoolean("AegisLastSparkActive");

        // Aegis Resonance active when Body, Heart and Spark are all active
        data.putBoolean("AegisResonanceActive", hasBody && hasHeart && hasSpark);
    }

    @SubscribeEvent
    public void onAegisBodyDefense(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("AegisBodyActive")) return;

        boolean resonance = data.getBoolean("AegisResonanceActive");
        // Example: 10 incoming damage becomes 9 with Body alone, or 8 with resonance.
        float reductionMultiplier = resonance ? 0.8F : 0.9F;
        event.setAmount(event.getAmount() * reductionMultiplier);
    }

    @SubscribeEvent
    public void onAegisKnockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        // Knockback is cancelled only under resonance; Body on its own leaves knockback unchanged.
        if (data.getBoolean("AegisResonanceActive")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onAegisLastSparkAttack(LivingIncomingDamageEvent event) {
        // Keyed on the attacker, so it runs whenever this player's hit lands on any living entity.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean("AegisLastSparkActive")) return;

        // Example: with 20 max health the bonus applies at 6 health or less, and 8 damage becomes
        // 10, or 12 with resonance.
        if (player.getHealth() <= player.getMaxHealth() * 0.30F) {
            boolean resonance = data.getBoolean("AegisResonanceActive");
            float damageMultiplier = resonance ? 1.50F : 1.25F;
            event.setAmount(event.getAmount() * damageMultiplier);

            // Crit particles appear at the target, one block above its feet.
            if (player.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.CRIT,
                        event.getEntity().getX(), event.getEntity().getY() + 1.0, event.getEntity().getZ(),
                        5, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    @SubscribeEvent
    public void onAegisBodyUnlockCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Runs every 100 ticks, which is five seconds, rather than every tick.
        if (player.tickCount % 100 != 0) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("AegisBodyUnlocked")) return;

        // Owning the skill sets the flag and ends the checks before any restriction is considered.
        if (ModUtil.hasSkill(player, id("aegis_body"))) {
            data.putBoolean("AegisBodyUnlocked", true);
            return;
        }
        if (ModUtil.skillGainRestricted(player)) return;

        if (player instanceof ServerPlayer serverPlayer) {
            int damageTaken = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.DAMAGE_TAKEN));
            if (damageTaken >= AEGIS_BODY_DAMAGE_TAKEN_THRESHOLD) {
                // The flag is set before the grant, so later checks return early whatever the
                // command does.
                data.putBoolean("AegisBodyUnlocked", true);
                if (player.getServer() != null) {
                    MinecraftServer server = player.getServer();
                    GameRules gameRules = server.getGameRules();
                    // The feedback rule is switched off around the grant and then restored to its
                    // earlier value.
                    boolean prevFeedback = gameRules.getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);
                    gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK).set(false, server);
                    grant(player, "aegis_body");
                    gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK).set(prevFeedback, server);
                }
                player.sendSystemMessage(Component.literal("§6[Voice of the World] Unbreakable defense recognized. You have acquired the Extra Skill: "
                        + "Aegis Body§r"));
            }
        }
    }

    private static final ResourceLocation HERO_OF_THE_VILLAGE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "adventure/hero_of_the_village");

    @SubscribeEvent
    public void onAegisHeartUnlockCheck(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        // Only the hero-of-the-village advancement counts toward Aegis Heart.
        if (!event.getAdvancement().id().equals(HERO_OF_THE_VILLAGE)) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("AegisHeartUnlocked")) return;

        if (ModUtil.hasSkill(player, id("aegis_heart"))) {
            data.putBoolean("AegisHeartUnlocked", true);
            return;
        }
        if (ModUtil.skillGainRestricted(player)) return;

        // Unlike the body check, the heart and last-spark grants leave the feedback game rule
        // unchanged.
        data.putBoolean("AegisHeartUnlocked", true);
        grant(player, "aegis_heart");
        player.sendSystemMessage(Component.literal("§6[Voice of the World] Village protected and Raid conquered. Your heart has hardened into iron. You have acquired the Extra Skill: Aegis Heart§r"));
    }

    @SubscribeEvent
    public void onAegisLastSparkUnlockCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Runs every tick with no interval check, so the timer below counts single ticks.
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("AegisLastSparkUnlocked")) return;

        if (ModUtil.hasSkill(player, id("aegis_last_spark"))) {
            data.putBoolean("AegisLastSparkUnlocked", true);
            return;
        }
        if (ModUtil.skillGainRestricted(player)) return;

        float currentHealth = player.getHealth();
        // Example: with 20 max health the timer advances only while the player is alive at 2
        // health or less; 1200 such ticks, one minute, unlock the skill.
        if (currentHealth > 0 && currentHealth <= player.getMaxHealth() * 0.10F) {
            int lowHealthTicks = data.getInt("AegisLastSparkTimer") + 1;
            data.putInt("AegisLastSparkTimer", lowHealthTicks);

            if (lowHealthTicks >= 20 * 60) {
                data.putBoolean("AegisLastSparkUnlocked", true);
                data.remove("AegisLastSparkTimer");
                grant(player, "aegis_last_spark");
                player.sendSystemMessage(Component.literal("§c[Voice of the World] Unyielding will mastered through extreme peril. You have acquired the Extra Skill: Aegis Last Spark§r"));
            }
        } else if (data.contains("AegisLastSparkTimer")) {
            data.remove("AegisLastSparkTimer");
        }
    }

    /**
     * Runs the grant command for the named player from a level-4 source with its output
     * suppressed; does nothing when there is no server.
     */
    private static void grant(Player player, String skillPath) {
        if (player.getServer() == null) return;
        String playerName = player.getGameProfile().getName();
        CommandSourceStack commandSource = player.getServer().createCommandSourceStack()
                .withSuppressedOutput()
                .withPermission(4);
        player.getServer().getCommands().performPrefixedCommand(commandSource,
                "tensura edit " + playerName + " ability grant tensura_minesura:" + skillPath);
    }
}
