// Stand-in for Fabric's net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Fabric also has INIT and JOIN events; only DISCONNECT exists here.
 */
public final class ClientPlayConnectionEvents {
    /** The client leaves its server. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) ->
            listeners.forEach(listener -> listener.onPlayDisconnect(handler, client)));

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
