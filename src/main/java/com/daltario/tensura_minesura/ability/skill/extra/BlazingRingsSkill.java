/*
 * Aura-paid twin of the magicule ring skill. A server-side press adds one ring, up to five, and
 * stores the count as an int in the entity's persistent data. onPressed checks in this order: a
 * sneak press clears, a press at the cap is refused, and too little aura fails. Only then does it
 * take the aura, add a ring, grant mastery and play sound and particles. Every write goes through
 * setRings, which syncs a server player's count.
 */
package com.daltario.tensura_minesura.ability.skill.extra;

import com.daltario.tensura_minesura.event.HeartArtsHandler;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.particle.TensuraParticleHelper;
import io.github.manasmods.tensura.particle.TensuraParticleUtils;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Blazing Rings — Aura-based twin to {@link ArcaneRingsSkill}.
 *
 * <p>Each cast costs {@value #RING_COST} aura and adds one ring. Max
 * {@value #MAX_RINGS} rings; sneak-cast clears.
 *
 * <p>The count is persisted via {@link #RINGS_KEY} and synced through
 * {@link HeartArtsHandler#syncRings}.
 */
public class BlazingRingsSkill extends Skill {

    /**
     * Cap on the stored count: onPressed stops adding rings once getRings reaches it.
     */
    public static final int MAX_RINGS = 5;
    public static final double RING_COST = 120.0D;
    public static final double DRAIN = 40.0D;
    public static final double DMG_PER_RING = 0.06D;
    public static final double DMG_PER_RING_MASTERED = 0.08D;
    public static final double ARMOR_IGNORE_PER_RING = 0.05D;
    public static final double ARMOR_IGNORE_PER_RING_MASTERED = 0.07D;
    public static final int COOLDOWN_SECONDS = 8;

    /**
     * Own persistent-data key, so blazing and arcane counts are stored separately on the same
     * entity.
     */
    public static final String RINGS_KEY = "MinesuraBlazingRings";

    public BlazingRingsSkill() { super(SkillType.EXTRA); }

    @Override public int  getModes(ManasSkillInstance instance)      { return 1; }
    @Override public String getModeId(ManasSkillInstance i, int m)   { return "blazing_rings"; }

    public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m)     { return 0D; }
    public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0D; }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Nullable
    public MutableComponent getColoredName() {
        MutableComponent n = super.getName();
        return n == null ? null : n.withStyle(ChatFormatting.YELLOW);
    }
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", "textures/skill/blazing_rings.png");
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server runs this, so the aura debit, the count and the sync happen once per
        // press.
        if (entity.level().isClientSide) return;

        // A sneak press clears without cost or mastery; with zero rings it does nothing, not even
        // a sound.
        if (entity.isShiftKeyDown()) {
            int current = getRings(entity);
            if (current > 0) {
                setRings(entity, 0);
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.3F);
            }
            return;
        }

        int current = getRings(entity);
        // Refused before any aura is checked or taken, so pressing at five rings is free.
        if (current >= MAX_RINGS) {
            entity.sendSystemMessage(Component.translatable("tensura_minesura.blazing_rings.max_rings")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        double cost = RING_COST;
        // A null existence is treated as too little aura. The whole cost is checked up front, so
        // the debit below only runs when the full amount is there.
        if (ex == null || ex.getAura() < cost) {
            entity.sendSystemMessage(Component.translatable("tensura_minesura.blazing_rings.no_aura")
                    .withStyle(ChatFormatting.RED));
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            return;
        }
        EnergyHelper.isOutOfAuraConsuming(entity, cost);

        // The count is stored only after the aura is taken.
        setRings(entity, current + 1);
        instance.addMasteryPoint(entity);

        // Pitch climbs 0.08 per ring from 0.9: one ring gives 0.98, three give 1.14, five give
        // 1.30.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                ModSounds.BLAZING_RING.get(), TensuraSkill.ABILITY_SOUND, 1.0F,
                0.9F + 0.08F * (current + 1));
        // Wave radii are 2.2× and 2.8× the hitbox width, at 55% and 35% of its height.
        float w = entity.getBbWidth();
        TensuraParticleHelper.spawnServerParticles(entity.level(), TensuraParticleUtils.getGoldWave(0.8F, w * 2.2F, -0.2F, true), entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ());
        TensuraParticleHelper.spawnServerParticles(entity.level(), TensuraParticleUtils.getRedWave(0.8F,  w * 2.8F, -0.2F, true), entity.getX(), entity.getY() + entity.getBbHeight() * 0.35, entity.getZ());
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) { }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Clears through setRings so the key is dropped and a server player also gets the zero
        // synced.
        setRings(entity, 0);
    }

    // ── Ring data helpers ────────────────────────────────────────────────────

    public static int getRings(LivingEntity entity) {
        // An absent key reads as 0 through CompoundTag.getInt.
        return entity.getPersistentData().getInt(RINGS_KEY);
    }

    public static void setRings(LivingEntity entity, int rings) {
        // A count of zero or below removes the key rather than storing 0. The sync reaches only a
        // ServerPlayer.
        if (rings <= 0) entity.getPersistentData().remove(RINGS_KEY);
        else entity.getPersistentData().putInt(RINGS_KEY, rings);
        if (entity instanceof ServerPlayer sp) HeartArtsHandler.syncRings(sp);
    }
}
