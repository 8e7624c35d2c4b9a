// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, this record declares no stream codec.
 */
public record ClientboundForgetLevelChunkPacket(int x, int z) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleForgetLevelChunk(this);
    }
}
