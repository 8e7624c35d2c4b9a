// Stand-in for Minecraft's net.minecraft.core.Registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Values by id, in registration order, each with one holder; tags are bound by the host. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Entry<T>> byId = new LinkedHashMap<>();
    private final Map<T, Entry<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Entry<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** Host: a defaulted registry; unknown ids read as the value of {@code defaultId} (e.g. air). */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.add(key.identifier(), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    private <V extends T> V add(Identifier id, V value) {
        if (byId.containsKey(id))
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        if (byValue.containsKey(value))
            throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + id);
        Entry<T> entry = new Entry<>(ResourceKey.create(key, id), value);
        byId.put(id, entry);
        byValue.put(value, entry);
        return value;
    }

    /** Host: this registry's key. */
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The id of a value; null if unregistered (the default id in a defaulted registry). */
    public Identifier getKey(T value) {
        Entry<T> entry = byValue.get(value);
        return entry != null ? entry.key.identifier() : defaultId;
    }

    public Optional<T> getOptional(Identifier id) {
        Entry<T> entry = byId.get(id);
        return entry == null ? Optional.empty() : Optional.of(entry.value);
    }

    /** The value of an id; null if unknown (the default value in a defaulted registry). */
    public T getValue(Identifier id) {
        Entry<T> entry = id == null ? null : byId.get(id);
        if (entry == null && defaultId != null)
            entry = byId.get(defaultId);
        return entry == null ? null : entry.value;
    }

    /** Host. */
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    /** Host: the ids in registration order. */
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** Host: the holder of a registered value (always the same instance), or null. */
    public Holder<T> getHolder(T value) {
        return byValue.get(value);
    }

    /** The registered holder, or a direct holder for an unregistered value. */
    public Holder<T> wrapAsHolder(T value) {
        Holder<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return List.copyOf(tags.getOrDefault(tag, List.of()));
    }

    /** Host: sets the contents of a tag (registered values only), in the given order. */
    public void bindTag(TagKey<T> tag, Collection<T> values) {
        List<Entry<T>> old = tags.remove(tag);
        if (old != null)
            for (Entry<T> entry : old)
                entry.tags.remove(tag);
        List<Entry<T>> holders = new ArrayList<>();
        for (T value : values) {
            Entry<T> entry = byValue.get(value);
            if (entry == null)
                throw new IllegalArgumentException("Unregistered value in tag " + tag.location() + ": " + value);
            if (entry.tags.add(tag))
                holders.add(entry);
        }
        tags.put(tag, holders);
    }

    /** Host: forgets every tag. */
    public void clearTags() {
        for (Entry<T> entry : byValue.values())
            entry.tags.clear();
        tags.clear();
    }

    /** Host: the bound tags. */
    public Collection<TagKey<T>> tagKeys() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(entry -> entry.value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }

    private static final class Entry<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        Entry(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return List.copyOf(tags).stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
