// Stand-in for Minecraft's Ingredient: only what Tensura Minesura calls.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
