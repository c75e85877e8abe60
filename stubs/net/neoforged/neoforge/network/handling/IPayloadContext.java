// Stand-in for NeoForge's IPayloadContext (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread (the client: at its next tick). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
