// Stand-in for Minecraft's ContainerListener: only what Tensura Minesura calls.
package net.minecraft.world;

/** Told when a SimpleContainer changes. */
@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
