// Stand-in for Minecraft's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * Blocks in chunks, block entities with their tickers, and entities. setBlock runs flow F0 on a server
 * level; on a client level it only stores the state and adds or removes block entities.
 */
public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /** Host: the build height is [MIN_Y, MAX_Y). */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    private static final int MAX_UPDATE_DEPTH = 512;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    private final WorldBorder worldBorder = new WorldBorder();
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<BlockEntity, BlockEntityTicker<?>> tickers = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Host: the client mirrors the server's time. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Null on a client level. */
    public MinecraftServer getServer() {
        return null;
    }

    public FeatureFlagSet enabledFeatures() {
        // Always an empty flag set here; Minecraft returns the features enabled for the world.
        return FeatureFlagSet.of();
    }

    public HolderLookup.Provider registryAccess() {
        // Always the empty provider here, whereas Minecraft gives the level's own registries.
        return HolderLookup.Provider.EMPTY;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public boolean isOutsideBuildHeight(BlockPos pos) {
        // The build range is fixed at [-64, 320) for every dimension here; Minecraft reads each
        // level's minimum height and height from its dimension type.
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    // Chunks

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** The chunk, loaded (server) or created empty (client) when absent. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        return chunk != null ? chunk : loadChunk(x, z);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Host: makes an absent chunk present; a client level starts it empty. */
    protected LevelChunk loadChunk(int x, int z) {
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(x, z));
        chunks.put(ChunkPos.asLong(x, z), chunk);
        return chunk;
    }

    /** Host: the loaded chunks. */
    public List<LevelChunk> getLoadedChunks() {
        return List.copyOf(chunks.values());
    }

    /** Host: drops a chunk; its block entities are marked removed. */
    public void removeChunk(int x, int z) {
        LevelChunk chunk = chunks.remove(ChunkPos.asLong(x, z));
        if (chunk != null)
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                tickers.remove(blockEntity);
                blockEntity.setRemoved();
            }
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    /** The same instance every time while it stays. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public boolean isWaterAt(BlockPos pos) {
        return getBlockState(pos).is(Blocks.WATER);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /** F0 with a cap on nested shape updates. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (isOutsideBuildHeight(pos))
            return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state)
            return false;
        boolean server = !clientSide;
        boolean blockChanged = old.getBlock() != state.getBlock();
        BlockEntity blockEntity = chunk.getBlockEntity(pos);
        if (blockEntity != null && blockChanged) {
            if (server)
                blockEntity.preRemoveSideEffects(pos, old);
            blockEntity.setRemoved();
            chunk.removeBlockEntity(pos);
            tickers.remove(blockEntity);
        }
        chunk.setBlockState(pos, state);
        if (blockEntity != null && !blockChanged) {
            blockEntity.setBlockState(state);
            updateTicker(blockEntity);
        }
        if (server && blockChanged)
            old.affectNeighborsAfterRemoval((ServerLevel) this, pos, false);
        if (server)
            state.onPlace(this, pos, old, false);
        if (state.getBlock() instanceof EntityBlock entityBlock && chunk.getBlockState(pos) == state
                && chunk.getBlockEntity(pos) == null) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null)
                addBlockEntity(created);
        }
        if (!server)
            return true;
        if ((flags & Block.UPDATE_CLIENTS) != 0)
            sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0)
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                if (!isOutsideBuildHeight(neighbor) && hasChunkAt(neighbor))
                    getBlockState(neighbor).handleNeighborChanged(this, neighbor, state.getBlock(), false);
            }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && depth > 0)
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                if (isOutsideBuildHeight(neighbor) || !hasChunkAt(neighbor))
                    continue;
                BlockState current = getBlockState(neighbor);
                BlockState updated = current.updateShape(this, this, neighbor, direction.getOpposite(), pos, state, random);
                if (updated == current)
                    continue;
                if (updated.isAir())
                    destroyBlock(neighbor, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, depth - 1);
                else
                    setBlock(neighbor, updated, flags & ~Block.UPDATE_NEIGHBORS, depth - 1);
            }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // movedByPiston is ignored and the position always becomes air; Minecraft places the block
        // of whatever fluid is left there and adds the piston flag to UPDATE_ALL.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, MAX_UPDATE_DEPTH);
    }

    /** Drops the block's loot if asked, then sets air. */
    public boolean destroyBlock(BlockPos pos, boolean drop, int depth) {
        BlockState state = getBlockState(pos);
        if (state.isAir())
            return false;
        if (drop)
            LootTable.drops(state).forEach(stack -> Block.popResource(this, pos, stack));
        // No break event (sound and particles) is raised before the block turns to air, unlike
        // Minecraft's destroyBlock.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, depth);
    }

    /** Queues F10 on a server level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    // Block entities

    /** Host: puts a block entity in its chunk: level set, clearRemoved(), ticker taken. */
    public void addBlockEntity(BlockEntity blockEntity) {
        LevelChunk chunk = getChunkAt(blockEntity.getBlockPos());
        BlockEntity old = chunk.getBlockEntity(blockEntity.getBlockPos());
        if (old != null && old != blockEntity) {
            old.setRemoved();
            tickers.remove(old);
        }
        chunk.setBlockEntity(blockEntity);
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        updateTicker(blockEntity);
    }

    private void updateTicker(BlockEntity blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<?> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(this, state, blockEntity.getType()) : null;
        if (ticker == null)
            tickers.remove(blockEntity);
        else
            tickers.put(blockEntity, ticker);
    }

    /** Host: F5 step 3, each loaded block entity with a ticker. */
    @SuppressWarnings("unchecked")
    public void tickBlockEntities() {
        for (Map.Entry<BlockEntity, BlockEntityTicker<?>> entry : List.copyOf(tickers.entrySet())) {
            BlockEntity blockEntity = entry.getKey();
            if (!blockEntity.isRemoved() && tickers.containsKey(blockEntity))
                ((BlockEntityTicker<BlockEntity>) entry.getValue()).tick(this, blockEntity.getBlockPos(),
                        blockEntity.getBlockState(), blockEntity);
        }
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities)
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box))
                found.add(type.cast(entity));
        return found;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities)
            if (entity instanceof Player player && player.getUUID().equals(uuid))
                return player;
        return null;
    }

    /** Host: every entity still in the level. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    /** Host: F5 step 4: ticks every entity, seats riders on their vehicles, forgets removed entities. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities))
            if (!entity.isRemoved())
                entity.tick();
        for (Entity entity : List.copyOf(entities))
            if (entity.getVehicle() != null && !entity.isRemoved())
                entity.getVehicle().positionRider(entity);
        entities.removeIf(Entity::isRemoved);
    }

    // Effects: only the played sounds are recorded.
    private final List<SoundEvent> sounds = new ArrayList<>();

    /** Host: the last sounds played (at most 256), oldest first. */
    public List<SoundEvent> sounds() {
        return sounds;
    }

    /**
     * Ignored here; Minecraft sends the event to nearby players.
     */
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound itself is kept, in a list capped at 256 that drops its oldest entry
        // first; position, source, volume and pitch are ignored and nothing is heard, unlike in
        // Minecraft.
        if (sounds.size() == 256)
            sounds.removeFirst();
        sounds.add(sound);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        playSound(player, BlockPos.containing(x, y, z), sound, source, volume, pitch);
    }

    /**
     * Ignored here; no sound is played locally.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    /**
     * Ignored here; no particle is spawned.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }
}
