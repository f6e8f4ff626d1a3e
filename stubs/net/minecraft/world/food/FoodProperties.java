// Stand-in for Minecraft's FoodProperties: only what the stand-in's edible items need.
package net.minecraft.world.food;

/** What eating an item gives: food points and a saturation modifier. */
public record FoodProperties(int nutrition, float saturation) {
}
