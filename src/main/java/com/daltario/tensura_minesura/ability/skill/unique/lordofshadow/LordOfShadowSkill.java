/*
 * Runs a toggleable unique skill with two pressed modes and a set of passives refreshed on every
 * server tick. Mode 0 gives the player a tagged blade if none is found, applies a 1200-tick
 * severance effect and writes its expiry to persistent data. Mode 1 blinds, slows and grounds
 * nearby non-allied living entities, spawns mud hands on each and records its own expiry. The
 * first server tick grants two resistance skills through server commands and marks in the instance
 * tag the ones it added. onForgetSkill revokes only those marked and clears the once-flag.
 * Toggling adds or removes presence sense, and while toggled each tick clears three vision effects
 * and keeps a strengthen effect tiered by max EP.
 */
package com.daltario.tensura_minesura.ability.skill.unique.lordofshadow;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.event.HolyMagicHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.magic.field.MudHands;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class LordOfShadowSkill extends Skill {
    /** Treacherous Shadow's hold on its targets' jump. */
    private static final ResourceLocation SHADOW_JUMP_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "treacherous_shadow_jump");

    /**
     * Skill ids handed out once by onTick and taken back by onForgetSkill; ids are parsed with
     * ResourceLocation.parse, so each must be a valid namespaced id.
     */
    private static final List<String> SHADOW_RESISTANCES = List.of("tensura:poison_resistance", "tensura:darkness_attack_resistance");

    public LordOfShadowSkill() {
        super(SkillType.UNIQUE);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    /**
     * Only players on the server side receive the 3 presence sense, while onToggleOff and
     * onForgetSkill remove 3 from any entity without that check.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide && entity instanceof Player player) {
            AttributeHelper.addPresenceSense(entity, 3.0D);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide) {
            AttributeHelper.removePresenceSense(entity, 3.0D);
        }
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    /**
     * The reverse flag is ignored: with two modes, stepping either way flips 0 to 1 and 1 to 0.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return mode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 0 ? "lord_of_shadow.soul_serpent" : "lord_of_shadow.treacherous_shadow";
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return mode == 0 ? 1000.0D : 3000.0D;
    }

    /**
     * Non-player entities do nothing. Mode 0 checks only energy, but mode 1 checks its cooldown
     * before energy, so a cast on cooldown returns early without reaching the energy check.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof Player player)) return;

        if (mode == 0) {
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

            if (player.level() instanceof ServerLevel serverLevel) {
                CompoundTag playerData = player.getPersistentData();
                long currentTime = serverLevel.getGameTime();

                // The blade is only added when no main-inventory stack carries the
                // SoulSerpentWeapon flag, so repeated casts refresh the effect without piling up
                // blades.
                if (!hasSoulSerpentBlade(player)) {
                    ItemStack blade = new ItemStack(ModContent.SOUL_SERPENT_BLADE.get());
                    CompoundTag tag = new CompoundTag();
                    tag.putBoolean("SoulSerpentWeapon", true);
                    tag.putString("SoulSerpentOwner", player.getUUID().toString());
                    blade.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    player.getInventory().add(blade);
                }

                Holder<MobEffect> severanceBladeEffect = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(TensuraMobEffects.SEVERANCE_BLADE.get());
                // The amplifier is 1 when mastered, else 0, and the 1200-tick duration matches the
                // expiry written below as currentTime + 1200.
                int severanceLevel = instance.isMastered(player) ? 1 : 0;

                // Arguments after the amplifier are ambient true, visible particles false and show
                // icon true.
                player.addEffect(new MobEffectInstance(severanceBladeEffect, 1200, severanceLevel, true, false, true));

                playerData.putLong("SoulSerpentCoatExpiry", currentTime + 1200L);
                playerData.putBoolean("SoulSerpentMastered", instance.isMastered(player));
            }
            // The swing and mastery point lie outside the ServerLevel block, so they run on either
            // side once the energy check passes.
            player.swing(InteractionHand.MAIN_HAND, true);
            instance.addMasteryPoint(player);

        } else if (mode == 1) {
            if (instance.onCoolDown(mode)) return;
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

            Level level = player.level();
            double radius = 25.0D;

            level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0f, 0.5f);
            level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 0.5f);

            // inflate(25) grows the bounding box by 25 on every axis, so the area is a box, not a
            // sphere. The caster and anything it counts as allied are filtered out.
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius), target -> target != player && !target.isAlliedTo(player));

            for (LivingEntity target : targets) {
                target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200, 0, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0, false, false));
                // Amplifier 4 is Slowness V, lasting the same 200 ticks as the darkness and
                // blindness.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 4, false, false));
                AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
                if (jump != null && level instanceof ServerLevel serverLevel) { // no jumping for as long as the effects last
                    // ADD_MULTIPLIED_TOTAL with -1.0 scales the final value by (1 - 1) = 0, so
                    // jump strength becomes zero. The fixed id makes a second cast replace the
                    // modifier rather than stack it.
                    jump.addOrUpdateTransientModifier(new AttributeModifier(SHADOW_JUMP_ID, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    HolyMagicHandler.schedule(serverLevel, 200, () -> jump.removeModifier(SHADOW_JUMP_ID));
                }
            }

            instance.setCoolDown(60, mode);
            instance.addMasteryPoint(player);

            if (level instanceof ServerLevel serverLevel) {
                CompoundTag playerData = player.getPersistentData();
                long currentTime = serverLevel.getGameTime();

                // 180 particles are spaced 2 degrees apart. With a count of 0, sendParticles
                // treats dx/dz as a direction scaled by speed 1.0. For example, at i = 45 the
                // angle is pi/2, so dx is about 0 and dz is 1.5.
                int waveParticles = 180;
                double expansionSpeed = 1.5D;

                for (int i = 0; i < waveParticles; i++) {
                    double angle = 2.0D * Math.PI * i / waveParticles;
                    double dx = Math.cos(angle) * expansionSpeed;
                    double dz = Math.sin(angle) * expansionSpeed;

                    serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                            player.getX(), player.getY() + 0.1D, player.getZ(),
                            0, dx, 0.0D, dz, 1.0D);

                    // Smoke moves 1.2 times faster (1.8) than the ink, so it forms a wider ring.
                    serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                            player.getX(), player.getY() + 0.2D, player.getZ(),
                            0, dx * 1.2D, 0.0D, dz * 1.2D, 1.0D);
                }

                for (LivingEntity target : targets) {
                    // One MudHands entity is created for each target from the earlier list and
                    // placed at its feet. A null result from create skips that target.
                    EntityType<MudHands> mudHandType = (EntityType<MudHands>) MiscEntityTypes.MUD_HANDS.get();
                    Entity mudHands = mudHandType.create(serverLevel);

                    if (mudHands != null) {
                        mudHands.setPos(target.getX(), target.getY(), target.getZ());
                        mudHands.addTag("ShadowRealmHand");

                        mudHands.setCustomName(Component.literal("ShadowRealmHand"));
                        mudHands.setCustomNameVisible(false);

                        serverLevel.addFreshEntity(mudHands);
                    }
                }

                // The 200-tick expiry lines up with the effect and jump-modifier durations applied
                // above.
                playerData.putLong("TreacherousShadowExpiry", currentTime + 200L);
                playerData.putBoolean("TreacherousShadowMastered", instance.isMastered(player));
            }
        }
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        if (entity instanceof Player player) {
            CompoundTag playerData = player.getPersistentData();

            // The once-flag lives in player persistent data. It is set even when getServer() is
            // null, so that case is never retried.
            if (!playerData.getBoolean("ShadowPassivesInitialized")) {
                if (player.getServer() != null) {
                    var server = player.getServer();
                    var gameRules = server.getGameRules();
                    String playerName = player.getGameProfile().getName();
                    // The previous feedback rule value is captured so it can be restored after the
                    // loop. Meanwhile the command source also suppresses its own output and runs
                    // at permission level 4.
                    boolean prevFeedback = gameRules.getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);

                    ((GameRules.BooleanValue)(Object)gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK)).set(false, server);

                    CommandSourceStack commandSource = server.createCommandSourceStack().withSuppressedOutput().withPermission(4);

                    for (String id : SHADOW_RESISTANCES) { // only what the player lacks, so forgetting takes back only that
                        if (SkillAPI.getSkillsFrom(player).getSkill(ResourceLocation.parse(id)).isPresent()) continue;
                        server.getCommands().performPrefixedCommand(commandSource, "tensura edit " + playerName + " ability grant " + id);
                        // The mark is written right after the command is issued, whether or not
                        // the grant took effect.
                        instance.getOrCreateTag().putBoolean("Granted " + id, true);
                    }

                    ((GameRules.BooleanValue)(Object)gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK)).set(prevFeedback, server);
                }
                playerData.putBoolean("ShadowPassivesInitialized", true);
            }

            // One mastery point every 20 player ticks, whether or not the skill is toggled.
            if (player.tickCount % 20 == 0) {
                instance.addMasteryPoint(player);
            }

            Holder<MobEffect> selfRegenHolder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(TensuraMobEffects.SELF_REGENERATION.get());
            // Reapplying only when the effect is missing or has 3000 ticks or fewer left keeps
            // Self Regeneration V between 3000 and 4000 ticks without re-adding it every tick.
            if (!player.hasEffect(selfRegenHolder) || player.getEffect(selfRegenHolder).getDuration() <= 3000) {
                player.addEffect(new MobEffectInstance(selfRegenHolder, 4000, 4, false, false, true));
            }

            // The three effects are stripped every tick while toggled, so new applications last at
            // most a tick.
            if (instance.isToggled()) {
                if (player.hasEffect(MobEffects.BLINDNESS)) player.removeEffect(MobEffects.BLINDNESS);
                if (player.hasEffect(MobEffects.CONFUSION)) player.removeEffect(MobEffects.CONFUSION);
                if (player.hasEffect(MobEffects.DARKNESS)) player.removeEffect(MobEffects.DARKNESS);

                double ep = EnergyHelper.getMaxEP(player);
                int strengthenLevel = 0;

                // Worked tiers: 150000 EP gives 1, or 3 once mastered; 600000 EP gives 2, or 4
                // once mastered. Below 100000 no strengthen effect is added and an existing one is
                // left alone.
                if (ep >= 500000.0D) strengthenLevel = 2;
                else if (ep >= 100000.0D) strengthenLevel = 1;

                if (strengthenLevel > 0) {
                    if (instance.isMastered(player)) strengthenLevel += 2;

                    // The lambda below needs an effectively final copy, because strengthenLevel is
                    // reassigned.
                    int finalAmplifier = strengthenLevel;

                    // The effect is looked up by id at runtime, so if it is not registered the
                    // ifPresent body is skipped.
                    Optional<Holder.Reference<MobEffect>> strengthenEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath("tensura", "strengthen"));

                    strengthenEffect.ifPresent(effect -> {
                        // Besides the duration refresh, a changed amplifier from a new EP tier or
                        // from mastery triggers a reapply.
                        if (!player.hasEffect(effect) || player.getEffect(effect).getAmplifier() != finalAmplifier || player.getEffect(effect).getDuration() <= 3000) {
                            player.addEffect(new MobEffectInstance(effect, 4000, finalAmplifier, false, false, true));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Presence sense is removed whether or not the skill was toggled on.
        AttributeHelper.removePresenceSense(entity, 3.0D);

        if (entity instanceof Player player) {
            CompoundTag playerData = player.getPersistentData();
            // Revocation only runs if onTick set the flag. Only ids whose "Granted" mark is true
            // are revoked, so resistances the player already had are kept.
            if (playerData.getBoolean("ShadowPassivesInitialized")) {
                if (player.getServer() != null) {
                    var server = player.getServer();
                    var gameRules = server.getGameRules();
                    String playerName = player.getGameProfile().getName();
                    boolean prevFeedback = gameRules.getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);

                    ((GameRules.BooleanValue)(Object)gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK)).set(false, server);

                    CommandSourceStack commandSource = server.createCommandSourceStack().withSuppressedOutput().withPermission(4);

                    for (String id : SHADOW_RESISTANCES) {
                        if (instance.getOrCreateTag().getBoolean("Granted " + id))
                            server.getCommands().performPrefixedCommand(commandSource, "tensura edit " + playerName + " ability revoke " + id);
                    }

                    ((GameRules.BooleanValue)(Object)gameRules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK)).set(prevFeedback, server);
                }
                // Clearing the flag lets onTick run the grant step again if the skill is later
                // held and ticked.
                playerData.putBoolean("ShadowPassivesInitialized", false);
            }
        }
    }

    /**
     * Scans only the main inventory list, so a blade in the offhand or armor slots is not found.
     * copyTag reads the flag from a copy of the custom data.
     */
    private boolean hasSoulSerpentBlade(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty()) {
                CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
                if (customData != null && customData.copyTag().getBoolean("SoulSerpentWeapon")) {
                    return true;
                }
            }
        }
        return false;
    }
}
