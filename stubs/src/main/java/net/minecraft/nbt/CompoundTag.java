// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** A map from keys to plain tree values (see Codec); equal contents make equal tags. */
public final class CompoundTag {
    /** Host: a tag encodes to its map tree. */
    @SuppressWarnings("unchecked")
    public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag::toTree, tree -> tree instanceof Map<?, ?> map
            ? DataResult.success(fromTree((Map<String, Object>) map))
            : DataResult.error(() -> "Not a compound: " + tree));

    /**
     * Values here are raw tree objects, not the game's Tag objects, so the stub never wraps or
     * checks a value's type.
     */
    private final Map<String, Object> map;

    public CompoundTag() {
        this.map = new LinkedHashMap<>();
    }

    private CompoundTag(Map<String, Object> map) {
        this.map = map;
    }

    /** Host: a tag holding a copy of {@code tree}. */
    @SuppressWarnings("unchecked")
    public static CompoundTag fromTree(Map<String, Object> tree) {
        return new CompoundTag((Map<String, Object>) copyOf(tree));
    }

    /** Host: a deep copy of the contents. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> toTree() {
        return (Map<String, Object>) copyOf(map);
    }

    /** Host: the raw tree value, or null. */
    public Object get(String key) {
        return map.get(key);
    }

    /** Host: stores a tree value (a CompoundTag is stored as its tree). */
    public void put(String key, Object value) {
        if (value == null)
            throw new NullPointerException("Null value for " + key);
        // A CompoundTag value is stored as a copy of its tree, so later changes to it do not show
        // here; the game's put stores the tag object itself.
        map.put(key, value instanceof CompoundTag tag ? tag.toTree() : value);
    }

    /** Host. */
    public Set<String> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    public CompoundTag copy() {
        return new CompoundTag(toTree());
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public Optional<String> getString(String key) {
        return map.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<Long> getLong(String key) {
        return map.get(key) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return map.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    private static Object copyOf(Object tree) {
        if (tree instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put((String) k, copyOf(v)));
            return copy;
        }
        if (tree instanceof List<?> l) {
            List<Object> copy = new ArrayList<>();
            for (Object v : l)
                copy.add(copyOf(v));
            return copy;
        }
        return tree;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
