/*
 * Gives an airborne player extra jumps for a fixed aura cost. doAirJump first checks that the
 * player is really in the air and holds the art. It then caps the jumps per stretch of airtime by
 * mastery, checks energy, replaces the vertical speed and counts the jump in the player's
 * persistent data.
 */
package com.daltario.tensura_minesura.ability.battlewill.utility;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;
import com.daltario.tensura_minesura.registry.martial.MartialArts;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import io.github.manasmods.tensura.util.EnergyHelper;

/**
 * Air Jump: a jump press while airborne leaps again (once, twice when mastered) for aura. The used
 * jumps are counted in {@code MinesuraAirJumps}, which AirJumpHandler resets on the ground.
 */
public class AirJumpArt extends MagiculeMartialArt {

    public static final String PD_JUMPS = "MinesuraAirJumps";
    private static final double AURA_COST = 50.0;

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return AURA_COST;
    }

    /** Server side of the air-jump key press. */
    public static void doAirJump(ServerPlayer player) {
        // Standing on the ground, on something climbable or in water does not count as airborne,
        // so the press does nothing there.
        if (player.onGround() || player.onClimbable() || player.isInWater()) return;
        Optional<ManasSkillInstance> art = SkillAPI.getSkillsFrom(player)
                .getSkill(MartialArts.AIR_JUMP.get().getRegistryName());
        if (art.isEmpty()) return;

        // For example, an unmastered holder has max 1, so once used is 1 every later press is
        // ignored until the counter is cleared.
        int max = art.get().isMastered(player) ? 2 : 1;
        int used = player.getPersistentData().getInt(PD_JUMPS);
        if (used >= max) return;
        // This check comes after the cap check, so a press past the cap never reaches it.
        if (EnergyHelper.isOutOfEnergy(player, AURA_COST, 0.0)) return;

        Vec3 mv = player.getDeltaMovement();
        // Horizontal speed is kept and vertical speed is replaced rather than added, so a falling
        // player gets the same 0.6 lift as a rising one.
        player.setDeltaMovement(mv.x, 0.6, mv.z);
        player.hasImpulse = true;
        // hurtMarked makes the server send the new velocity to the client, and resetFallDistance
        // stops the fall before the jump from counting toward fall damage.
        player.hurtMarked = true;
        player.resetFallDistance();
        player.getPersistentData().putInt(PD_JUMPS, used + 1);
        art.get().addMasteryPoint(player);

        ServerLevel sl = player.serverLevel();
        sl.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(), 12, 0.3, 0.05, 0.3, 0.02);
        sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8F, 1.4F);
    }
}
