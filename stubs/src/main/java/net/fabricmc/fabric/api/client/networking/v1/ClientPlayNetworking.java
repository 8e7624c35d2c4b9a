// Stand-in for Fabric's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its serverbound codec and sends it on the client's connection. */
    public static void send(CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload.type().id(), data));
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
