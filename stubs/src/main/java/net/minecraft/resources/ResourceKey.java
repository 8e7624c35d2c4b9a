// Stand-in for Minecraft's net.minecraft.resources.ResourceKey.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/** An id inside a registry; interned, so equal keys are also the same instance. */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
        return intern(registryKey.identifier, id);
    }

    /** Host: the key of a registry itself (e.g. minecraft:block). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return intern(ROOT, id);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + id, k -> new ResourceKey<>(registry, id));
    }

    public Identifier identifier() {
        return identifier;
    }

    /** Host: the id of the registry this key belongs to. */
    public Identifier registry() {
        return registry;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
