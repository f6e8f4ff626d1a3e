// Stand-in for Minecraft's RegistryOps: only what Tensura Minesura calls.
package net.minecraft.resources;

public class RegistryOps<T> {
}
