// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.HostHooks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

/**
 * A server dimension: chunks load lazily from chunks/X.Z.json in its folder (a new chunk gets an oak-plank
 * floor at y = FLOOR_Y), scheduled ticks, players, saved data in data/, the game time in level.json, and the F5 level tick.
 */
public class ServerLevel extends Level {
    /** Host: the height of the floor of a newly generated chunk. */
    public static final int FLOOR_Y = -1;
    private final MinecraftServer server;
    private final Path folder;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<TickKey, Long> scheduledTicks = new LinkedHashMap<>();
    private final List<ParticleOptions> sentParticles = new ArrayList<>();

    private record TickKey(BlockPos pos, Block block) {
    }

    /** Host. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        if (NbtIo.read(folder.resolve("level.json")) instanceof Map<?, ?> data)
            gameTime = (Long) data.get("time");
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return List.copyOf(players);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Host: the particles of the last sendParticles calls (at most 256), oldest first. */
    public List<ParticleOptions> sentParticles() {
        return sentParticles;
    }

    /** Records the particle; no player sees it. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xDist,
            double yDist, double zDist, double speed) {
        // Nothing is sent to players and the result is always 0; the game's ServerLevel sends a
        // particle packet to nearby players and returns how many received it. Only the last 256
        // particles are kept, the oldest dropped first.
        if (sentParticles.size() == 256)
            sentParticles.removeFirst();
        sentParticles.add(particle);
        return 0;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        chunkSource.blockChanged(pos);
    }

    /** One pending tick per (position, block); a later request for the same pair is ignored. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.putIfAbsent(new TickKey(pos.immutable(), block), getGameTime() + delay);
    }

    /** Host: whether a tick is pending for this block at this position. */
    public boolean hasScheduledTick(BlockPos pos, Block block) {
        return scheduledTicks.containsKey(new TickKey(pos.immutable(), block));
    }

    // Players and packets

    /** Host. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
        // Every loaded chunk is sent, whatever its distance from the player; the game sends only
        // chunks within view distance.
        for (LevelChunk chunk : getLoadedChunks())
            sendChunk(player, chunk);
    }

    /** Host. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    /** Host: queues a packet for every player in this level. */
    public void sendToPlayers(Packet<ClientGamePacketListener> packet) {
        for (ServerPlayer player : players)
            player.connection.send(packet);
    }

    private void sendChunk(ServerPlayer player, LevelChunk chunk) {
        List<ClientboundBlockEntityDataPacket> blockEntities = new ArrayList<>();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values())
            blockEntities.add(ClientboundBlockEntityDataPacket.create(blockEntity));
        player.connection.send(new ClientboundLevelChunkWithLightPacket(chunk.getPos().x(), chunk.getPos().z(),
                Map.copyOf(chunk.getBlockStates()), blockEntities));
    }

    // Chunks

    /** Reads the stored chunk (or generates the floor), adds its block entities, then runs the chunk-load hook. */
    @Override
    protected LevelChunk loadChunk(int x, int z) {
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(x, z));
        chunks.put(ChunkPos.asLong(x, z), chunk);
        @SuppressWarnings("unchecked")
        Map<String, Object> tree = (Map<String, Object>) NbtIo.read(chunkFile(x, z));
        if (tree != null)
            SerializableChunkData.read(this, chunk, tree);
        else
            for (int dx = 0; dx < 16; dx++)
                for (int dz = 0; dz < 16; dz++)
                    chunk.setBlockState(new BlockPos(x * 16 + dx, FLOOR_Y, z * 16 + dz), Blocks.OAK_PLANKS.defaultBlockState());
        HostHooks.get().chunkLoaded(this, chunk);
        for (ServerPlayer player : players)
            sendChunk(player, chunk);
        return chunk;
    }

    /** Host: saves the chunk, marks its block entities removed, drops its pending ticks. */
    public void unloadChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null)
            return;
        saveChunk(chunk);
        removeChunk(x, z);
        scheduledTicks.keySet().removeIf(key -> key.pos().getX() >> 4 == x && key.pos().getZ() >> 4 == z);
        sendToPlayers(new ClientboundForgetLevelChunkPacket(x, z));
    }

    /** Host: writes every loaded chunk and the dirty saved data. */
    public void save() {
        for (LevelChunk chunk : getLoadedChunks())
            saveChunk(chunk);
        dataStorage.save();
        NbtIo.write(Map.of("time", gameTime), folder.resolve("level.json"));
    }

    private void saveChunk(LevelChunk chunk) {
        NbtIo.write(SerializableChunkData.write(chunk), chunkFile(chunk.getPos().x(), chunk.getPos().z()));
    }

    private Path chunkFile(int x, int z) {
        return folder.resolve("chunks").resolve(x + "." + z + ".json");
    }

    // Ticking

    /** Host: F5 steps 1-6 for this level. */
    public void tick() {
        // No weather, random block ticks or mob spawning happen in this tick, unlike the game's
        // level tick.
        gameTime++;
        List<Map.Entry<TickKey, Long>> due = new ArrayList<>();
        for (Map.Entry<TickKey, Long> entry : scheduledTicks.entrySet())
            if (entry.getValue() <= gameTime && hasChunkAt(entry.getKey().pos()))
                due.add(Map.entry(entry.getKey(), entry.getValue()));
        // Due ticks run in order of trigger time, ties in scheduling order since the sort is
        // stable; there is no tick priority, unlike the game's scheduled ticks.
        due.sort(Comparator.comparingLong(Map.Entry::getValue));
        due.forEach(entry -> scheduledTicks.remove(entry.getKey()));
        for (Map.Entry<TickKey, Long> entry : due) {
            BlockPos pos = entry.getKey().pos();
            BlockState state = getBlockState(pos);
            if (state.is(entry.getKey().block()))
                state.tick(this, pos, getRandom());
        }
        tickBlockEntities();
        tickEntities();
        for (ServerPlayer player : players()) {
            if (!player.containerMenu.stillValid(player))
                player.closeContainer();
            player.containerMenu.broadcastChanges();
        }
        HostHooks.get().levelTickEnd(this);
    }

    /** Host: F4, an explosion hitting every block whose centre is within {@code radius}; drops are spawned. */
    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        Vec3 center = new Vec3(x, y, z);
        Explosion explosion = new Explosion(this, source, center, radius);
        BlockPos origin = BlockPos.containing(x, y, z);
        int reach = (int) Math.ceil(radius);
        List<BlockPos> hit = new ArrayList<>();
        for (int dx = -reach; dx <= reach; dx++)
            for (int dy = -reach; dy <= reach; dy++)
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // Every non-air block whose centre lies within the radius is hit, with no
                    // rays, blast resistance or randomness; the game's explosion traces rays that
                    // resistant blocks can stop.
                    if (Vec3.atCenterOf(pos).distanceTo(center) <= radius && !isOutsideBuildHeight(pos) && hasChunkAt(pos)
                            && !getBlockState(pos).isAir())
                        hit.add(pos);
                }
        List<Map.Entry<ItemStack, BlockPos>> drops = new ArrayList<>();
        for (BlockPos pos : hit) {
            BlockState state = getBlockState(pos);
            if (!state.isAir())
                state.onExplosionHit(this, pos, explosion, (stack, at) -> drops.add(Map.entry(stack, at)));
        }
        for (Map.Entry<ItemStack, BlockPos> drop : drops)
            Block.popResource(this, drop.getValue(), drop.getKey());
        return explosion;
    }
}
