// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundContainerClosePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int containerId) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerClose(this);
    }
}
