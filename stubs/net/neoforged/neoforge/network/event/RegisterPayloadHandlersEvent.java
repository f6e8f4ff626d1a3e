// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus; mods register their payload types through the registrar. */
public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() {
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
