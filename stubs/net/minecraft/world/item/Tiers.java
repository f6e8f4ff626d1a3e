// Stand-in for Minecraft's Tiers: only what Tensura Minesura calls.
package net.minecraft.world.item;

public enum Tiers {
    ;
}
