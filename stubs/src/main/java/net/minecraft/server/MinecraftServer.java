// Stand-in for Minecraft's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The integrated server: one overworld saved under the save directory (chunks and saved data load lazily),
 * players that join by name, the tick loop and the final save.
 */
public class MinecraftServer {
    /** Host: chunks within this radius of the spawn chunk load when a player joins. */
    public static final int JOIN_CHUNK_RADIUS = 1;
    private final Path saveDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;
    private boolean running;

    /** Host. */
    public MinecraftServer(Path saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    /** Host: loads the item tags, creates the overworld, then runs the started hook. */
    public void start() {
        Objects.requireNonNull(BuiltInRegistries.BLOCK);
        TagLoader.load(BuiltInRegistries.ITEM, "item");
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD,
                saveDirectory.resolve("dimensions").resolve("minecraft").resolve("overworld")));
        running = true;
        HostHooks.get().serverStarted(this);
    }

    /** Host: a survival player at the spawn (0.5, 0, 0.5) with the nearby chunks sent; then the join hook. */
    public ServerPlayer join(String name) {
        ServerLevel level = overworld();
        for (int x = -JOIN_CHUNK_RADIUS; x <= JOIN_CHUNK_RADIUS; x++)
            for (int z = -JOIN_CHUNK_RADIUS; z <= JOIN_CHUNK_RADIUS; z++)
                level.getChunk(x, z);
        ServerPlayer player = new ServerPlayer(this, level, name);
        player.setPos(0.5, 0, 0.5);
        playerList.add(player);
        level.addPlayer(player);
        HostHooks.get().playerJoined(player);
        return player;
    }

    /** Host: the player leaves: its menu closes (carried items come back) and it is removed. */
    public void leave(ServerPlayer player) {
        player.doCloseContainer();
        player.disconnect();
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        playerList.remove(player);
        player.level().removePlayer(player);
    }

    /** Host: one tick: serverbound packets, F5 per level, the server-tick hook, then F10 and the packet flush. */
    public void tickServer() {
        tickCount++;
        for (ServerPlayer player : List.copyOf(playerList.getPlayers()))
            player.connection.handleIncoming();
        for (ServerLevel level : getAllLevels())
            level.tick();
        HostHooks.get().serverTickEnd(this);
        for (ServerLevel level : getAllLevels()) {
            level.getChunkSource().broadcastChanges();
            level.sendToPlayers(new ClientboundSetTimePacket(level.getGameTime()));
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers()))
            player.connection.flush();
    }

    /** Host: writes every loaded chunk and the dirty saved data of each level. */
    public void saveAll() {
        for (ServerLevel level : getAllLevels())
            level.save();
    }

    /** Host: players leave, everything is saved, then the stopped hook runs. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers()))
            leave(player);
        saveAll();
        running = false;
        HostHooks.get().serverStopped(this);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** Null for a dimension that does not exist. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Host. */
    public boolean isRunning() {
        return running;
    }

    /** Host. */
    public Path getSaveDirectory() {
        return saveDirectory;
    }
}
