// Stand-in for NeoForge's FMLCommonSetupEvent: only what Tensura Minesura calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
