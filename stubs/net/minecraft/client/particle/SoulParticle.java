// Stand-in for Minecraft's SoulParticle: only what Tensura Minesura calls.
package net.minecraft.client.particle;

public class SoulParticle {
    public static class Provider {
    }
}
