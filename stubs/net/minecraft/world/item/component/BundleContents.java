// Stand-in for Minecraft's BundleContents: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

public class BundleContents {
}
