/*
 * Implements the Kinetic Battery skill's server-side behaviour through three event handlers. The
 * unlock check grants the skill once the player's walk plus sprint statistics reach 20,000 blocks.
 * The per-tick handler turns the distance moved since the last tick into up to five charges stored
 * in the skill instance tag, mirrors that count into the player's persistent data and applies
 * Speed. The damage handler spends the mirrored count on a Strengthen effect and raises a reset
 * request, which the tick handler consumes on its next run by clearing the tag.
 */
package com.daltario.tensura_minesura.ability.skill.extra.kineticbattery;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class KineticBatteryEvents {
    private static final ResourceLocation KINETIC_BATTERY_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "kinetic_battery");

    @SubscribeEvent
    public void onKineticBatteryUnlockCheck(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // The check runs once every 100 ticks; the persistent flag below stops all further work
        // once the skill is held or has been granted.
        if (player.tickCount % 100 != 0) return;

        CompoundTag data = player.getPersistentData();
        if (data.getBoolean("KineticBatteryUnlocked")) return;

        // A player who already has the skill, for example from a command, is marked as unlocked
        // without going through a grant.
        if (ModUtil.hasSkill(player, KINETIC_BATTERY_ID)) {
            data.putBoolean("KineticBatteryUnlocked", true);
            return;
        }

        if (ModUtil.skillGainRestricted(player)) return;

        if (player instanceof ServerPlayer serverPlayer) {
            int walkCm = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM));
            int sprintCm = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM));
            // Stats are in centimetres, so integer division by 100 gives whole blocks: 1,999,950 +
            // 50 cm = 2,000,000 cm, which is 20,000 blocks and exactly meets the threshold.
            int totalBlocks = (walkCm + sprintCm) / 100;

            if (totalBlocks >= 20000) { // Exige que o jogador ande 20.000 blocos
                boolean granted = ModUtil.grantExtraSkill(player, ModContent.KINETIC_BATTERY.get());
                // If the grant fails, the flag stays unset, so the check repeats 100 ticks later.
                if (!granted) {
                    return;
                }
                data.putBoolean("KineticBatteryUnlocked", true);
                player.sendSystemMessage(Component.literal("§eYour legs have mastered the laws of inertia! You have unlocked the extra skill Kinetic Battery."));
            }
        }
    }

    @SubscribeEvent
    public void onKineticBatteryTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        ManasSkillInstance instance = ModUtil.getInstance(player, KINETIC_BATTERY_ID).orElse(null);
        // Charges only build while the skill is toggled on; while it is off, nothing below runs,
        // including handling of the reset request.
        if (instance == null || !instance.isToggled()) return;

        CompoundTag tag = instance.getOrCreateTag();
        CompoundTag data = player.getPersistentData();

        // This request is raised by the attack handler after it spends charges. Clearing the tag
        // here stops the next tick from copying the old tag charges back into
        // KineticBatteryCharges.
        if (data.getBoolean("KineticBatteryResetRequest")) {
            tag.putInt("charges", 0);
            tag.putDouble("accumulatedDist", 0.0);
            tag.putInt("stillTicks", 0);
            data.putInt("KineticBatteryCharges", 0);
            data.putBoolean("KineticBatteryResetRequest", false);
            return;
        }

        // Returning before the stats are read leaves lastStatCm unchanged, so any walk or sprint
        // centimetres recorded while flying are counted as one delta on the first tick after
        // flight ends.
        if (player.getAbilities().flying) return;

        int walkCm = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM));
        int sprintCm = serverPlayer.getStats().getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM));
        int totalCm = walkCm + sprintCm;

        // On the first tick with no stored baseline, the delta is zero, so earlier travel is never
        // turned into charges.
        int lastCm = tag.contains("lastStatCm") ? tag.getInt("lastStatCm") : totalCm;
        tag.putInt("lastStatCm", totalCm);

        // Negative deltas, for example after the stats shrink, are clamped to zero.
        double tickDistance = Math.max(0, totalCm - lastCm) / 100.0;
        int currentCharges = tag.getInt("charges");

        // Because one centimetre is 0.01 blocks, only a tick with zero centimetres moved counts as
        // standing still.
        if (tickDistance < 0.01) {
            int stillTicks = tag.getInt("stillTicks") + 1;
            // Reaching this limit also discards partial distance, so a player who stops must cover
            // a full 15 blocks again to earn the next charge.
            if (stillTicks >= 60) { // 3 segundos parado cancela a carga atual
                currentCharges = 0;
                tag.putInt("charges", 0);
                tag.putDouble("accumulatedDist", 0.0);
                tag.putInt("stillTicks", 0);
            } else {
                tag.putInt("stillTicks", stillTicks);
            }
        } else {
            tag.putInt("stillTicks", 0);
            // O maximo e 5 cargas
            if (currentCharges < 5) {
                // At five charges accumulatedDist is not touched, so movement at the cap neither
                // adds progress nor carries over.
                double accumDist = tag.getDouble("accumulatedDist") + tickDistance;
                // Distância por carga: 15 blocos por carga (Acumulando 75 blocos no total para as 5 cargas)
                if (accumDist >= 15.0) {
                    currentCharges++;
                    tag.putInt("charges", currentCharges);
                    // Any overshoot is discarded: 14.8 + 0.4 = 15.2 gives one charge and restarts
                    // progress at 0.0, not 0.2.
                    accumDist = 0.0;
                }
                tag.putDouble("accumulatedDist", accumDist);
            }
        }

        // The damage handler reads charges from this persistent value rather than from the skill
        // tag.
        data.putInt("KineticBatteryCharges", currentCharges);

        if (currentCharges > 0) {
            // Efeito de Velocidade de forma dinamica baseada na carga
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, currentCharges - 1, false, false, false));
        }

        // The bar is shown while the player is charged or moving; for example, three charges
        // render ▮▮▮▯▯, and five add the MAX POWER suffix.
        if (currentCharges > 0 || tickDistance > 0.0) {
            StringBuilder bar = new StringBuilder("§e⚡ Battery: [");
            for (int i = 1; i <= 5; i++) {
                bar.append(i <= currentCharges ? "▮" : "▯");
            }
            bar.append("] ⚡");
            if (currentCharges == 5) bar.append(" §6MAX POWER!");

            // The true flag sends the text to the action bar instead of the chat.
            player.displayClientMessage(
                    Component.literal(bar.toString()),
                    true
            );
        }
    }

    @SubscribeEvent
    public void onKineticBatteryAttack(LivingIncomingDamageEvent event) {
        // This fires for any incoming damage whose source entity is a player, whatever the victim
        // is.
        if (event.getSource().getEntity() instanceof Player player) {
            if (player.level().isClientSide()) return;

            CompoundTag data = player.getPersistentData();
            int charges = data.getInt("KineticBatteryCharges");

            if (charges > 0) {

                // The amplifier is capped at 3: one charge gives Strengthen level 1, and four or
                // five charges give level 4.
                int strengthenAmplifier = Math.min(charges - 1, 3);

                int finalAmplifier = strengthenAmplifier;
                var strengthenEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "strengthen"));

                // If the tensura strengthen effect is not registered, no effect is applied, but
                // the sound, the message and the charge reset below still happen.
                strengthenEffect.ifPresent(effect -> {
                    player.addEffect(new MobEffectInstance(
                            effect,
                            600,
                            finalAmplifier,
                            false, false, true
                    ));
                });

                player.level().playSound(
                        null,
                        player.blockPosition(),
                        SoundEvents.ANVIL_PLACE,
                        SoundSource.PLAYERS,
                        0.8F, 1.6F
                );

                player.sendSystemMessage(Component.literal("§eKinetic energy released! You have activated Kinetic Fury mode (§6Strengthen Level " + (finalAmplifier + 1) + "§e) for 30 seconds."));

                // Zeroing the mirror means a second hit before the next tick finds no charges; the
                // request then clears the skill tag on that tick.
                data.putInt("KineticBatteryCharges", 0);
                data.putBoolean("KineticBatteryResetRequest", true);
            }
        }
    }
}
