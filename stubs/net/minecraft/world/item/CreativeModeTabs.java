// Stand-in for Minecraft's CreativeModeTabs: only what Tensura Minesura calls.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
