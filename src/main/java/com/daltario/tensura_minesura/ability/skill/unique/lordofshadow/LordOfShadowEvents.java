/*
 * Server-side handlers that carry out the timed effects LordOfShadowSkill records in the player's
 * persistent data. A stack marked with the SoulSerpentWeapon custom-data flag can't be tossed
 * away. While the stored SoulSerpentCoatExpiry game time has not passed, hits by a player holding
 * such a stack get a flat bonus and then a multiplier. Each player tick while
 * TreacherousShadowExpiry lies ahead, nearby non-allied entities are pinned and drained once per
 * second, and the tagged hands are removed on the tick the expiry is reached.
 */
package com.daltario.tensura_minesura.ability.skill.unique.lordofshadow;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class LordOfShadowEvents {

    @SubscribeEvent
    public void onSoulSerpentDrop(ItemTossEvent event) {
        ItemStack stack = event.getEntity().getItem();
        // Empty stacks carry no marker, so they are left to the normal toss.
        if (stack.isEmpty()) return;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);

        if (customData != null) {
            CompoundTag data = customData.copyTag();
            if (data.getBoolean("SoulSerpentWeapon")) {
                // Cancelling the toss and adding the stack back keeps the marked blade with the
                // player; a missing flag reads as false, so ordinary items are untouched.
                event.setCanceled(true);
                event.getPlayer().getInventory().add(stack);
            }
        }
    }

    @SubscribeEvent
    public void onSoulSerpentAttack(LivingIncomingDamageEvent event) {
        // Only damage whose causing entity is a player is boosted.
        if (!(event.getSource().getEntity() instanceof Player player)) return;

        if (player.level().isClientSide()) return;

        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty()) return;

        CustomData customData = weapon.get(DataComponents.CUSTOM_DATA);

        if (customData != null) {
            CompoundTag data = customData.copyTag();
            if (!data.getBoolean("SoulSerpentWeapon")) return;

            CompoundTag playerData = player.getPersistentData();
            // An absent expiry key reads as 0, so a player who never used mode 0 gets no boost;
            // the coat applies until the stored game time is reached.
            if (player.level().getGameTime() >= playerData.getLong("SoulSerpentCoatExpiry")) return;

            boolean mastered = playerData.getBoolean("SoulSerpentMastered");
            // Flat bonus, added before the victim multipliers below.
            float coatingBoost = mastered ? 200f : 50f;

            event.setAmount(event.getAmount() + coatingBoost);

            CompoundTag victimData = event.getEntity().getPersistentData();

            // Only the first matching victim flag applies. Example: a 10-damage hit with an
            // unmastered coat becomes 60, and against a DarknessResistance victim 60 × 1.60 = 96.
            if (victimData.getBoolean("DarknessNullification")) {
                event.setAmount(event.getAmount() * 1.35f);
            } else if (victimData.getBoolean("DarknessResistance")) {
                event.setAmount(event.getAmount() * 1.60f);
            }
        }
    }

    @SubscribeEvent
    public void onShadowRealmTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        CompoundTag playerData = player.getPersistentData();
        long currentTime = player.level().getGameTime();
        long expiryTime = playerData.getLong("TreacherousShadowExpiry");

        // Hands spawned by mode 1 carry the ShadowRealmHand tag; they are looked up within 35
        // blocks of the player and discarded on the tick where game time equals the stored expiry.
        if (currentTime == expiryTime) {
            if (player.level() instanceof ServerLevel serverLevel) {
                List<Entity> hands = serverLevel.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(35.0),
                        e -> e.getTags().contains("ShadowRealmHand"));
                for (Entity hand : hands) {
                    hand.discard();
                }
            }
        }

        // The field lasts until the stored expiry, and its box reaches 25 blocks horizontally and
        // 12 vertically.
        if (currentTime < expiryTime) {
            boolean mastered = playerData.getBoolean("TreacherousShadowMastered");
            AABB fieldArea = player.getBoundingBox().inflate(25.0, 12.0, 25.0);
            List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, fieldArea,
                    t -> t != player && !t.isAlliedTo(player));

            float totalSappedPool = 0;

            for (LivingEntity target : targets) {
                // Horizontal motion is zeroed every tick while vertical motion is kept; hurtMarked
                // makes the server send the changed velocity to clients.
                target.setDeltaMovement(0, target.getDeltaMovement().y, 0);
                target.hurtMarked = true;

                // Keyed to the caster's tick count, so sapping happens once every 20 ticks.
                if (player.tickCount % 20 == 0) {
                    CompoundTag targetData = target.getPersistentData();
                    float sappingFactor;

                    // Factors are fractions of max health; mastery raises nullification from 0.05
                    // to 0.10, resistance from 0.10 to 0.15 and all others from 0.15 to 0.30.
                    if (!mastered) {
                        if (targetData.getBoolean("DarknessNullification")) sappingFactor = 0.05f;
                        else if (targetData.getBoolean("DarknessResistance")) sappingFactor = 0.10f;
                        else sappingFactor = 0.15f;
                    } else {
                        if (targetData.getBoolean("DarknessNullification")) sappingFactor = 0.10f;
                        else if (targetData.getBoolean("DarknessResistance")) sappingFactor = 0.15f;
                        else sappingFactor = 0.30f;
                    }

                    float sapCalculated = target.getMaxHealth() * sappingFactor;
                    target.hurt(player.damageSources().magic(), sapCalculated);

                    // The pool sums the computed amount, not the damage actually dealt after armor
                    // or immunity.
                    totalSappedPool += sapCalculated;
                }
            }

            // Example: two unflagged 20-health targets with no mastery give 3 + 3 = 6, healing 1.5
            // and adding 60 magicules.
            if (totalSappedPool > 0 && player.tickCount % 20 == 0) {
                player.heal(totalSappedPool * 0.25f);
                EnergyHelper.gainMagicule(player, totalSappedPool * 10, EnergyHelper.GainType.NORMAL);
            }
        }
    }
}
