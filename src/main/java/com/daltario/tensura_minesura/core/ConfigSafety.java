package com.daltario.tensura_minesura.core;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Small helpers that keep modules running even when their NeoForge config hasn't loaded yet. */
public final class ConfigSafety {

    private ConfigSafety() {}

    /** Returns the configured value, or the spec default if the config hasn't loaded. */
    public static double get(ModConfigSpec spec, ModConfigSpec.DoubleValue value) {
        return spec.isLoaded() ? value.get() : value.getDefault();
    }

    /**
     * Int counterpart of the double overload: it falls back to the spec default until the config
     * has loaded.
     */
    public static int get(ModConfigSpec spec, ModConfigSpec.IntValue value) {
        return spec.isLoaded() ? value.get() : value.getDefault();
    }
}
