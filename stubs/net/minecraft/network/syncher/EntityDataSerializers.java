// Stand-in for Minecraft's EntityDataSerializers: only what Tensura Minesura calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
