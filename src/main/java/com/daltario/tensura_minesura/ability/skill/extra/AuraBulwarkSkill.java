package com.daltario.tensura_minesura.ability.skill.extra;

import com.daltario.tensura_minesura.network.ModNetworking;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.particle.TensuraParticleUtils;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.jetbrains.annotations.Nullable;

/**
 * Aura Bulwark — drops the multilayer barrier and raises a strong aura barrier.
 *
 * <p>Cast (default) — self only: drops {@code tensura:multilayer_barrier}
 * and sets the caster's {@link #BARRIER_KEY} to
 * {@code maxHealth × }{@value #POINT_MULTIPLIER}. Casting again while the
 * bulwark is up breaks it.
 *
 * <p>Shift-cast — target an ally: the ally is given a barrier of
 * {@code maxHealth × }{@value #ALLY_POINT_MULTIPLIER}. Allies cannot stack
 * a second bulwark.
 *
 * <p>The barrier pool is synced to players through {@link ModNetworking}.
 */
public class AuraBulwarkSkill extends Skill {

    /** Self-cast barrier multiplier of max health. */
    public static final double POINT_MULTIPLIER = 1.5D;
    /** Ally-cast barrier multiplier of max health. */
    public static final double ALLY_POINT_MULTIPLIER = 0.75D;
    public static final double AURA_COST = 20.0D;
    private static final int COOLDOWN = 10;
    /** Persistent-data key holding the flat barrier pool. */
    public static final String BARRIER_KEY = "MinesuraAuraBulwark";

    public AuraBulwarkSkill() { super(SkillType.EXTRA); }

    @Override public int  getModes(ManasSkillInstance instance)      { return 1; }
    @Override public String getModeId(ManasSkillInstance i, int m)   { return "aura_bulwark"; }

    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m)     { return 0D; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0D; }
    @Nullable
    public MutableComponent getColoredName() {
        MutableComponent n = super.getName();
        return n == null ? null : n.withStyle(ChatFormatting.YELLOW);
    }
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/aura_bulwark.png");
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The press falls through to the self-cast branch when not sneaking, or when no entity is
        // targeted within 5 blocks.
        LivingEntity target = entity.isShiftKeyDown()
                ? ObjectSelectionHelper.getTargetingEntity(entity, 5.0D, false)
                : null;

        if (target != null) {
            // Shift-cast: barrier goes to the targeted ally.
            if (hasBulwark(target) || !SubordinateHelper.isAlly(entity, target)) {
                entity.sendSystemMessage(Component.translatable("tensura.ability.activation_failed")
                        .withStyle(ChatFormatting.RED));
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
                return;
            }
            // For example, a target with 20 max health gets 20 × 0.75 = 15 points. The target's
            // multilayer barrier is not touched.
            setBulwark(target, (float) (target.getMaxHealth() * ALLY_POINT_MULTIPLIER));
            raiseEffects(target);
        } else {
            // Self-cast: drop the multilayer barrier, raise bulwark.
            if (hasBulwark(entity)) {
                breakBulwark(entity);
                return;
            }
            // This runs before the bulwark is set, so the caster does not keep both barriers after
            // casting.
            dropMultilayerBarrier(entity);
            // For example, 20 max health gives 20 × 1.5 = 30 points.
            setBulwark(entity, (float) (entity.getMaxHealth() * POINT_MULTIPLIER));
            raiseEffects(entity);
        }

        // This is reached only after a bulwark was actually raised, on the caster or on an ally.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(COOLDOWN, mode);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // breakBulwark does nothing when no bulwark is held, so forgetting the skill without one
        // plays no sound.
        breakBulwark(entity);
    }

    // ── Bulwark helpers ──────────────────────────────────────────────────────

    /** Removes {@code tensura:multilayer_barrier} modifiers from {@code entity}. Idempotent. */
    public static void dropMultilayerBarrier(LivingEntity entity) {
        AttributeInstance ai = entity.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        // Modifiers are stripped only when the attribute exists and is positive. Calling this on
        // an entity without the barrier does nothing.
        if (ai != null && ai.getValue() > 0D) {
            ai.removeModifiers();
        }
    }

    public static boolean hasBulwark(LivingEntity entity) {
        // A missing key reads as 0, and a pool at or below 0 counts as no bulwark.
        return entity.getPersistentData().getFloat(BARRIER_KEY) > 0F;
    }

    public static void setBulwark(LivingEntity entity, float points) {
        // The value is stored as given. Points of 0 or less leave the entity counted as having no
        // bulwark.
        entity.getPersistentData().putFloat(BARRIER_KEY, points);
        if (entity instanceof ServerPlayer sp) ModNetworking.sendBarrier(sp, points);
    }

    /** Clears the bulwark and pushes a 0-point sync so the client HUD disappears. */
    public static void breakBulwark(LivingEntity entity) {
        // This early return keeps the break sound and the 0-point sync from firing when nothing
        // was up.
        if (!hasBulwark(entity)) return;
        entity.getPersistentData().remove(BARRIER_KEY);
        if (entity instanceof ServerPlayer sp) ModNetworking.sendBarrier(sp, 0F);
        // The sound is played only server-side, where it reaches nearby clients.
        if (!entity.level().isClientSide) {
            entity.level().playSound(null, entity.blockPosition(),
                    TensuraSoundEvents.BARRIER_BREAK.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
        }
    }

    // ── FX ───────────────────────────────────────────────────────────────────

    private static void raiseEffects(LivingEntity e) {
        // The effects play at the entity passed in, which is the ally on a shift-cast.
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                TensuraSoundEvents.DEFENCE_ACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);

        float w = e.getBbWidth();
        double cx = e.getX();
        double cz = e.getZ();
        // Two rings at each of three heights, illustrating the layered barrier.
        double yTop = e.getY() + e.getBbHeight() * 0.75;
        double yMid = e.getY() + e.getBbHeight() * 0.50;
        double yBot = e.getY() + e.getBbHeight() * 0.25;

        ring(e, TensuraParticleUtils.getBlueWave(0.8F,     w * 2.5F, -0.2F, true), cx, yTop, cz);
        ring(e, TensuraParticleUtils.getColorlessWave(0.8F, w * 3.5F, -0.2F, true), cx, yTop, cz);
        ring(e, TensuraParticleUtils.getPurpleWave(0.8F,   w * 3.0F, -0.2F, true), cx, yMid, cz);
        ring(e, TensuraParticleUtils.getBlueWave(0.8F,     w * 4.0F, -0.2F, true), cx, yMid, cz);
        ring(e, TensuraParticleUtils.getBlueWave(0.8F,     w * 2.5F, -0.2F, true), cx, yBot, cz);
        ring(e, TensuraParticleUtils.getColorlessWave(0.8F, w * 3.5F, -0.2F, true), cx, yBot, cz);
    }

    private static void ring(LivingEntity e, ParticleOptions wave, double x, double y, double z) {
        TensuraParticleHelper.spawnServerParticles(e.level(), wave, x, y, z);
    }
}
