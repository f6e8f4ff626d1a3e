// Stand-in for Minecraft's RenderSystem: only what Tensura Minesura calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
