// Stand-in for NeoForge's FMLClientSetupEvent: only what Tensura Minesura calls.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus after registration, on the client only. */
public class FMLClientSetupEvent extends Event {
    public FMLClientSetupEvent() {
    }

    /** Runs the work on the main thread; everything runs on one thread here, so at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
