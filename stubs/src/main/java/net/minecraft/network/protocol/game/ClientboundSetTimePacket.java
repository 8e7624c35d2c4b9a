// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetTimePacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record declares no stream codec.
 */
public record ClientboundSetTimePacket(long gameTime) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetTime(this);
    }
}
