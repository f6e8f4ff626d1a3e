// Stand-in for Minecraft's FeatureFlagSet: only what Tensura Minesura calls.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of enabled feature flags by name. */
public final class FeatureFlagSet {
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    public boolean contains(String flag) {
        return flags.contains(flag);
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }

    @Override
    public String toString() {
        return "FeatureFlagSet" + flags;
    }
}
