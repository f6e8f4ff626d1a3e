// Stand-in for Minecraft's Material: only what Tensura Minesura calls.
package net.minecraft.client.resources.model;

public class Material {
}
