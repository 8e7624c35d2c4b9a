// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of block states (air is not stored) and its block entities. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    /** Host. */
    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos at) {
        return states.getOrDefault(at, Blocks.AIR.defaultBlockState());
    }

    /** Host: stores a state; no side effects (Level.setBlock runs those). */
    public void setBlockState(BlockPos at, BlockState state) {
        if (state.isAir())
            states.remove(at);
        else
            states.put(at.immutable(), state);
    }

    /** Host: every non-air state. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return states;
    }

    public BlockEntity getBlockEntity(BlockPos at) {
        return blockEntities.get(at);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** Host. */
    public void setBlockEntity(BlockEntity blockEntity) {
        // Minecraft warns and skips an entity whose position holds no block-entity block, and sets
        // its level and marks a replaced one removed; this stub only puts it in the map.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** Host. */
    public BlockEntity removeBlockEntity(BlockPos at) {
        // Minecraft's version returns nothing and marks the removed entity removed; this stub
        // returns it unmarked.
        return blockEntities.remove(at);
    }

    /** Calls {@code consumer} for each block whose state matches. */
    public void findBlocks(Predicate<BlockState> predicate, BiConsumer<BlockPos, BlockState> consumer) {
        for (Map.Entry<BlockPos, BlockState> entry : new HashMap<>(states).entrySet())
            if (predicate.test(entry.getValue()))
                consumer.accept(entry.getKey(), entry.getValue());
    }
}
