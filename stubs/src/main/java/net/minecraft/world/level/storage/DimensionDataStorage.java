// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** One instance per id, decoded from data/ns/path.json on first access; dirty ones are written on save. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    /** Host. */
    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type.id());
        if (data == null) {
            Object tree = NbtIo.read(file(type.id()));
            // The type's dataFixType is never read, so stored data is decoded exactly as written,
            // unlike Minecraft, which runs the data fixer on a loaded tree before decoding it.
            data = tree == null ? type.constructor().get() : type.codec().decode(tree).getOrThrow();
            cache.put(type.id(), data);
            types.put(type.id(), type);
        }
        return data;
    }

    /** Host: writes every dirty instance. */
    @SuppressWarnings("unchecked")
    public void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                NbtIo.write(((SavedDataType<SavedData>) types.get(id)).codec().encode(data), file(id));
                data.setDirty(false);
            }
        });
    }

    private Path file(Identifier id) {
        return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }
}
