// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a plain block map, unlike the game's packet, which carries encoded chunk and light data.
 */
public record ClientboundLevelChunkWithLightPacket(int x, int z, Map<BlockPos, BlockState> blocks, List<ClientboundBlockEntityDataPacket> blockEntities)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunk(this);
    }
}
