// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** A ValueOutput writing into a CompoundTag. */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    private TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        // Both arguments are ignored in this stub, while Minecraft's version encodes with
        // registry-aware ops and sends encode errors to the reporter.
        return new TagValueOutput(new CompoundTag());
    }

    /** The tag written so far (live). */
    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.put(key, codec.encode(value));
    }

    @Override
    public void putInt(String key, int value) {
        tag.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.put(key, value);
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        List<Object> list = new ArrayList<>();
        tag.put(key, list);
        return value -> list.add(codec.encode(value));
    }
}
