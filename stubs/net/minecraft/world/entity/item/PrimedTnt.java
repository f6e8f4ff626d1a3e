// Stand-in for Minecraft's PrimedTnt: only what Tensura Minesura calls.
package net.minecraft.world.entity.item;

public class PrimedTnt {
}
