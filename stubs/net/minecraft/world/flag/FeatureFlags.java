// Stand-in for Minecraft's FeatureFlags: only what Tensura Minesura calls.
package net.minecraft.world.flag;

public class FeatureFlags {
}
