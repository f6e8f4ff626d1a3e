// Stand-in for Minecraft's Stats: only what Tensura Minesura calls.
package net.minecraft.stats;

public class Stats {
}
