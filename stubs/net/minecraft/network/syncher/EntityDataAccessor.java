// Stand-in for Minecraft's EntityDataAccessor: only what Tensura Minesura calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
