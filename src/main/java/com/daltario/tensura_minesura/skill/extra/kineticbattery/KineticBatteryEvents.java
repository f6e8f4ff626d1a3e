package com.daltario.tensura_minesura.skill.extra.kineticbattery;

import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Three handlers: unlock after 20,000 walked or sprinted blocks, charge build-up while the skill
 * is toggled, and release of the charges on the player's next hit.
 */
public class KineticBatteryEvents {

    private static final ResourceLocation KINETIC_BATTERY_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "kinetic_battery");

    @SubscribeEvent
    public void onKineticBatteryUnlockCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // Poupar recursos: Checar a cada 5 segundos (100 ticks)
        if (player.tickCount % 100 != 0) return;

        // This flag stops the stat lookups once set. It is set before the grant command runs, so
        // the grant is attempted only once per player.
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("KineticBatteryUnlocked")) return; // Já desbloqueada

        // Se já tem a skill, apenas marca como desbloqueada para não rodar a query de stats de novo
        if (ModUtil.hasSkill(player, KINETIC_BATTERY_ID)) {
            data.putBoolean("KineticBatteryUnlocked", true);
            return;
        }

        if (ModUtil.skillGainRestricted(player)) return;

        if (player instanceof ServerPlayer serverPlayer) {
            // Stats em cm. 20.000 blocos = 2.000.000 cm
            int walkCm = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM));
            int sprintCm = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM));
            // Only walking and sprinting count. Integer division drops partial blocks, so
            // 1,500,000 + 500,000 cm gives exactly 20,000.
            int totalBlocks = (walkCm + sprintCm) / 100;

            if (totalBlocks >= 20000) {
                // Desbloqueio!
                data.putBoolean("KineticBatteryUnlocked", true);

                if (player.getServer() != null) {
                    MinecraftServer server = player.getServer();
                    GameRules gameRules = server.getGameRules();
                    String playerName = player.getGameProfile().getName();
                    // The current value is kept so the rule can be put back once the grant command
                    // has run.
                    boolean prevFeedback = gameRules.getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK); // The rule we disable, then restore

                    ((GameRules.BooleanValue) (Object) gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK)).set(false, server); // Silence command feedback

                    // The sendCommandFeedback rule is off only for the duration of this one
                    // command and is then restored.
                    CommandSourceStack commandSource = server.createCommandSourceStack().withSuppressedOutput().withPermission(4); // Highest-level and quiet
                    server.getCommands().performPrefixedCommand(commandSource, "tensura edit " + playerName + " ability grant tensura_minesura:kinetic_battery");

                    ((GameRules.BooleanValue) (Object) gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK)).set(prevFeedback, server); // Restore the original rule
                }

                player.sendSystemMessage(Component.literal("\u00a7eYour legs have mastered the laws of inertia! You have unlocked the extra skill Kinetic Battery."));
            }
        }
    }

    @SubscribeEvent
    public void onKineticBatteryTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        // Busca a instância UMA vez e checa se está toggled
        ManasSkillInstance instance = ModUtil.getInstance(player, KINETIC_BATTERY_ID).orElse(null);
        // Charging runs only while the skill is toggled on. Otherwise there is no speed refresh
        // and no bar.
        if (instance == null || !instance.isToggled()) return;

        net.minecraft.nbt.CompoundTag tag = instance.getOrCreateTag(); // Skill memory
        CompoundTag data = player.getPersistentData();

        // Processa Reset se vier do combate
        if (data.getBoolean("KineticBatteryResetRequest")) {
            // The attack handler only writes persistent data, so it raises a flag and the
            // skill-tag counters are cleared here on the next tick.
            tag.putInt("charges", 0);
            tag.putDouble("accumulatedDist", 0.0);
            tag.putInt("stillTicks", 0);
            data.putInt("KineticBatteryCharges", 0);
            data.putBoolean("KineticBatteryResetRequest", false);
            return; // Skip the rest of this tick after a reset
        }

        // Creative flight neither charges nor drains the battery. Charges and stillTicks stay as
        // they are.
        if (player.getAbilities().flying) return;

        Vec3 motion = player.getDeltaMovement();
        // Only horizontal movement counts, so jumping and falling add nothing.
        double tickDistance = Math.sqrt(motion.x * motion.x + motion.z * motion.z); // Horizontal distance moved this tick

        int currentCharges = tag.getInt("charges"); // Current battery count

        // Below 0.01 blocks per tick counts as standing still. Sixty such ticks in a row (3
        // seconds at 20 ticks per second) empty the battery.
        if (tickDistance < 0.01) {
            int stillTicks = tag.getInt("stillTicks") + 1; // Count time spent standing still
            if (stillTicks >= 60) {
                currentCharges = 0; // Inertia wasted when you stand still for 3 seconds
                tag.putInt("charges", 0);
                tag.putDouble("accumulatedDist", 0.0);
                tag.putInt("stillTicks", 0);
            } else {
                tag.putInt("stillTicks", stillTicks);
            }
        } else {
            tag.putInt("stillTicks", 0); // Moving again, idle timer reset
            // Charges are capped at 5. At the cap, distance stops accumulating.
            if (currentCharges < 5) {
                double accumDist = tag.getDouble("accumulatedDist") + tickDistance;

                // One charge per 15 blocks, and any overshoot is discarded. At 0.25 blocks per
                // tick a charge takes 60 ticks.
                if (accumDist >= 15.0) { // Distance goal check
                    currentCharges++;
                    tag.putInt("charges", currentCharges);
                    accumDist = 0.0; // Start the next run from fresh
                }
                tag.putDouble("accumulatedDist", accumDist); // Store progress
            }
        }

        // Sync para checagem rápida no evento de ataque
        data.putInt("KineticBatteryCharges", currentCharges);

        // Speed Buff effect
        if (currentCharges > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, currentCharges - 1, false, false, false)); // Faster with every charge
        }

        // Feedback visual
        StringBuilder bar = new StringBuilder("\u00a7e\u26a1 Battery: [");
        for (int i = 1; i <= 5; i++) {
            bar.append(i <= currentCharges ? "\u25ae" : "\u25af");
        }
        bar.append("] \u26a1");

        if (currentCharges == 5) {
            bar.append(" \u00a76MAX POWER!"); // Full charge
        }

        player.displayClientMessage(Component.literal(bar.toString()), true); // Shown on the action bar
    }

    @SubscribeEvent
    public void onKineticBatteryAttack(LivingIncomingDamageEvent event) {
        // Triggers on any damage whose source entity is a player, and only on the server.
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        CompoundTag data = player.getPersistentData();
        // Reads the mirror that the tick handler writes every tick.
        int charges = data.getInt("KineticBatteryCharges");

        if (charges > 0) {
            // Cada carga aumenta o Strengthen. Strengthen 0 (Lvl 1) = 1 carga. Strengthen 3 (Lvl 4) = 4 cargas.
            // O Strengthen máximo fica limitado a 3 (Level 4) mesmo com 5 barras.
            int strengthenAmplifier = Math.min(charges - 1, 3);

            // If tensura:strengthen is not registered, no effect is applied, but the sound,
            // message and reset still happen.
            Optional<Holder.Reference<MobEffect>> strengthenEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "strengthen")); // Tensura Strengthen
            strengthenEffect.ifPresent(effect -> player.addEffect(new MobEffectInstance(effect, 600, strengthenAmplifier, false, false, true)));

            player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.8f, 1.6f);

            player.sendSystemMessage(Component.literal("\u00a7eKinetic energy released! You have activated Kinetic Fury mode (\u00a76Strengthen Level " + (strengthenAmplifier + 1) + "\u00a7e) for 30 seconds."));

            // Resetar cargas após o ataque, como uma bateria descarregada
            data.putInt("KineticBatteryCharges", 0);
            // Zeroing the mirror stops another hit from releasing again before the next tick. The
            // flag makes the tick handler clear the skill tag.
            data.putBoolean("KineticBatteryResetRequest", true);
        }
    }
}
