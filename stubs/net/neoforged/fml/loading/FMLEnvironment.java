// Stand-in for NeoForge's FMLEnvironment: only what Tensura Minesura calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this process runs as; settable by the start (CLIENT for the headless start). */
    public static Dist dist = Dist.CLIENT;
}
