// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Collects changed positions; at the end of the tick sends their states and block-entity updates (F10). */
public class ServerChunkCache {
    private final ServerLevel level;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    /** Host. */
    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void blockChanged(BlockPos pos) {
        changed.add(pos.immutable());
    }

    /** Host: sends and forgets the queued changes. */
    public void broadcastChanges() {
        List<BlockPos> positions = List.copyOf(changed);
        changed.clear();
        for (BlockPos pos : positions) {
            if (!level.hasChunkAt(pos))
                continue;
            // Every player in the level gets a single-block update; the game batches changes by
            // chunk section for players tracking that chunk.
            level.sendToPlayers(new ClientboundBlockUpdatePacket(pos, level.getBlockState(pos)));
            BlockEntity blockEntity = level.getBlockEntity(pos);
            Packet<ClientGamePacketListener> update = blockEntity == null ? null : blockEntity.getUpdatePacket();
            if (update != null)
                level.sendToPlayers(update);
        }
    }
}
