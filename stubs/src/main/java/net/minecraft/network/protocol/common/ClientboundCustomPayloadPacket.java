// Stand-in for Minecraft's net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;

/** Host: a payload already encoded by the loader with its StreamCodec. */
public record ClientboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }
}
