// Stand-in for Minecraft's FoodData: only what Tensura Minesura calls.
package net.minecraft.world.food;

public class FoodData {
}
