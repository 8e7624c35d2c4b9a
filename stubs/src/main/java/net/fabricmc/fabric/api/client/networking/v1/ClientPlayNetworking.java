// Stand-in for Fabric's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static ServerGamePacketListenerImpl server;

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its serverbound codec; the server handles it at the start of its next tick. */
    public static void send(CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        server.receive(new ServerboundCustomPayloadPacket(payload.type().id(), data));
    }

    /** Host: the server-side end of the client's connection, where {@link #send} goes. */
    public static void connect(ServerGamePacketListenerImpl connection) {
        server = connection;
    }

    /** Host: bytes from the server, decoded for the receiver of their type (none: dropped). */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier id, byte[] data) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null)
            handler.receive(PayloadTypeRegistry.clientboundPlay().decode(id, data), new Context() {
            });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** The mod's receivers read nothing from it. */
    public interface Context {
    }
}
