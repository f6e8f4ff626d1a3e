// Stand-in for NeoForge's ModList: only what Tensura Minesura calls.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The set of loaded mod ids. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Marks a mod id as loaded (done by the start for the mods it sets up). */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
