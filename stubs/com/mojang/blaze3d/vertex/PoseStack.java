// Stand-in for Minecraft's PoseStack: only what Tensura Minesura calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}
