// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClosePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record declares no stream codec.
 */
public record ServerboundContainerClosePacket(int containerId) implements Packet<ServerGamePacketListener> {
    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleContainerClose(this);
    }
}
