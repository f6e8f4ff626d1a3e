package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.ability.battlewill.utility.AirJumpArt;
import com.daltario.tensura_minesura.core.ModUtil;
import com.daltario.tensura_minesura.registry.martial.MartialArts;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Air Jump (battle-will art) support. This handler does three small things:
 * <ol>
 *   <li>Resets the air-jump counter whenever the player is on the ground, climbing or in water.</li>
 *   <li>Grant — once the player has mastered both {@code instant_move} and {@code air_flight},
 *       Air Jump is taught directly (with an AQUA chat line).</li>
 *   <li>Fall damage — players who have learned Air Jump take reduced fall damage.</li>
 * </ol>
 */
public class AirJumpHandler {

    /** Incoming fall damage is multiplied by this once Air Jump is learned. */
    private static final float FALL_DAMAGE_MULTIPLIER = 0.4f;

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // On the ground, climbing or in water the used air jumps are reset.
        if (player.onGround() || player.onClimbable() || player.isInWater()) {
            // The counter is written only when it is non-zero, so standing on the ground doesn't
            // rewrite the tag every tick.
            if (player.getPersistentData().getInt("MinesuraAirJumps") != 0) {
                player.getPersistentData().putInt("MinesuraAirJumps", 0);
            }
        }
        // The counter reset above runs every tick, but the grant check runs only once every 40
        // ticks (2 seconds).
        if (player.tickCount % 40 != 0) return;
        tryGrant(player);
    }

    /** Grant gate: Instant Move + Air Flight mastered. */
    private static void tryGrant(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        AirJumpArt art = MartialArts.AIR_JUMP.get();
        // An already-learned art returns early, so the grant and the chat line never repeat.
        if (skills.getSkill(art.getRegistryName()).isPresent()) return;
        if (!SkillUtils.isSkillMastered(player, UtilityArts.INSTANT_MOVE.get())) return;
        if (!SkillUtils.isSkillMastered(player, UtilityArts.AIR_FLIGHT.get())) return;
        // The chat line is shown only when the grant reports success.
        if (!ModUtil.grantLearnedDirect(player, art)) return;
        player.displayClientMessage(Component.translatable("tensura_minesura.air_jump.learned")
                .withStyle(ChatFormatting.AQUA), false);
    }

    /**
     * Reduces fall damage for players who have learned Air Jump, applied on the player's own
     * incoming damage event.
     */
    public static void onFallDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only fall damage is scaled. Every other source passes unchanged.
        if (!event.getSource().is(DamageTypes.FALL)) return;
        if (SkillAPI.getSkillsFrom(player).getSkill(MartialArts.AIR_JUMP.get().getRegistryName()).isEmpty()) return;
        // Example: 10 fall damage becomes 10 × 0.4 = 4.
        event.setAmount(event.getAmount() * FALL_DAMAGE_MULTIPLIER);
    }
}
