/*
 * Writes values into the tag it is given, directly for primitives or through a codec using ops
 * derived from the registries. Each put replaces whatever the key held before.
 */
package fr.jalrano.roulette.compat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_7225;

/** Writes typed values into a tag. */
public class ValueOutput {
    /**
     * Protected so subclasses can hand the finished tag out.
     */
    protected final class_2487 tag;
    private final DynamicOps<class_2520> ops;

    public ValueOutput(class_2487 tag, class_7225.class_7874 registries) {
        this.tag = tag;
        ops = registries.method_57093(class_2509.field_11560);
    }

    public void putInt(String key, int value) {
        tag.method_10569(key, value);
    }

    public void putLong(String key, long value) {
        tag.method_10544(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tag.method_10556(key, value);
    }

    public void putString(String key, String value) {
        tag.method_10582(key, value);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        // An encoding failure throws IllegalArgumentException and writes nothing under the key.
        tag.method_10566(key, codec.encodeStart(ops, value).getOrThrow(IllegalArgumentException::new));
    }

    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        class_2499 list = new class_2499();
        // The empty list is put under the key right away, so the key exists even if nothing is
        // ever added. The returned adder appends encoded values to that same list object and
        // throws like store on failure.
        tag.method_10566(key, list);
        return value -> list.add(codec.encodeStart(ops, value).getOrThrow(IllegalArgumentException::new));
    }

    @FunctionalInterface
    public interface TypedOutputList<T> {
        void add(T value);
    }
}
