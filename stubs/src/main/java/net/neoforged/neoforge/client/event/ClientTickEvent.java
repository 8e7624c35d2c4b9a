// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Game bus: the end of a client tick. */
    public static class Post extends ClientTickEvent {
        /** Host. */
        public Post() {
        }
    }
}
