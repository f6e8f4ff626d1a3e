// Stand-in for Minecraft's DataComponents: only what Tensura Minesura calls.
package net.minecraft.core.component;

public class DataComponents {
}
