package com.daltario.tensura_minesura.core;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Applies {@link MobEpOverridesSavedData} to mobs over time.
 * <p>
 * The multiplier is applied on the first tick and rechecked periodically, and re-applied
 * whenever the stored value for that mob type has changed, so already-spawned mobs are
 * rescaled too.
 * <p>
 * The result is scaled against the mob's original {@link TensuraAttributes#MAX_MAGICULE}
 * and {@link TensuraAttributes#MAX_AURA} base values (remembered the first time a given
 * entity is rescaled), so repeated changes can't compound on each other.
 */
public class MobEpApplyEvents {

    /** Persistent-data keys so we remember which multiplier has already been applied to
     *  each mob - avoids re-applying every check, and makes repeated changes non-cumulative. */
    private static final String TAG_ORIGINAL_MAGICULE = "minesura_mobep_original_magicule";
    private static final String TAG_ORIGINAL_AURA = "minesura_mobep_original_aura";
    private static final String TAG_APPLIED_MULT = "minesura_mobep_applied_mult";

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (mob.level().isClientSide()) {
            return;
        }
        // apply once right away (tick 1) then re-check every 5 s (100 ticks)
        if (mob.tickCount != 1 && mob.tickCount % 100 != 0) {
            return;
        }
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        double multiplier = MobEpOverridesSavedData.get(level).get(typeId);

        // Persistent data is saved with the entity, so the originals and the applied multiplier
        // survive reloads.
        CompoundTag pd = mob.getPersistentData();
        double lastApplied = pd.contains(TAG_APPLIED_MULT) ? pd.getDouble(TAG_APPLIED_MULT) : 1.0;
        // An unset tag counts as 1.0, so a mob whose multiplier is 1.0 and was never rescaled is
        // left alone.
        if (lastApplied == multiplier) {
            return; // multiplier already applied - nothing to do
        }

        AttributeInstance magicule = mob.getAttribute(TensuraAttributes.MAX_MAGICULE);
        AttributeInstance aura = mob.getAttribute(TensuraAttributes.MAX_AURA);
        if (magicule == null && aura == null) {
            return;
        }

        // Originals are captured once, before the first rescale, so later multipliers scale from
        // them. Example: original 100, ×2 gives 200, then ×3 gives 300, not 600.
        if (!pd.contains(TAG_ORIGINAL_MAGICULE)) {
            // A missing attribute is recorded as 0.
            pd.putDouble(TAG_ORIGINAL_MAGICULE, magicule == null ? 0 : magicule.getBaseValue());
            pd.putDouble(TAG_ORIGINAL_AURA, aura == null ? 0 : aura.getBaseValue());
        }

        double baseMagicule = pd.getDouble(TAG_ORIGINAL_MAGICULE);
        double baseAura = pd.getDouble(TAG_ORIGINAL_AURA);
        double newMagicule = baseMagicule * multiplier;
        double newAura = baseAura * multiplier;

        if (magicule != null) {
            magicule.setBaseValue(newMagicule);
        }
        if (aura != null) {
            aura.setBaseValue(newAura);
        }
        pd.putDouble(TAG_APPLIED_MULT, multiplier);

        // Set current EP to the new maximums as well.
        IExistence existence = TensuraStorages.getExistenceFrom(mob);
        // Current EP is set to the new maxima on every rescale, even when it was lower.
        if (existence != null) {
            existence.setMagicule(newMagicule);
            existence.setAura(newAura);
            existence.markDirty();
        }
    }
}
