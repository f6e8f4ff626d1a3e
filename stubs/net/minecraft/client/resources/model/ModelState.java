// Stand-in for Minecraft's ModelState: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

public interface ModelState {
}
