// Stand-in for Minecraft's block state Property: only what Tensura Minesura calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block state property with its possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
