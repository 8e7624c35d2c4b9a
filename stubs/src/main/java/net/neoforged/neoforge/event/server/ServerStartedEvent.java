// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartedEvent.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Game bus: worlds loaded, before the first tick. */
public class ServerStartedEvent extends Event {
    private final MinecraftServer server;

    /** Host. */
    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
