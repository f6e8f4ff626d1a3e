// Stand-in for Minecraft's TridentItem: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class TridentItem {
}
