// Stand-in for Minecraft's DataComponentType: only what Tensura Minesura calls.
package net.minecraft.core.component;

public class DataComponentType {
}
