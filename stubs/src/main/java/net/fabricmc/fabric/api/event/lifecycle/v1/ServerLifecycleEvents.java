// Stand-in for Fabric's net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric also has SERVER_STARTING, SERVER_STOPPING and data-pack reload events, absent here.
 */
public final class ServerLifecycleEvents {
    /** Worlds loaded, before the first tick. */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(listeners -> server ->
            listeners.forEach(listener -> listener.onServerStarted(server)));
    /** After the final save. */
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(listeners -> server ->
            listeners.forEach(listener -> listener.onServerStopped(server)));

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
