// Stand-in for Minecraft's Unbreakable: only what Tensura Minesura calls.
package net.minecraft.world.item.component;

/** Marks a stack as taking no durability damage; showInTooltip only affects the tooltip. */
public record Unbreakable(boolean showInTooltip) {
}
