// Stand-in for Fabric's net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Fabric also has CHUNK_UNLOAD; only the load event exists here.
 */
public final class ServerChunkEvents {
    /** A chunk and its block entities are loaded. */
    public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (level, chunk, generated) ->
            listeners.forEach(listener -> listener.onChunkLoad(level, chunk, generated)));

    private ServerChunkEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }
}
