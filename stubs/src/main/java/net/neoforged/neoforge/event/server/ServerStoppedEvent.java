// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppedEvent.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Game bus: after the final save. */
public class ServerStoppedEvent extends Event {
    private final MinecraftServer server;

    /** Host. */
    public ServerStoppedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
