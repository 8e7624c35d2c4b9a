// Stand-in for Minecraft's net.minecraft.world.level.chunk.storage.SerializableChunkData.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Host: a chunk as a codec tree: {"blocks": [[x, y, z, "ns:block[prop=value]"], ...],
 * "block_entities": [{"id", "x", "y", "z", "data": saveWithoutMetadata's tree}, ...]}.
 */
public final class SerializableChunkData {
    private SerializableChunkData() {
    }

    /**
     * Minecraft's SerializableChunkData is instead a record, taken from a chunk by copyOf and
     * written as an NBT CompoundTag of paletted sections, not as this plain tree.
     */
    public static Map<String, Object> write(LevelChunk chunk) {
        List<Object> blocks = new ArrayList<>();
        chunk.getBlockStates().forEach((pos, state) ->
                blocks.add(List.of(pos.getX(), pos.getY(), pos.getZ(), state.toString())));
        List<Object> blockEntities = new ArrayList<>();
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
            if (id == null)
                continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", id.toString());
            entry.put("x", blockEntity.getBlockPos().getX());
            entry.put("y", blockEntity.getBlockPos().getY());
            entry.put("z", blockEntity.getBlockPos().getZ());
            entry.put("data", blockEntity.saveWithoutMetadata(HolderLookup.Provider.EMPTY).toTree());
            blockEntities.add(entry);
        }
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("blocks", blocks);
        tree.put("block_entities", blockEntities);
        return tree;
    }

    /** Puts the stored states in the chunk; then adds the stored block entities to {@code level}. */
    @SuppressWarnings("unchecked")
    public static void read(Level level, LevelChunk chunk, Map<String, Object> tree) {
        for (Object entry : (List<Object>) tree.getOrDefault("blocks", List.of())) {
            List<Object> block = (List<Object>) entry;
            chunk.setBlockState(new BlockPos(((Number) block.get(0)).intValue(), ((Number) block.get(1)).intValue(),
                    ((Number) block.get(2)).intValue()), BlockState.parse((String) block.get(3)));
        }
        for (Object entry : (List<Object>) tree.getOrDefault("block_entities", List.of())) {
            Map<String, Object> stored = (Map<String, Object>) entry;
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.tryParse((String) stored.get("id")));
            BlockPos pos = new BlockPos(((Number) stored.get("x")).intValue(), ((Number) stored.get("y")).intValue(),
                    ((Number) stored.get("z")).intValue());
            BlockState state = chunk.getBlockState(pos);
            if (type == null || !type.isValid(state))
                continue;
            BlockEntity blockEntity = type.create(pos, state);
            blockEntity.loadWithComponents(CompoundTag.fromTree((Map<String, Object>) stored.get("data")), HolderLookup.Provider.EMPTY);
            level.addBlockEntity(blockEntity);
        }
    }
}
