// Stand-in for NeoForge's RegisterShadersEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.bus.api.Event;

/** Mod-bus event collecting shaders; each one's load callback runs when it is registered. */
public class RegisterShadersEvent extends Event {
    private final Object resourceProvider;
    private final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(Object resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /** Where shader sources would be read from (nothing is read headless). */
    public Object getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        // NeoForge runs these callbacks after the whole event; here at once.
        onLoaded.accept(shader);
    }

    public List<ShaderInstance> getShaders() {
        return Collections.unmodifiableList(shaders);
    }
}
