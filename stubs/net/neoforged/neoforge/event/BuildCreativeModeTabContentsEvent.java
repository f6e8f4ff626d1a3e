// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
