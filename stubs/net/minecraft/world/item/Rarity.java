// Stand-in for Minecraft's Rarity: only what Tensura Minesura calls.
package net.minecraft.world.item;

public enum Rarity {
    ;
}
