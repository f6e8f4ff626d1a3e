// Stand-in for NeoForge's FMLEnvironment: only what Tensura Minesura calls.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
