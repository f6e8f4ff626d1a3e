// Stand-in for Tensura Reincarnated's AttributeHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.util;

import com.google.common.collect.MapMaker;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Senses and multipliers skills give: presence sense and analysis are kept here per entity;
 * chant speed and elemental multipliers are attribute modifiers.
 */
public final class AttributeHelper {
    public static final ResourceLocation DEFAULT_ANALYSIS = ResourceLocation.fromNamespaceAndPath("tensura", "analysis");
    private static final Map<LivingEntity, Double> PRESENCE_SENSE = new MapMaker().weakKeys().makeMap();
    private static final Map<LivingEntity, Map<ResourceLocation, int[]>> ANALYSIS = new MapMaker().weakKeys().makeMap();

    private AttributeHelper() {
    }

    // ---- presence sense ---------------------------------------------------------------

    public static void addPresenceSense(LivingEntity entity, double amount) {
        PRESENCE_SENSE.merge(entity, amount, Double::sum);
    }

    public static void removePresenceSense(LivingEntity entity, double amount) {
        PRESENCE_SENSE.put(entity, Math.max(0.0D, getPresenceSense(entity) - amount));
    }

    public static double getPresenceSense(LivingEntity entity) {
        return PRESENCE_SENSE.getOrDefault(entity, 0.0D);
    }

    // ---- analysis (level and radius per source) ---------------------------------------

    public static void addAnalysisAttributes(ServerPlayer player, int level, int radius) {
        addAnalysisAttributes(player, level, radius, DEFAULT_ANALYSIS);
    }

    public static void addAnalysisAttributes(ServerPlayer player, int level, int radius, ResourceLocation source) {
        ANALYSIS.computeIfAbsent(player, p -> new LinkedHashMap<>()).put(source, new int[] {level, radius});
    }

    public static void removeAnalysisAttributes(ServerPlayer player, boolean level, boolean radius, boolean all) {
        removeAnalysisAttributes(player, level, radius, all, DEFAULT_ANALYSIS);
    }

    /** Clears the level and/or radius the source gave (all: the whole entry). */
    public static void removeAnalysisAttributes(ServerPlayer player, boolean level, boolean radius, boolean all, ResourceLocation source) {
        Map<ResourceLocation, int[]> sources = ANALYSIS.get(player);
        if (sources == null) return;
        int[] values = sources.get(source);
        if (values == null) return;
        if (level) values[0] = 0;
        if (radius) values[1] = 0;
        if (all || (values[0] == 0 && values[1] == 0)) sources.remove(source);
    }

    /** Highest analysis level any source gives. */
    public static int getAnalysisLevel(LivingEntity entity) {
        Map<ResourceLocation, int[]> sources = ANALYSIS.get(entity);
        return sources == null ? 0 : sources.values().stream().mapToInt(v -> v[0]).max().orElse(0);
    }

    /** Largest analysis radius any source gives. */
    public static int getAnalysisRadius(LivingEntity entity) {
        Map<ResourceLocation, int[]> sources = ANALYSIS.get(entity);
        return sources == null ? 0 : sources.values().stream().mapToInt(v -> v[1]).max().orElse(0);
    }

    // ---- multipliers (attribute modifiers) --------------------------------------------

    public static void multiplyChantSpeed(ServerPlayer player, double multiplier) {
        multiply(player, TensuraAttributes.CHANT_SPEED, "chant_speed", multiplier);
    }

    public static void removeChantSpeed(ServerPlayer player, double multiplier) {
        unmultiply(player, TensuraAttributes.CHANT_SPEED, "chant_speed", multiplier);
    }

    public static void multiplyElementalBoost(LivingEntity entity, Holder<Attribute> attribute, double multiplier) {
        multiply(entity, attribute, "elemental_multiplier", multiplier);
    }

    public static void removeElementalMultiplier(LivingEntity entity, Holder<Attribute> attribute, double multiplier) {
        unmultiply(entity, attribute, "elemental_multiplier", multiplier);
    }

    private static ResourceLocation multiplierId(String name, double multiplier) {
        return ResourceLocation.fromNamespaceAndPath("tensura", name + "_x" + String.valueOf(multiplier).replace('.', '_'));
    }

    private static void multiply(LivingEntity entity, Holder<Attribute> attribute, String name, double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.addOrReplacePermanentModifier(new AttributeModifier(multiplierId(name, multiplier), multiplier - 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void unmultiply(LivingEntity entity, Holder<Attribute> attribute, String name, double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(multiplierId(name, multiplier));
    }
}
