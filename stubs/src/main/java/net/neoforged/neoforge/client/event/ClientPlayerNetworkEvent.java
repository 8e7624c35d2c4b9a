// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    /** Game bus: the client leaves its server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        /** Host. */
        public LoggingOut() {
        }
    }
}
