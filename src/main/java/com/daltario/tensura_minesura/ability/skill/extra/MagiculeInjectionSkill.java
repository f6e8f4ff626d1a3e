/*
 * Defines a held, single-mode extra skill that moves magicule from the caster into the living
 * entity it is looking at. onHeld runs on every held tick on the server. It marks a started
 * channel with the instance tag "injecting" and adds 45 magicule to the target. Every 20 ticks
 * while the target is over its maximum, it applies magicule poison and damage, and it draws a
 * particle line through channelBeam. onRelease also runs when the hold is interrupted; it clears
 * the tag and starts the cooldown, so the next hold goes through the start check again. While the
 * skill is slotted, incoming magicule-poison damage is halved.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.TensuraConsumableItems;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Magicule Injection — Extra skill: hold a channel (100 ticks cap) on a LOOKED-AT entity within
 * 8 blocks to add magicule to theirs every tick.
 * While the target's magicule exceeds the cap, they take scaling magicule poison. A particle stream shows the link.
 *
 * Damage: -50% magicule poisoning while slotted. Acquisition: 20000 ep + Poison + Molecular/Mana
 * Manipulation mastered, having used a Full Potion.
 */
public class MagiculeInjectionSkill extends Skill {

    /**
     * Magicule checked once per hold, on the first served tick, before the "injecting" flag is
     * set.
     */
    private static final double START_MP = 500.0;
    /**
     * Magicule threshold checked on every served tick; onHeld returns false once EnergyHelper
     * reports the caster out of energy against it.
     */
    private static final double CHANNEL_MP_PER_TICK = 100.0;
    /**
     * Added to the target's magicule on every served tick, so a 100-tick hold adds 4500.
     */
    private static final double TRANSFER_PER_TICK = 45.0;
    private static final double REQUIRED_EP = 20000.0;
    /**
     * Highest hold tick still served; onHeld returns false for any tick above it.
     */
    private static final int MAX_CHANNEL_TICKS = 100;
    /**
     * Cooldown on slot 0, set on release only when a channel actually started.
     */
    private static final int CD = 20;

    /**
     * RGB dust colours for the beam: blue while the target stays within its cap, purple once it
     * overflows.
     */
    private static final Vector3f TRANSFER_BLUE = new Vector3f(0.35f, 0.75f, 1.0f);
    private static final Vector3f OVERFLOW_PURPLE = new Vector3f(0.65f, 0.2f, 0.85f);

    public MagiculeInjectionSkill() {
        super(SkillType.EXTRA);
    }

    // region behavior ──────────────────────────────────────────────────────

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "injection";
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    // endregion

    @Nullable
    @Override
    public MutableComponent getColoredName() {
        MutableComponent name = super.getName();
        return name == null ? null : name.withStyle(ChatFormatting.AQUA);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/magicule_injection.png");
    }

