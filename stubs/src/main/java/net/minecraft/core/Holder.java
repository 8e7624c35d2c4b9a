// Stand-in for Minecraft's net.minecraft.core.Holder.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry entry (or a bare value): its value, key and tags. */
public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    boolean is(ResourceKey<T> key);

    Stream<TagKey<T>> tags();

    /** A holder of a value that is in no registry: no key, no tags. */
    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public boolean is(TagKey<T> tag) {
                return false;
            }

            @Override
            public boolean is(ResourceKey<T> key) {
                return false;
            }

            @Override
            public Stream<TagKey<T>> tags() {
                return Stream.empty();
            }

            @Override
            public String toString() {
                return "Direct{" + value + "}";
            }
        };
    }
}
