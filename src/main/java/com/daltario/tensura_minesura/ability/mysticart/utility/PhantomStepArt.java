package com.daltario.tensura_minesura.ability.mysticart.utility;

import com.daltario.tensura_minesura.ability.battlewill.MagiculeMartialArt;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Phantom Step — Mystic Art (utility).
 *
 * <p>Instantly blinks the user to the targeted spot (≤8 blocks; 12 Mastered) and leaves behind a
 * clone as an illusory decoy (HP 1, lasts 100 ticks; the real user is briefly invisible).
 *
 * <p>Requires Aspectual Escape + Instant Move + Formhide mastered.
 * Aura cost 150 per use.
 */
public class PhantomStepArt extends MagiculeMartialArt {

    private static final double AURA_COST          = 150.0;
    private static final int    COOLDOWN           = 8;
    private static final int    COOLDOWN_MASTERED  = 5;

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        // All three must be mastered; the new EP value does not affect acquisition.
        return SkillUtils.isSkillMastered(entity, AspectualMagics.ESCAPE.get())
            && SkillUtils.isSkillMastered(entity, UtilityArts.INSTANT_MOVE.get())
            && SkillUtils.isSkillMastered(entity, UtilityArts.FORMHIDE.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return AURA_COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        Level level = entity.level();
        boolean mastered = instance.isMastered(entity);
        double range = mastered ? 12.0 : 8.0;

        // Captured before the teleport so the decoy stands where the user left from, not where
        // they land.
        Vec3 origin = entity.position();

        // Leave the illusory clone decoy at the departure point (server only).
        if (level instanceof ServerLevel serverLevel) {
            // The decoy is spawned before the blink, so it always appears at the departure point
            // even if the teleport below is skipped.
            spawnDecoy(instance, entity, serverLevel, origin);
        }

        // Instant blink toward the targeted spot.
        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity,
            ClipContext.Fluid.NONE, range);
        // The destination is the block next to the face that was hit, dropped to its floor, so the
        // user lands beside the surface rather than inside it.
        Vec3 dest = ObjectSelectionHelper.getFloorPos(
            hit.getBlockPos().relative(hit.getDirection()));
        // Outside the world border the user stays put, but invisibility, the sound, mastery gain
        // and the cooldown below still apply.
        if (level.getWorldBorder().isWithinBounds(ObjectSelectionHelper.getBlockPos(dest))) {
            entity.resetFallDistance();
            entity.teleportTo(dest.x(), dest.y(), dest.z());
            entity.hasImpulse = true;
        }

        // Brief invisibility so pursuers track the decoy.
        entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false, true));

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
            SoundEvents.ENDERMAN_TELEPORT, TensuraSkill.ABILITY_SOUND, 1.0F, 1.2F);

        instance.addMasteryPoint(entity);
        // Mastery shortens the cooldown from 8 to 5.
        instance.setCoolDown(mastered ? COOLDOWN_MASTERED : COOLDOWN, mode);
    }

    /** Spawns an HP-1 illusory clone at {@code pos}, owned by the user when it is a player. */
    private void spawnDecoy(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, Vec3 pos) {
        EntityType<CloneEntity> type = HumanEntityTypes.CLONE.get();
        CloneEntity clone = new CloneEntity(type, level);
        if (entity instanceof Player player) clone.tame(player);
        clone.setSkill(instance);
        clone.copyStatsAndSkills(entity, CloneEntity.CopySkill.NONE, true);
        clone.setIllusion(true);
        // Decoy lifetime of 100, matching the invisibility length given to the user.
        clone.setLife(100);
        clone.setPos(pos.x, pos.y, pos.z);
        CloneEntity.copyRotation(entity, clone);
        // Set last, after copyStatsAndSkills, so the decoy ends at 1 HP whatever stats that call
        // copied.
        clone.setHealth(1.0F);
        level.addFreshEntity(clone);
    }
}
