// Stand-in for Minecraft's ContainerData: only what Tensura Minesura calls.
package net.minecraft.world.inventory;

/** Numbered ints a menu keeps in step between server and screen. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
