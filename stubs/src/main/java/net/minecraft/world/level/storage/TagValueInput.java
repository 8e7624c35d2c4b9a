// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** A ValueInput reading from a CompoundTag. */
public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        // The reporter and registries are ignored in this stub, so decode failures silently give
        // empty or default values, while Minecraft's version reports them and decodes with
        // registry-aware ops.
        return new TagValueInput(tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object tree = tag.get(key);
        return tree == null ? Optional.empty() : codec.decode(tree).result();
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return tag.get(key) instanceof Number n ? n.intValue() : defaultValue;
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return tag.get(key) instanceof Number n ? n.longValue() : defaultValue;
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return tag.get(key) instanceof Boolean b ? b : defaultValue;
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return tag.get(key) instanceof String s ? s : defaultValue;
    }

    @Override
    public <T> Iterable<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        if (tag.get(key) instanceof List<?> list)
            for (Object element : list)
                codec.decode(element).result().ifPresent(values::add);
        return values;
    }
}
