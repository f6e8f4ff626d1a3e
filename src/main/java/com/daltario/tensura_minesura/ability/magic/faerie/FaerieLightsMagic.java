/*
 * Lets a player place and remove vanilla light blocks by pressing the key while looking at a
 * surface up to 24 blocks away. With no charge time, the press itself casts. The chosen light
 * level is kept in the skill instance's tag, and scrolling changes it. Each block that is placed
 * or removed is also passed to FaerieLightsHandler.add or remove. Cooldowns are set directly in
 * the press handler, 1 after placing and 5 after removing, without going through the shared
 * finish.
 */
package com.daltario.tensura_minesura.ability.magic.faerie;

import com.daltario.tensura_minesura.event.FaerieLightsHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Places and removes vanilla {@link Blocks#LIGHT} blocks where the caster looks; scrolling sets the light level. */
public class FaerieLightsMagic extends BaseFaerieMagic {
    /**
     * Missing or non-positive values read as full brightness; see level.
     */
    private static final String LEVEL_TAG = "faerieLevel"; // ManasSkillInstance tag

    @Override
    public int getDefaultCastTime() {
        return 0;
    }

    @Override
    public int getMasteryCastTime() {
        return 0;
    }

    @Override
    protected double getRequiredEP() {
        return 5000.0;
    }

    @Override
    protected int getCooldown() {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 30.0; // flat cost
    }

    @Override
    protected boolean meetsRequirement(Player player) {
        return true;
    }

    private static int level(ManasSkillInstance instance) {
        int stored = instance.getOrCreateTag().getInt(LEVEL_TAG);
        // getInt returns 0 when the key is absent, so a fresh instance places lights at level 15.
        return stored <= 0 ? LightBlock.MAX_LEVEL : stored;
    }

    @Override
    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return true;
    }

    @Override
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        if (entity.level().isClientSide || !(entity instanceof Player player)) {
            return;
        }
        // Any positive delta steps up, and any other delta, zero included, steps down. The result
        // is clamped to 1..15. For example, from a fresh 15, scrolling up stays at 15 and
        // scrolling down gives 14.
        int value = Math.max(1, Math.min(LightBlock.MAX_LEVEL, level(instance) + (delta > 0 ? 1 : -1)));
        instance.getOrCreateTag().putInt(LEVEL_TAG, value);
        instance.markDirty();
        // Shows the new level in the action bar rather than in chat.
        player.displayClientMessage(Component.literal("Faerie Light: " + value).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false; // single cast per press
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The cooldown is checked before anything else, so presses during it do nothing on either
        // side.
        if (instance.onCoolDown(mode)) {
            return;
        }
        if (!(entity.level() instanceof ServerLevel level) || !(entity instanceof Player player)) {
            return;
        }
        BlockHitResult hit = ObjectSelectionHelper.getPlayerPOVHitResult(level, entity, ClipContext.Fluid.NONE,
                24.0);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos looked = hit.getBlockPos();
        // The target cell is the one in front of the face that was hit, where a block placed on
        // that face would go.
        BlockPos place = looked.relative(hit.getDirection());

        // Looking at a light block removes it (it has no outline: the ray stops at the block it stands on).
        if (level.getBlockState(place).is(Blocks.LIGHT)) {
            // Energy is only checked once there is a light to remove.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
                return;
            }
            level.removeBlock(place, false);
            // Keeps the handler in step with the world, matching the add call made when placing.
            FaerieLightsHandler.remove(level, place);
            level.playSound(null, place, TensuraSoundEvents.GENERIC_UNCAST.get(), TensuraSkill.ABILITY_SOUND, 0.6F, 1.4F);
            instance.addMasteryPoint(entity);
            instance.setCoolDown(5, mode);
            return;
        }

        // Cells holding a non-replaceable block are refused; air and other replaceable blocks are
        // overwritten by the light.
        if (!level.getBlockState(place).canBeReplaced()) {
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, level(instance));
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(place, light, 3);
        FaerieLightsHandler.add(level, place);
        level.sendParticles(ParticleTypes.END_ROD, place.getX() + 0.5, place.getY() + 0.5, place.getZ() + 0.5,
                8, 0.2, 0.2, 0.2, 0.01);
        level.playSound(null, place, TensuraSoundEvents.CAST_LIGHT.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 1.3F);
        instance.addMasteryPoint(entity);
        // Placing sets a shorter cooldown than removing, 1 against 5.
        instance.setCoolDown(1, mode);
    }
}
