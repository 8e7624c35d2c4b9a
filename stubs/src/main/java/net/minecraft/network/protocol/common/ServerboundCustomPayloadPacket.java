// Stand-in for Minecraft's net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.Identifier;

/** Host: a payload already encoded by the loader with its StreamCodec. */
public record ServerboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleCustomPayload(this);
    }
}
