// Stand-in for NeoForge's FMLClientSetupEvent: only what Tensura Minesura calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
