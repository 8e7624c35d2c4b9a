// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record declares no stream codec.
 */
public record ClientboundContainerSetDataPacket(int containerId, int id, int value)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerSetData(this);
    }
}
