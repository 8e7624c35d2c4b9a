// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Encodes each payload with its registered codec and queues it on the player's connection. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload other : payloads)
            send(player, other);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = PayloadRegistrar.TO_CLIENT.encode(payload);
        player.connection.send(new ClientboundCustomPayloadPacket(payload.type().id(), data));
    }
}
