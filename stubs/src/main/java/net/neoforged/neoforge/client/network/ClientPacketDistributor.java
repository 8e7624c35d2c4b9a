// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Encodes each payload with its registered codec and sends it on the client's connection. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload);
        for (CustomPacketPayload other : payloads)
            send(other);
    }

    private static void send(CustomPacketPayload payload) {
        byte[] data = PayloadRegistrar.TO_SERVER.encode(payload);
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload.type().id(), data));
    }
}
