// Stand-in for NeoForge's NeoForge: only what Tensura Minesura calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game event bus (a real bus from the served library). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
