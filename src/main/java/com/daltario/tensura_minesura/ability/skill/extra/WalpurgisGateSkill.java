/*
 * One key press moves a server player between the Walpurgis dimension and the place they left.
 * Leaving any other dimension saves that dimension and position in the instance tag, makes sure
 * the island is built and lands the player above its centre. Pressing inside Walpurgis reads the
 * saved point back. The saved point stays in the tag after the return and is only overwritten by
 * the next trip out.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import com.daltario.tensura_minesura.feature.walpurgis.WalpurgisIsland;
import com.daltario.tensura_minesura.registry.dimension.ModDimensions;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Walpurgis Gate — opens the way to the Walpurgis island (built on first visit) and back to the
 * saved return point.
 */
public class WalpurgisGateSkill extends Skill {

    /**
     * The dimension is stored as its resource location string, such as minecraft:overworld, and
     * parsed back on return.
     */
    private static final String TAG_RETURN_DIM = "walpurgisReturnDim";
    private static final String TAG_RETURN_X = "walpurgisReturnX";
    private static final String TAG_RETURN_Y = "walpurgisReturnY";
    private static final String TAG_RETURN_Z = "walpurgisReturnZ";
    private static final int COOLDOWN = 60;

    public WalpurgisGateSkill() { super(SkillType.EXTRA); }

    @Override public int getModes(ManasSkillInstance instance) { return 1; }
    @Override public String getModeId(ManasSkillInstance i, int m) { return "walpurgis_gate"; }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Non-players and presses during the cooldown do nothing.
        if (!(entity instanceof ServerPlayer player) || instance.onCoolDown(mode)) return;
        CompoundTag tag = instance.getOrCreateTag();

        if (player.level().dimension() == ModDimensions.WALPURGIS) {
            // Both a missing key and a saved dimension the server has no level for produce null
            // here.
            ServerLevel dest = tag.contains(TAG_RETURN_DIM) ? player.server.getLevel(ResourceKey.create(
                    Registries.DIMENSION, ResourceLocation.parse(tag.getString(TAG_RETURN_DIM)))) : null;
            if (dest == null) {
                player.displayClientMessage(Component.literal("§7No return point saved."), true);
                // These early returns skip the cooldown, so the player can retry at once.
                return;
            }
            gateFx(player.level(), player);
            player.teleportTo(dest, tag.getDouble(TAG_RETURN_X), tag.getDouble(TAG_RETURN_Y),
                    tag.getDouble(TAG_RETURN_Z), player.getYRot(), player.getXRot());
        } else {
            ServerLevel dest = player.server.getLevel(ModDimensions.WALPURGIS);
            if (dest == null) {
                player.displayClientMessage(Component.literal("§7The Walpurgis dimension is not loaded."), true);
                return;
            }
            // The island is built before the teleport so it exists when the player arrives.
            WalpurgisIsland.ensureBuilt(dest);
            // The return point is written before teleporting, while the player's level and
            // coordinates are still the departure ones.
            tag.putString(TAG_RETURN_DIM, player.level().dimension().location().toString());
            tag.putDouble(TAG_RETURN_X, player.getX());
            tag.putDouble(TAG_RETURN_Y, player.getY());
            tag.putDouble(TAG_RETURN_Z, player.getZ());
            instance.markDirty();
            gateFx(player.level(), player);
            // The player arrives at block centre (0.5, 0.5), two blocks above SURFACE_Y, with
            // facing kept.
            player.teleportTo(dest, 0.5, WalpurgisIsland.SURFACE_Y + 2, 0.5, player.getYRot(), player.getXRot());
        }
        // This second effect call comes after the teleport, so one effect plays at departure and
        // one at arrival. The cooldown starts only on a completed trip.
        gateFx(player.level(), player);
        instance.setCoolDown(COOLDOWN, mode);
    }

    /**
     * The sound is sent to every nearby player (null excludes no one). The 40 portal particles are
     * spawned at chest height, and only on a server level.
     */
    private static void gateFx(Level level, ServerPlayer player) {
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.6f, 1.4f);
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(), 40, 0.5, 0.8, 0.5, 0.15);
        }
    }
}
