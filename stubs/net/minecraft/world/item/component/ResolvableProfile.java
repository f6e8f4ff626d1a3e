// Stand-in for Minecraft's ResolvableProfile: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

public class ResolvableProfile {
}
