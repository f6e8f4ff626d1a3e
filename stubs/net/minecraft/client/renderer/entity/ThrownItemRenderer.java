// Stand-in for Minecraft's ThrownItemRenderer: only what Tensura Minesura calls.
package net.minecraft.client.renderer.entity;

public class ThrownItemRenderer {
}
