// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderers.
package net.minecraft.client.renderer.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer provider registered for each entity type. */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host: the provider of a type, or null. */
    public static EntityRendererProvider<?> get(EntityType<?> type) {
        return PROVIDERS.get(type);
    }

    /** Host: every registration, in order. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() {
        return Collections.unmodifiableMap(PROVIDERS);
    }
}
