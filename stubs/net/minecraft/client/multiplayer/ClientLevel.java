// Stand-in for Minecraft's ClientLevel: only what Tensura Minesura calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The client's copy of a level. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The sky colour at a position: the plain daytime sky. */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        return new Vec3(0x78 / 255.0, 0xA7 / 255.0, 0xFF / 255.0);
    }
}
