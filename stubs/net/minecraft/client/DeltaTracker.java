// Stand-in for Minecraft's DeltaTracker: only what Tensura Minesura calls.
package net.minecraft.client;

public class DeltaTracker {
}
