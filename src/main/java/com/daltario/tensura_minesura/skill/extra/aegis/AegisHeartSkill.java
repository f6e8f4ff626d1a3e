/*
 * A toggleable extra skill that raises max health while on and draws a particle ring around the
 * player. It also mirrors its state into the AegisHeartActive flag, which AegisEvents combines
 * into resonance. The health bonus is a single attribute modifier under the AEGIS_HEART_HEALTH id.
 * onTick adds or resizes it while the skill is toggled and removes it otherwise, and onToggleOff
 * and onForgetSkill also remove it.
 */
package com.daltario.tensura_minesura.skill.extra.aegis;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class AegisHeartSkill extends Skill {

    /**
     * One modifier id is used for adding, replacing and every removal, so at most one Aegis Heart
     * bonus sits on max health.
     */
    public static final ResourceLocation AEGIS_HEART_HEALTH = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "aegis_heart_health");

    public AegisHeartSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide && entity instanceof Player player) {
            player.getPersistentData().putBoolean("AegisHeartActive", true);
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide && entity instanceof Player player) {
            // The modifier is removed at once on toggle-off instead of waiting for the next tick.
            player.getPersistentData().putBoolean("AegisHeartActive", false);
            AttributeInstance maxHealthAttr = player.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealthAttr != null) {
                maxHealthAttr.removeModifier(AEGIS_HEART_HEALTH);
            }
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;

        if (entity instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            // Written on every server tick so the flag follows the toggle state.
            data.putBoolean("AegisHeartActive", instance.isToggled());

            AttributeInstance maxHealthAttr = player.getAttribute(Attributes.MAX_HEALTH);

            if (instance.isToggled()) {
                boolean resonance = data.getBoolean("AegisResonanceActive");
                // ADD_MULTIPLIED_BASE scales base max health: a base of 20 gains 2, or 5 under
                // resonance.
                double bonusPercentage = resonance ? 0.25D : 0.10D;

                if (maxHealthAttr != null) {
                    AttributeModifier existingMod = maxHealthAttr.getModifier(AEGIS_HEART_HEALTH);
                    // The modifier is replaced only when it is missing or when resonance changes
                    // its amount, not rewritten every tick.
                    if (existingMod == null || existingMod.amount() != bonusPercentage) {
                        maxHealthAttr.addOrReplacePermanentModifier(new AttributeModifier(
                                AEGIS_HEART_HEALTH,
                                bonusPercentage,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                        ));
                    }
                }

                // Every 5 ticks, 24 particles spaced at 15-degree steps draw a ring of radius 15
                // blocks just above the player's feet.
                if (player.tickCount % 5 == 0 && player.level() instanceof ServerLevel serverLevel) {
                    double radius = 15.0;
                    int particleCount = 24;
                    double centerX = player.getX();
                    double centerY = player.getY() + 0.1;
                    double centerZ = player.getZ();

                    for (int i = 0; i < particleCount; i++) {
                        double angle = 2 * Math.PI * i / particleCount;
                        double px = centerX + radius * Math.cos(angle);
                        double pz = centerZ + radius * Math.sin(angle);
                        serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, px, centerY, pz, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            } else {
                // Removes the bonus on any tick the skill is not toggled.
                if (maxHealthAttr != null) {
                    maxHealthAttr.removeModifier(AEGIS_HEART_HEALTH);
                }
            }
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Removing the modifier here stops the health bonus from outlasting the skill once it is
        // forgotten.
        super.onForgetSkill(instance, entity);
        if (!entity.level().isClientSide && entity instanceof Player player) {
            AttributeInstance maxHealthAttr = player.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealthAttr != null) {
                maxHealthAttr.removeModifier(AEGIS_HEART_HEALTH);
            }
        }
    }
}
