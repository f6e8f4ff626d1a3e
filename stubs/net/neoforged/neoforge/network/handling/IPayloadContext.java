// Stand-in for NeoForge's IPayloadContext: only what Tensura Minesura calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

/** What a payload handler gets: the player on the receiving side's view, and a way to run work on the main thread. */
public interface IPayloadContext {
    /** Server side: the sending ServerPlayer. Client side: the local player. */
    Player player();

    /** Runs the task (everything runs on one thread here, so at once). */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
