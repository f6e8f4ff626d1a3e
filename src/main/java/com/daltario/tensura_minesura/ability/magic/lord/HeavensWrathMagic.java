/*
 * Casting arms a timed storm that lives in the skill instance's tag. onPressed stores a pulse
 * count and the game time of the first pulse. While the count is above zero, canTick lets onTick
 * run; each due pulse decrements the count, schedules the next one PULSE_INTERVAL ticks later and
 * spawns bolts on the nearest targets. Because the first scheduled time is the cast time itself,
 * the first pulse fires on the first tick that runs after casting.
 */
package com.daltario.tensura_minesura.ability.magic.lord;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Lord magic — Heaven's Wrath. Casting raises a storm around the caster: every 5 seconds, for
 * WRATH_STORM_TICKS pulses, lightning strikes up to WRATH_MAX_BOLTS living things (nearest first)
 * within WRATH_RADIUS, each bolt dealing WRATH_BOLT_DAMAGE over WRATH_BOLT_RANGE.
 */
public class HeavensWrathMagic extends BaseLordMagic {

    /**
     * Tag key for the pulses still to fire; when it reaches zero, canTick stops the ticking.
     */
    private static final String PULSES = "wrathPulses";
    /**
     * Tag key for the game time at or after which the next pulse may fire.
     */
    private static final String NEXT = "wrathNext";
    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    private static final int PULSE_INTERVAL = 100;

    public HeavensWrathMagic() {
        super(Element.LIGHTNING);
    }

    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        // Both magics must already be mastered; mastering only one is not enough.
        return SkillUtils.isSkillMastered(player, (ManasSkill) SpiritualMagics.LIGHTNING_LANCE.get())
                && SkillUtils.isSkillMastered(player, (ManasSkill) SpiritualMagics.ELECTRO_BLAST.get());
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // A cast costs magicules only, never aura.
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return LordMagicsConfig.WRATH_MAGICULE_COST.get();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide) return;
        if (instance.onCoolDown(mode)) return;
        // The cooldown and energy checks come before the tag is written, so a failed press starts
        // no storm.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        CompoundTag tag = instance.getOrCreateTag();
        // A new cast overwrites the remaining count and restarts the schedule; it does not add
        // pulses.
        tag.putInt(PULSES, LordMagicsConfig.WRATH_STORM_TICKS.get());
        tag.putLong(NEXT, entity.level().getGameTime());
        instance.markDirty();

        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.LIGHTNING_BOLT_THUNDER, TensuraSkill.ABILITY_SOUND, 1.5F, 0.8F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(LordMagicsConfig.WRATH_COOLDOWN.get(), mode);
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.getOrCreateTag().getInt(PULSES) > 0;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag tag = instance.getOrCreateTag();
        int pulses = tag.getInt(PULSES);
        // The pulse count is checked again here, and the method also waits until the scheduled
        // time.
        if (pulses <= 0 || level.getGameTime() < tag.getLong(NEXT)) return;
        // The count and the next time are written before any bolt spawns, so each due tick fires
        // exactly one pulse.
        tag.putInt(PULSES, pulses - 1);
        tag.putLong(NEXT, level.getGameTime() + PULSE_INTERVAL);
        instance.markDirty();

        double radius = LordMagicsConfig.WRATH_RADIUS.get();
        // The search box is the caster's bounding box grown by radius on every side, so it is a
        // cube, and its corners reach further than radius. The caster and dead entities are
        // excluded.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(radius), t -> t != entity && t.isAlive());
        // Sorting by squared distance puts the nearest targets first.
        targets.sort(Comparator.comparingDouble(t -> t.distanceToSqr(entity)));
        // For example, 7 targets with a cap of 5 give 5 bolts, and 2 targets give 2 bolts.
        int bolts = Math.min(targets.size(), LordMagicsConfig.WRATH_MAX_BOLTS.get());
        for (int i = 0; i < bolts; i++) {
            LivingEntity target = targets.get(i);
            LightningBolt bolt = new LightningBolt(level, entity);
            // The cause is set only when the caster is a server player.
            if (entity instanceof ServerPlayer sp) bolt.setCause(sp);
            bolt.setSkill(entity, instance, this, 0);
            bolt.setTensuraDamage(LordMagicsConfig.WRATH_BOLT_DAMAGE.get().floatValue());
            bolt.setRadius(LordMagicsConfig.WRATH_BOLT_RANGE.get().floatValue());
            bolt.setShouldPlaceFire(false);
            // Each bolt is placed on its target's position, not on the caster.
            bolt.setPos(target.position());
            level.addFreshEntity(bolt);
        }
    }
}
