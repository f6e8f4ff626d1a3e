// Stand-in for Minecraft's Particle: only what Tensura Minesura's particle providers make.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** One client particle: where it is and how it moves (nothing is drawn headless). */
public class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }
}
