/*
 * Gives Berserker players class points for physical damage they deal to monsters or other players.
 * Each 500 damage is worth one point, and the remainder is carried in persistent data between
 * hits.
 */
package com.daltario.tensura_minesura.feature.classsystem;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public class BerserkerEvents {

    private static final String PD_DAMAGE_PROGRESS = "BerserkerDamageProgress";
    private static final float  DAMAGE_PER_POINT   = 500.0f;

    @SubscribeEvent
    public void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide()) return;

        // Attacker must be a player
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Hitting yourself earns nothing.
        if (player == target) return; // no self-damage farming

        // Player must have the Berserker class
        if (ClassState.get(player) != ClassDefinition.BERSERKER) return;

        // Only physical attacks count
        if (!TensuraDamageHelper.isPhysicalAttack(event.getSource())) return;

        // Target must be a hostile monster or a player
        if (!(target instanceof Monster) && !(target instanceof Player)) return;

        // This is the damage after the event's reductions, not the raw amount dealt.
        float damage = event.getNewDamage();
        if (damage <= 0) return;

        CompoundTag pd = player.getPersistentData();
        float progress = pd.getFloat(PD_DAMAGE_PROGRESS) + damage;
        // Example: a stored 480 plus a 1250 hit gives 1730, which earns 3 points and leaves 230.
        int pointsEarned = (int) (progress / DAMAGE_PER_POINT);

        if (pointsEarned > 0) {
            progress -= pointsEarned * DAMAGE_PER_POINT;
            ClassPoints.add(player, pointsEarned);
            player.displayClientMessage(
                    Component.literal(String.format(
                            "\u00a7c[Berserker] \u00a77+%d class point%s \u00a78(%d total)",
                            pointsEarned, pointsEarned == 1 ? "" : "s",
                            ClassPoints.get(player))),
                    true);
        }

        // Saved even when no point was earned, so partial progress builds up across hits.
        pd.putFloat(PD_DAMAGE_PROGRESS, progress);
    }
}
