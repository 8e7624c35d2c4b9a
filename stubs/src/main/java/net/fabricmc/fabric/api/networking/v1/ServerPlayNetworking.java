// Stand-in for Fabric's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its clientbound codec and queues it on the player's connection. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = PayloadTypeRegistry.clientboundPlay().encode(payload);
        player.connection.send(new ClientboundCustomPayloadPacket(payload.type().id(), data));
    }

    /** Host: bytes from a client, decoded for the receiver of their type (none: dropped). */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer sender, Identifier id, byte[] data) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null)
            handler.receive(PayloadTypeRegistry.serverboundPlay().decode(id, data), () -> sender);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's context offers only the player, while Fabric's also gives the server and a
     * response sender.
     */
    public interface Context {
        ServerPlayer player();
    }
}
