// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class RegisterDimensionSpecialEffectsEvent {
}
