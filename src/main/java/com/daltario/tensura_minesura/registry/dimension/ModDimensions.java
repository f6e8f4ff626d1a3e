/*
 * Resource keys naming four mod dimensions, each as a Level key plus a DimensionType key that
 * share one path under tensura_minesura. The keys create nothing on their own; they resolve only
 * if a dimension and a dimension type with matching ids are registered.
 */
package com.daltario.tensura_minesura.registry.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

// Level and dimension type keys for the mod's dimensions.
public class ModDimensions {
    /**
     * Used to find the loaded level, for example server.getLevel(TRUE_NAME_TRIAL), which returns
     * null if no dimension with this id exists.
     */
    public static final ResourceKey<Level> TRUE_NAME_TRIAL = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_trial"));
    /**
     * Shares its id with the Level key without clashing, because it sits in the dimension type
     * registry.
     */
    public static final ResourceKey<DimensionType> TRUE_NAME_TRIAL_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "true_name_trial"));

    /**
     * The same pairing holds for walpurgis; the Level key selects the world and the type key its
     * dimension rules.
     */
    public static final ResourceKey<Level> WALPURGIS = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "walpurgis"));
    public static final ResourceKey<DimensionType> WALPURGIS_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "walpurgis"));

    public static final ResourceKey<Level> WHITE_SOUL_SEA = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "white_soul_sea"));
    public static final ResourceKey<DimensionType> WHITE_SOUL_SEA_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "white_soul_sea"));

    /**
     * The last pair follows the same pattern; a new dimension needs both keys with matching paths.
     */
    public static final ResourceKey<Level> CODE_HOME = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "code_home"));
    public static final ResourceKey<DimensionType> CODE_HOME_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "code_home"));
}