    // region acquisition ──────────────────────────────────────────────────────

    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        // All four checks must pass. The Full Potion check reads server statistics, so it is false
        // for any player that is not a ServerPlayer.
        if (newEP < REQUIRED_EP) return false;
        if (!SkillUtils.isSkillMastered(player, CommonSkills.POISON.get())) return false;
        if (!SkillUtils.isSkillMastered(player, ExtraSkills.MOLECULAR_MANIPULATION.get())) return false;
        if (!SkillUtils.isSkillMastered(player, ExtraSkills.MANA_MANIPULATION.get())) return false;
        return player instanceof ServerPlayer sp
                && sp.getStats().getValue(Stats.ITEM_USED.get(TensuraConsumableItems.FULL_POTION.get())) > 0;
    }

    // endregion

    // region posture: -50% magicule poison ────────────────────────────────────

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        // Halves only magicule-poison damage and only while the skill is in a slot; it always
        // returns true and leaves other damage as it is.
        if (isInSlot(entity) && source.is(TensuraDamageTypes.MAGICULE_POISON))
            amount.set(amount.get() * 0.5f);
        return true;
    }

    // endregion

    // region channel ──────────────────────────────────────────────────────────

    @Override
    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        return true;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticks, int mode) {
        // Only mode 0 exists because getModes returns 1, and the cooldown on slot 0 blocks the
        // channel before any work is done.
        if (mode != 0) return false;
        if (instance.onCoolDown(0)) return false;
        // The client reports success without acting; targeting, energy checks and magicule changes
        // happen only on the server.
        if (entity.level().isClientSide) return true;

        if (ticks > MAX_CHANNEL_TICKS) return false;
        // The looked-at entity within 8 blocks is picked again on every tick, so losing the target
        // or its death makes onHeld return false in the middle of a channel.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 8.0, true, false);
        if (target == null || !target.isAlive()) return false;

        CompoundTag tag = instance.getOrCreateTag();
        // The start cost check and cast sound apply only on the first served tick of a hold; the
        // flag stays set until onRelease clears it.
        if (!tag.getBoolean("injecting")) {
            if (EnergyHelper.isOutOfEnergy(entity, 0, START_MP)) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.0f);
                return false;
            }
            tag.putBoolean("injecting", true);
            instance.markDirty();
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST.get(), TensuraSkill.ABILITY_SOUND, 1.0f, 1.4f);
        }
        // Checked on every tick, including the first, after the start check has passed.
        if (EnergyHelper.isOutOfEnergy(entity, 0, CHANNEL_MP_PER_TICK)) return false;

        // Slows the caster while channelling.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 1, false, false, false));

        IExistence targetEp = TensuraStorages.getExistenceFrom(target);
        if (targetEp == null) return false;

        // The cap is read before the transfer, so overflowing means the magicule after adding 45
        // is strictly above this maximum.
        double cap = EnergyHelper.getMaxMagicule(target);
        targetEp.setMagicule(targetEp.getMagicule() + TRANSFER_PER_TICK);
        targetEp.markDirty();

        boolean overflowing = targetEp.getMagicule() > cap;
        if (overflowing && ticks % 20 == 0) {
            // Example: a cap of 1000 and magicule of 1250 give (250 / 1000) / 0.1 = 2.5, which
            // truncates to amplifier 2, so 1000 ticks of poison and 22 damage. At 1300 or more the
            // amplifier is clamped to 3. A cap of 0 with positive overflow gives an infinite
            // ratio, which also clamps to 3.
            int amp = (int) Math.min(3, (targetEp.getMagicule() - cap) / cap / 0.1); // +10% overflow per level
            MobEffectInstance current = target.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON));
            // Keeps the stronger of the new and the existing amplifier, capped at 3, so applying
            // it again never weakens poison the target already has.
            if (current != null) amp = Math.max(amp, Math.min(3, current.getAmplifier()));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON),
                    600 + 200 * amp, amp));
            target.hurt(TensuraDamageTypes.getDamageSource(entity.level(), TensuraDamageTypes.MAGICULE_POISON),
                    10f + 6f * amp);
            entity.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.WITCH_DRINK, TensuraSkill.ABILITY_SOUND, 0.8f, 0.7f);
        }
        // The beam is drawn on every served tick whether or not the target overflows; only its
        // colour changes.
        channelBeam(entity, target, overflowing);

        // Grants one mastery point per 20 hold ticks that pass all checks.
        if (ticks % 20 == 0) instance.addMasteryPoint(entity);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int ticks, int key, int mode) {
        // Nothing runs on the client because the tag is server state.
        if (entity.level().isClientSide) return;
        CompoundTag tag = instance.getOrCreateTag();
        // Only a hold that passed the start check sets the cooldown, so a hold that failed on its
        // first tick can be retried at once.
        if (mode == 0 && tag.getBoolean("injecting")) {
            tag.remove("injecting");
            instance.setCoolDown(CD, 0);
            instance.markDirty();
        }
    }

    private void channelBeam(LivingEntity from, LivingEntity to, boolean overflowing) {
        // A ServerLevel is needed to broadcast particles; when called from onHeld this is always
        // the server.
        if (!(from.level() instanceof ServerLevel level)) return;
        // Draws only on the caster's even game ticks, which halves the particle count.
        if (from.tickCount % 2 != 0) return;

        // The line starts 0.3 below the caster's eyes and ends at half the target's bounding-box
        // height.
        Vec3 start = from.getEyePosition().add(0, -0.3, 0);
        Vec3 end = to.position().add(0, to.getBbHeight() * 0.5, 0);
        Vec3 delta = end.subtract(start);
        // Uses three points per block with at least 4 steps: a target 8 blocks away gives 24 steps
        // and 25 particles, counting both ends.
        int steps = (int) Math.max(4, delta.length() * 3);
        DustParticleOptions dust = new DustParticleOptions(overflowing ? OVERFLOW_PURPLE : TRANSFER_BLUE, 0.8f);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(delta.scale(i / (double) steps));
            level.sendParticles(dust, point.x, point.y, point.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    // endregion
}
